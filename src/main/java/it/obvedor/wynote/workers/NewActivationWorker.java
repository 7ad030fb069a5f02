/*
 * Activates the app's licence with a remote service on a background thread, then reports the
 * outcome in the UI. onPreExecute shows a progress dialog. doInBackground posts device and
 * auth-token details as JSON. On success it stores an activation record and a licence in the local
 * database, and it always returns an integer status. onPostExecute closes the database handler,
 * dismisses the dialog and turns that status into an error message or, for 0, a restart at the
 * splash screen.
 */
package it.obvedor.wynote.workers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.activities.SplashScreen;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.CustomDialogProgress;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.models.ActivationObject;
import it.obvedor.wynote.models.LicenceObject;
import it.obvedor.wynote.models.ServerAxonPOS;
import it.brasabex.library.network.HttpRequestMaker;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Status codes: 0 is success, -2 is any exception, -3 is no connectivity, -6 is a failed local
 * save and 8888 is a token mismatch; any other value is the server's Code passed through
 * unchanged.
 */
public class NewActivationWorker extends AsyncTask<Void,Integer,Integer> {

    private final Context mContext;
    private CustomDialogProgress pd;
    private final DBHandler dbHandler;

    private final ServerAxonPOS serverAxonPOS;

    /**
     * The context serves the dialog, the device id, the package info and the start of the next
     * activity, so it must be an Activity for the success path to work.
     */
    public NewActivationWorker(Context context, ServerAxonPOS serverAxonPOS){
        mContext = context;
        dbHandler = DBHandler.getInstance(context);
        this.serverAxonPOS = serverAxonPOS;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomDialogProgress(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Attivazione in corso...");
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... nn) {
        try {
            // Connectivity is checked before anything is built or sent; without it the task
            // returns -3 and makes no request.
            if(Utils.internetAvailability()){
                PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);

                JSONObject params = new JSONObject();
                // Each value is URL-encoded before it goes into the JSON body, so a space in a
                // value such as Build.MODEL is sent as "+".
                params.put("DeviceToken", URLEncoder.encode(Utils.getDeviceId(mContext), "UTF-8"));
                params.put("AuthToken",URLEncoder.encode(serverAxonPOS.getAuthToken(),"UTF-8"));
                params.put("FreeRun",URLEncoder.encode(WynoteController.FreeRun() ? "yes" : "no","UTF-8"));
                params.put("AppVersion", URLEncoder.encode(pInfo.versionName,"UTF-8"));
                params.put("AndroidVersion", URLEncoder.encode(Build.VERSION.RELEASE,"UTF-8"));
                params.put("Model", URLEncoder.encode(Build.MODEL,"UTF-8"));

                JSONObject result = HttpRequestMaker.getInstance().makeJPostRequest("https://cloud.vendor.example/api/obvedor.api.php/Wynote/ActivateLicence", params,null).getJsonObject();

                // The Code field in the response body decides the outcome, not the transport
                // status; a body Code of 600, for example, is returned as-is and shown by
                // onPostExecute.
                if(result.getInt("Code") == HttpURLConnection.HTTP_OK){
                    LicenceObject licenceObject = new LicenceObject(result.getString("wycashAuthToken"),result.getString("wycashAuthToken"));
                    // The comparison ignores case. The activation record is written first and the
                    // licence only if that write succeeds; a failure at either step returns -6.
                    if(serverAxonPOS.getAuthToken().equalsIgnoreCase(result.getString("wycashAuthToken"))) {
                        ActivationObject activationObject = new ActivationObject(serverAxonPOS.getHostAddress());
                        if (dbHandler.newActivationObject(activationObject)) {
                            if (dbHandler.newLicence(licenceObject, false)) {
                                return 0;
                            } else return -6;
                        } else return -6;
                    }
                    else{
                        // the returned licence token does not match the server's token
                        return 8888;
                    }
                }
                else return result.getInt("Code");
            }
            else return -3;
        } catch (Exception e) {
            // This also catches a failed package-info lookup, response keys missing from the body
            // (getInt and getString throw), encoding errors and network errors.
            return -2;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The shared database handler is closed before any message is shown or the next activity
        // starts.
        close();
        dismissProgress();
        // 500, -2 and -6 share one retry message; any code not listed falls to the generic default
        // message.
        switch (result){
            case 404:
                MessageController.generateMessage(mContext, null, DialogType.ERROR,"Accesso non autorizzato.",null);
                break;
            case 401:
                MessageController.generateMessage(mContext, null, DialogType.ERROR,"Accesso non autorizzato. Contattare il supporto tecnico.",null);
                break;
            case 400:
                MessageController.generateMessage(mContext, null, DialogType.ERROR,"Compilare tutti i campi obbligatori!",null);
                break;
            case -3:
                MessageController.generateMessage(mContext, null, DialogType.ERROR,"Verifica la connessione a Internet e riprovare",null);
                break;
            case 8888:
                MessageController.generateMessage(mContext, null, DialogType.ERROR,"Stai tentando di attivare wynote su una licenza wycash non valida.",null);
                break;
            case 500:
            case -2:
            case -6:
                MessageController.generateMessage(mContext, null, DialogType.ERROR,"Si è verificato un errore. Riprovare.",null);
                break;
            case 600:
                MessageController.generateMessage(mContext, null, DialogType.ERROR,"Hai raggiunto il numero massimo di palmari attivabili. Contatta il tuo rivenditore",null);
                break;
            case 602:
                MessageController.generateMessage(mContext, null, DialogType.ERROR,"La tua licenza dimostrativa è scaduta. Contatta il tuo rivenditore",null);
                break;
            case 0:
                // This is the only success path. The cast below fails if the context is not an
                // Activity, and by then the splash screen has already been started.
                Intent startIntent = new Intent(mContext, SplashScreen.class);
                mContext.startActivity(startIntent);
                ((Activity) mContext).finish();
                break;
            default:
                MessageController.generateMessage(mContext, null, DialogType.ERROR,"Si è verificata un errore generico. Riprovare.",null);
                break;
        }
    }

    /**
     * The guard and the catch mean that dismissing a dialog which is not showing, or whose window
     * is gone, only logs the error.
     */
    private void dismissProgress(){
        try{
            if(pd != null && pd.isShowing()) pd.dismiss();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Errors while closing are logged and not rethrown, so onPostExecute still goes on to report
     * the result.
     */
    private void close(){
        try{
            dbHandler.close();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
