package it.brasabex.utilslibrary;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * The app's AES key kept in the Android Keystore, for AES/GCM/NoPadding with an IV chosen by the
 * cipher. Created on first use.
 */
public class KeyStoreManager21 {
    private static final String PROVIDER = "AndroidKeyStore";
    private final String alias;

    public KeyStoreManager21(Context context) {
        alias = context.getPackageName() + ".aes";
    }

    public SecretKey getOrCreateAesKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(PROVIDER);
        keyStore.load(null);
        if (keyStore.containsAlias(alias))
            return ((KeyStore.SecretKeyEntry) keyStore.getEntry(alias, null)).getSecretKey();

        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, PROVIDER);
        generator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build());
        return generator.generateKey();
    }
}
