/*
 * Runs an update check in AsyncTask's three steps. onPreExecute shows a progress dialog.
 * doInBackground posts this build's version name and code to the update URL and compares the
 * reply. onPostExecute closes the dialog and shows the outcome. The background step leaves the
 * reply's version and file name in fields that onPostExecute reads afterwards.
 */
package it.obvedor.wynote.workers;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.BuildConfig;
import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.ApiController;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.dialogs.custom.ConfirmDialog;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.utils.DebugLogger;

import org.json.JSONObject;

/**
 * Asks the update host for the newest version of the app. When it is newer than this build's
 * version the user is asked whether to download it, and DownloadAPKWorker downloads and installs
 * it. Result codes: 1 newer version, 0 none, -3 no connection, -2 exception; any other value is
 * the server's "Code".
 */
public class CheckUpdates extends AsyncTask<Void, Integer, Integer> {

    private final Context mContext;
    private final Cameriere cameriere;
    private CustomProgressDialog pd;
    /**
     * Set only after the server answers with Code 200, so both hold values whenever the result is
     * 1; read later in onPostExecute on the main thread.
     */
    private String version;
    private String fileName;

    public CheckUpdates(Context context, Cameriere cameriere) {
        this.mContext = context;
        this.cameriere = cameriere;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Verifica aggiornamenti in corso...");
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            // Without a network the request is skipped, and -3 leads to the conerr3 warning.
            if (!Utils.checkConnectivity(mContext))
                return -3;
            JSONObject json = new JSONObject();
            json.put("AppVersion", BuildConfig.VERSION_NAME);
            json.put("VersionCode", BuildConfig.VERSION_CODE);
            JSONObject result = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ApiController.getCheckUpdatesUrl(), json, null).getJsonObject();
            int code = result.getInt("Code");
            // A Code other than 200 is returned unchanged, so the switch below treats it like the
            // worker's own codes.
            if (code != 200)
                return code;
            version = result.getString("Version");
            fileName = result.getString("FileName");
            // For example, remote 3.1 against local 3.0.9: the first parts are equal, then 1 > 0,
            // so the result is 1.
            return isNewer(version, BuildConfig.VERSION_NAME) ? 1 : 0;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return -2;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Closed on every result before the next dialog is shown.
        if (pd.isShowing())
            pd.dismiss();
        switch (result) {
            case 1:
                ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                confirmDialog.setTitle("Aggiornamento disponibile");
                confirmDialog.setSubtitle("È disponibile la versione " + version + " (installata " + BuildConfig.VERSION_NAME + "). Scaricarla e installarla?");
                // The download starts only from the positive button, with the file name the server
                // sent.
                confirmDialog.setPositiveButton("Si, aggiorna", view -> new DownloadAPKWorker(mContext, cameriere, fileName).execute());
                confirmDialog.setNegativeButton("Annulla", null);
                confirmDialog.show();
                break;
            case 0:
                MessageController.generateMessage(mContext, cameriere, DialogType.INFO, "Nessun aggiornamento disponibile: la versione " + BuildConfig.VERSION_NAME + " è la più recente.", null);
                break;
            case -3:
                MessageController.generateMessage(mContext, cameriere, DialogType.WARNING, mContext.getString(R.string.conerr3), null);
                break;
            default:
                MessageController.generateMessage(mContext, cameriere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                break;
        }
    }

    /**
     * Compares dotted version numbers part by part: "3.0.10" is newer than "3.0.2.4", and a
     * missing part counts as 0.
     */
    private static boolean isNewer(String remote, String local) {
        String[] r = remote.trim().split("\\.");
        String[] l = local.trim().split("\\.");
        // Loops to the longer array's length and pads the shorter one with zeros, so 2.5 against
        // 2.5.0 compares equal.
        for (int i = 0; i < Math.max(r.length, l.length); i++) {
            int a = i < r.length ? Integer.parseInt(r[i]) : 0;
            int b = i < l.length ? Integer.parseInt(l[i]) : 0;
            // The first unequal part decides; if no part differs, the versions are equal and the
            // remote one is not newer.
            if (a != b)
                return a > b;
        }
        return false;
    }
}
