package it.obvedor.wynote.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import it.obvedor.wynote.R;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.models.ActivationObject;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.Configuration;
import it.obvedor.wynote.utils.DebugLogger;

/**
 * Base for screens opened after login. Subclasses call onCreate(Bundle, int) with their layout and
 * implement bindView and goBack.
 */
public abstract class BasicActivity extends AppCompatActivity {
    protected ActivationObject ao;
    protected Configuration configuration;
    protected Cameriere cameriere;
    protected DBHandler dbHandler;
    protected CustomProgressDialog pd = null;

    abstract protected void bindView();

    abstract protected void goBack();

    protected void setProgress(CustomProgressDialog prog) {
        this.pd = prog;
    }

    /**
     * The progress dialog is created on first use with the given context and reused afterwards. It
     * is shown only if it is not already visible.
     */
    protected void updateProgress(Context ctx, String msg, String titolo) {
        if (pd == null)
            pd = new CustomProgressDialog(ctx);

        pd.setTitle(titolo);
        pd.setMessage(msg);
        if (!pd.isShowing())
            pd.show();
    }

    protected void closeProgress() {
        try {
            if (pd != null && pd.isShowing())
                pd.dismiss();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    protected void updateProgress(Context act, int titolo, int msg) {
        if (pd == null)
            pd = new CustomProgressDialog(act);

        pd.setTitle(titolo);
        pd.setMessage(msg);
        if (!pd.isShowing())
            pd.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Configuration and activation are read again on every resume, so values loaded in
        // onCreate are refreshed.
        configuration = WyNoteApp.getCf(this);
        ao = WyNoteApp.getAo(this);
    }

    protected void onCreate(Bundle savedInstanceState, int layoutID) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        // Phones are locked to portrait. Tablets keep their default orientation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // This is null when the intent has no extra under this key. createIntent passes the value
        // on under the same key.
        cameriere = (Cameriere) getIntent().getSerializableExtra("SRZ_OBJ_CASSIERE");
        dbHandler = DBHandler.getInstance(this);

        ao = WyNoteApp.getAo(this);
        configuration = WyNoteApp.getCf(this);

        setContentView(layoutID);
        // bindView must run after setContentView so that its findViewById calls can find the
        // layout's views.
        bindView();

        View toolBar = findViewById(R.id.include);
        // Only on API 34 and above, the toolbar container is padded by the system bar insets on
        // the left, right and bottom. Its top padding is forced to zero.
        if (toolBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ViewCompat.setOnApplyWindowInsetsListener(toolBar, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom);
                return insets;
            });
        }
    }

    protected Toolbar setToolBar(int titleRes, View.OnClickListener onClickListener) {
        return setToolBar(getString(titleRes), onClickListener);
    }

    protected Toolbar setToolBar(int titleRes) {
        return setToolBar(getString(titleRes));
    }

    protected Toolbar setToolBar(String titleRes) {
        return setToolBar(titleRes, null);
    }

    protected Toolbar setToolBar(String titleRes, View.OnClickListener onClickListener) {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);

            if (getSupportActionBar() != null) {
                // The up arrow is shown only when no listener is given. With a listener, clicks on
                // the toolbar itself are handled instead.
                getSupportActionBar().setDisplayHomeAsUpEnabled(onClickListener == null);
                getSupportActionBar().setTitle(titleRes);
            }

            mToolbar.setOnClickListener(onClickListener);
        }
        return mToolbar;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // goBack is called, but the event still goes on to super, so the default back handling
        // also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Carries the logged-in cameriere under the key that onCreate reads, so the next screen
     * receives it.
     */
    protected Intent createIntent(Class<?> clazz) {
        Intent Zeta = new Intent(this, clazz);
        Zeta.putExtra("SRZ_OBJ_CASSIERE", cameriere);
        return Zeta;
    }
}
