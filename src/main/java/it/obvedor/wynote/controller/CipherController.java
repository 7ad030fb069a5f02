/*
 * Encrypts and decrypts strings in two schemes. The CBC pair (encpString and decryptString) uses
 * an AES key built from the configuration's pIva and a constant IV, so text encrypted under one
 * configuration opens only with the same pIva. The GCM pair uses a key from KeyStoreManager21 and
 * a fresh IV per call, packed as "v1:<iv>:<ciphertext>". Output is Base64 with no line wraps.
 * Every public method logs any exception through DebugLogger and returns null instead of throwing.
 */
package it.obvedor.wynote.controller;

import android.content.Context;
import android.util.Base64;

import it.brasabex.utilslibrary.KeyStoreManager21;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.models.Configuration;
import it.obvedor.wynote.utils.DebugLogger;

import java.nio.charset.StandardCharsets;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherController {

    /**
     * Generate AES key based on the configuration's PIVA
     *
     * @return Key
     */
    private static Key generateKey(Configuration configuration) {
        // Repeating the value makes the string long enough to take 32 characters from; an
        // 11-character value gives 33. AES accepts only 16-, 24- or 32-byte keys, so a key of any
        // other length makes cipher.init throw, and callers get null.
        String key = configuration.getpIva() + configuration.getpIva() + configuration.getpIva();
        key = Utils.substring(key, 32);
        return new SecretKeySpec(key.getBytes(), "AES");
    }

    public static String decryptString(String str, Configuration configuration) {
        return decryptString(str, generateKey(configuration));
    }

    public static String decryptString(String str, Key key) {
        try {
            // This IV must equal the one in encpString. Because it never changes, the same key and
            // text always give the same ciphertext.
            final String IV_STRING = "9817384919191423";
            IvParameterSpec iv = new IvParameterSpec(IV_STRING.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] decodedValue = Base64.decode(str, Base64.NO_WRAP);
            byte[] decryptedVal = cipher.doFinal(decodedValue);
            // trim removes leading and trailing whitespace, so the result can differ from what was
            // encrypted if the text had any.
            return new String(decryptedVal, StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        // Reached on bad Base64, a wrong key or a padding error, all logged above.
        return null;
    }

    public static String encpString(String in, Configuration configuration) {
        return encpString(in, generateKey(configuration));
    }

    public static String encpString(String in, Key key) {
        try {
            final String IV_STRING = "9817384919191423";
            IvParameterSpec iv = new IvParameterSpec(IV_STRING.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] cipherText = cipher.doFinal(in.getBytes(StandardCharsets.UTF_8));
            byte[] encodedCipherText = Base64.encode(cipherText, Base64.NO_WRAP);
            return new String(encodedCipherText, StandardCharsets.UTF_8);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }

    public static String encryptGCM(String in, Context context) {
        try {
            // A failure to get the keystore key is logged here and also gives null.
            return encryptGCM(in, new KeyStoreManager21(context).getOrCreateAesKey());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }

    public static String encryptGCM(String in, SecretKey key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is passed, so the cipher generates a new one, read back by getIV; encrypting
            // the same text twice gives different output.
            cipher.init(Cipher.ENCRYPT_MODE, key);

            byte[] iv = cipher.getIV();
            byte[] ciphertext = cipher.doFinal(in.getBytes(StandardCharsets.UTF_8));

            // The IV must travel with the data because decryptGCM needs it, and the "v1" prefix
            // lets decryptGCM reject other formats.
            return "v1:" + Base64.encodeToString(iv, Base64.NO_WRAP)
                    + ":" + Base64.encodeToString(ciphertext, Base64.NO_WRAP);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }

    public static String decryptGCM(String encryptedData, Context context) {
        try {
            return decryptGCM(encryptedData, new KeyStoreManager21(context).getOrCreateAesKey());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }

    public static String decryptGCM(String encryptedData, SecretKey key) {
        try {
            if (encryptedData == null || !encryptedData.startsWith("v1:")) {
                throw new IllegalArgumentException("Invalid encrypted format");
            }

            // Base64 never contains ':', so a well-formed payload splits into exactly three parts.
            String[] parts = encryptedData.split(":");
            if (parts.length != 3) {
                throw new IllegalArgumentException("Malformed encrypted payload");
            }

            byte[] iv = Base64.decode(parts[1], Base64.NO_WRAP);
            byte[] ciphertext = Base64.decode(parts[2], Base64.NO_WRAP);

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            GCMParameterSpec spec = new GCMParameterSpec(128, iv);

            cipher.init(Cipher.DECRYPT_MODE, key, spec);

            // GCM checks the authentication tag here: altered or truncated ciphertext, or a
            // different key, makes doFinal throw, and the method returns null.
            byte[] plaintext = cipher.doFinal(ciphertext);

            return new String(plaintext, StandardCharsets.UTF_8);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }
}
