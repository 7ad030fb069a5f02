/*
 * Runs device activation off the UI thread and turns the outcome into a dialog. The background
 * step sends the device token, activation code, free-run flag, app version, Android version and
 * model as a JSON POST to the activation URL. On a reply `Code` of 200 it stores a licence record
 * in the database and saves the demo flag, expiration date and version as preferences.
 * `doInBackground` returns an integer code that `onPostExecute` maps to a message. The fields
 * `versione`, `expirationDate` and `demo` are set in the background and `demo` is read again in
 * `onPostExecute`, which AsyncTask runs after `doInBackground` returns.
 */
package it.obvedor.wynote.workers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.activities.SplashScreen;
import it.obvedor.wynote.controller.ApiController;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.evalue.VersioneType;
import it.obvedor.wynote.models.LicenceObject;
import it.obvedor.wynote.utils.DebugLogger;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ActivatorWorker extends AsyncTask<Void, Integer, Integer> {

    private final Context mContext;
    private final DBHandler dbHandler;
    /**
     * Sent as `AuthToken` and also used as the key of the stored `LicenceObject`.
     */
    private final String ActivationCode;
    private final String DeviceToken;
    private int versione;
    /**
     * Stays empty unless the server reports `demo == 1`, so a non-demo licence saves an empty
     * `EXPIRATION_DATE`.
     */
    private String expirationDate;
    private int demo;
    private CustomProgressDialog pd;

    /**
     * The context shows the dialogs and saves preferences, and on success it is cast to `Activity`
     * and finished.
     */
    public ActivatorWorker(Context context, String activationCode, String deviceToken) {
        mContext = context;
        this.dbHandler = DBHandler.getInstance(context);
        this.ActivationCode = activationCode;
        this.DeviceToken = deviceToken;
        expirationDate = "";
        this.demo = 0;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Created on the UI thread here and dismissed in `onPostExecute` before any message is
        // shown.
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Attivazione in corso ...");
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        int result = -1;
        try {
            // With no connectivity the code is -3, which `onPostExecute` shows as a warning from a
            // string resource.
            if (Utils.internetAvailability()) {
                PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                JSONObject json = new JSONObject();
                // Every value is URL-encoded before it is put into the JSON, so a model such as
                // "Pixel 7" is sent as "Pixel+7".
                json.put("DeviceToken", URLEncoder.encode(DeviceToken, "UTF-8"));
                json.put("AuthToken", URLEncoder.encode(ActivationCode, "UTF-8"));
                json.put("FreeRun", URLEncoder.encode(WynoteController.FreeRun() ? "yes" : "no", "UTF-8"));
                json.put("AppVersion", URLEncoder.encode(pInfo.versionName, "UTF-8"));
                json.put("AndroidVersion", URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
                json.put("Model", URLEncoder.encode(Build.MODEL, "UTF-8"));
                JSONObject jsonObject = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ApiController.getActivationUrl(), json, null).getJsonObject();
                // The status is taken from the `Code` field of the response body.
                int rCode = jsonObject.getInt("Code");
                // Any `Code` other than 200 is returned unchanged, so 400, 401, 404, 600 and 602
                // reach their own messages and other codes reach the default one.
                if (rCode == 200) {
                    LicenceObject licenceObject = new LicenceObject(ActivationCode, jsonObject.getString("wycashAuthToken"));
                    // If the licence cannot be stored, the code is -6 and no preferences are
                    // written.
                    if (dbHandler.newLicence(licenceObject, false)) {
                        // A reply without `versione` falls back to the `PRO` ordinal.
                        versione = jsonObject.has("versione") ? jsonObject.getInt("versione") : VersioneType.PRO.ordinal();
                        // `getInt` throws if `demo` is absent, and the catch below then turns that
                        // into -2.
                        demo = jsonObject.getInt("demo");
                        if (demo == 1) {
                            expirationDate = jsonObject.getString("expiration_date");
                        }
                        Utils.SavePreference("DEMO", demo, mContext);
                        Utils.SavePreference("EXPIRATION_DATE", expirationDate, mContext);
                        Utils.SavePreference("VERSIONE", versione, mContext);
                        result = 0;
                    } else {
                        result = -6;
                    }
                } else {
                    result = rCode;
                }
            } else {
                result = -3;
            }
        } catch (Exception e) {
            // Any failure here, including a missing package entry or missing JSON keys, ends as -2
            // and is logged.
            result = -2;
            DebugLogger.getInstance().writeException(e);
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        String msg;
        dismissProgress();
        switch (result) {
            case -3:
                MessageController.generateMessage(mContext, null, DialogType.WARNING, mContext.getString(R.string.conerr2), null);
                return;
            case 0:
                msg = "Applicazione attivata correttamente";
                // `demo` holds the value set during the background step, so the demo notice is
                // appended only for demo licences.
                if (demo == 1) {
                    msg += "\nHai attivato correttamente la licenza dimostrativa wynote. Hai a disposizione 30 gg di tempo per utilizzare l'applicazione.";
                }

                // Dismissing the success dialog opens `SplashScreen` and finishes the current
                // activity.
                MessageController.generateMessage(mContext, null, DialogType.SUCCESS, msg, view -> {
                    Intent intent = new Intent(mContext, SplashScreen.class);
                    mContext.startActivity(intent);
                    ((Activity) mContext).finish();
                });
                return;
            case 400:
                msg = "Compilare tutti i campi obbligatori!";
                MessageController.generateMessage(mContext, null, DialogType.ERROR, msg, null);
                return;
            case 401:
                msg = "Accesso non autorizzato. Contattare il supporto tecnico.";
                MessageController.generateMessage(mContext, null, DialogType.ERROR, msg, null);
                return;
            case 404:
                msg = "Codice di attivazione non valido. Riprovare.";
                MessageController.generateMessage(mContext, null, DialogType.ERROR, msg, null);
                return;
            case 600:
                msg = "Hai raggiunto il numero massimo di palmari attivabili. Contatta il tuo rivenditore";
                MessageController.generateMessage(mContext, null, DialogType.ERROR, msg, null);
                return;
            case 602:
                msg = "La tua licenza dimostrativa è scaduta. Contatta il tuo rivenditore";
                MessageController.generateMessage(mContext, null, DialogType.ERROR, msg, null);
                return;
            // Covers -2, -6 and any unlisted server code.
            default:
                msg = "Si è verificato un errore. Riprovare.";
                MessageController.generateMessage(mContext, null, DialogType.ERROR, msg, null);
        }
    }

    /**
     * Dismissal errors, such as the hosting window already being gone, are logged so they cannot
     * abort `onPostExecute`.
     */
    private void dismissProgress() {
        try {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }
}
