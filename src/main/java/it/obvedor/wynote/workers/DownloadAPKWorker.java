/*
 * Downloads an APK in the background and then asks the system to install it. onPreExecute shows a
 * line-style progress dialog with a maximum of 100. doInBackground streams the file into the app's
 * APK directory, saving it under the apkName string resource and publishing percentages, which
 * onProgressUpdate applies to the bar on the UI thread. onPostExecute closes the dialog and, on
 * success, starts an ACTION_VIEW intent for the saved file; on failure it shows an error message.
 * The dialog field is set only in onPreExecute, so the later callbacks rely on the normal
 * AsyncTask call order.
 */
package it.obvedor.wynote.workers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.content.FileProvider;

import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.ApiController;
import it.obvedor.wynote.controller.FileManagerController;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.logger.MainLogger;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.utils.DebugLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadAPKWorker extends AsyncTask<Void, Integer, Boolean> {
    private final Context mContext;
    private final String filename;
    private final FileManagerController fileManagerController;
    private CustomProgressDialog progressDialog;
    private final Cameriere cameriere;

    /**
     * The cameriere is only passed on to MessageController when a message is shown; filename
     * becomes the last path segment of the download URL.
     */
    public DownloadAPKWorker(Context ct, Cameriere cameriere, String filename){
        this.mContext=ct;
        this.filename=filename;
        this.cameriere = cameriere;
        this.fileManagerController = FileManagerController.getInstance(mContext);

    }

    @Override
    protected void onPreExecute() {
        progressDialog = new CustomProgressDialog(mContext);
        progressDialog.setTitle("Attendere");
        progressDialog.setMessage("Download aggiornamento in corso...");
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressType(CustomProgressDialog.ProgressType.LINE);
        progressDialog.setMax(100);
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        DebugLogger.getInstance().write("PROGRESS", (""+values[0]));
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (aBoolean) {
                try {
                    final Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                    if(Build.VERSION.SDK_INT >= 24){
                        promptInstall.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(fileManagerController.getApkDir() + mContext.getString(R.string.apkName))),"application/vnd.android.package-archive");
                    }else{
                        promptInstall.setDataAndType(Uri.fromFile(new File(fileManagerController.getApkDir() + mContext.getString(R.string.apkName))),"application/vnd.android.package-archive");
                    }
                    promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The read grant is what lets the receiving activity open the content URI.
                    promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mContext.startActivity(promptInstall);
                } catch (Exception ex) {
                    DebugLogger.getInstance().writeException(ex);
                    // If the install intent cannot be started, the user is still told the setup
                    // was downloaded and the file stays on disk.
                    MessageController.generateMessage(mContext,cameriere, DialogType.SUCCESS, "Il setup dell'applicazione è stato scaricato", null);
                }
            } else {
                MessageController.generateMessage(mContext, cameriere, DialogType.ERROR, "Si è verificato un errore. Riprovare.",null);
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean output = true;
        try {
            URL url = new URL(ApiController.host("https://updates.example") + "/assets/downloads/" + filename);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");

            urlConnection.connect();
            // getContentLength returns -1 when the server sends no length, and then no progress is
            // published at all.
            int fileLength = urlConnection.getContentLength();
            File dirFile = new File(fileManagerController.getApkDir());
            File outputFile = new File(dirFile, mContext.getString(R.string.apkName));
            // Any earlier download of the same name is removed so the new stream starts from an
            // empty file.
            if (outputFile.exists()) {
                outputFile.delete();
            }

            try (FileOutputStream fileOutput = new FileOutputStream(outputFile);
                 InputStream inputStream = urlConnection.getInputStream()) {

                byte[] buffer = new byte[4096];
                long total = 0;
                int bufferLength;
                while ((bufferLength = inputStream.read(buffer)) != -1) {
                    total += bufferLength;
                    // total is a long, so total * 100 does not overflow for large files; for
                    // example 2,048 of 8,192 bytes gives 25.
                    if (fileLength > 0)
                        publishProgress((int) (total * 100 / fileLength));
                    fileOutput.write(buffer, 0, bufferLength);
                }
            } finally {
                // The connection is released even if reading or writing throws; that exception
                // then reaches the outer catch and the result becomes false.
                urlConnection.disconnect();
            }

        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("DOWNLOAD APK - " + e.getMessage());
            output = false;
        }
        return output;
    }
}
