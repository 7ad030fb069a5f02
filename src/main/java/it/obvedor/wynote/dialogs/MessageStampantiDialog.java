/*
 * Lets the user choose which printers receive a message prepared by MessageDialog, then sends it
 * in one PRINT_MESSAGE request over a SocketConnection. onCreate shows the text and loads the
 * printers from DBHandler. When the text is non-empty, it appends one more entry with id 0,
 * labelled MESSAGGIO A VIDEO. The send button copies the checked entries into stpComandeSele and
 * starts PrintMessageWorker, which builds the JSON request off the UI thread and maps the outcome
 * to a numeric code that onPostExecute turns into a message. After code 0 the text is stored as a
 * new Messaggio and the success message's callback dismisses the dialog.
 */
package it.obvedor.wynote.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.activities.WyNoteApp;
import it.obvedor.wynote.adapters.StpComandeAdapter;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.BasicDialog;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.logger.MainLogger;
import it.obvedor.wynote.models.ActivationObject;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.Messaggio;
import it.obvedor.wynote.models.StpComanda;
import it.obvedor.wynote.socketconnection.SocketConnection;
import it.obvedor.wynote.utils.DebugLogger;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageStampantiDialog extends BasicDialog {
    private final DBHandler dbHandler;
    private final String textMessage;
    private final Cameriere cameriere;
    private final Bitmap image;
    private final int idTavolo;
    /**
     * The printers chosen for the current send. It is rebuilt on each button click and read by
     * PrintMessageWorker on its background thread, so it must be filled before execute is called.
     */
    private final ArrayList<StpComanda> stpComandeSele;
    /**
     * Empty until onCreate replaces it with the printers read from DBHandler.
     */
    private ArrayList<StpComanda> stpComande;
    private RecyclerView listview;
    private StpComandeAdapter adapter;
    private ImageButton btnClose;
    private AppCompatButton btnPrint;
    private AppCompatTextView message;
    /**
     * -1 when MessageDialog had no sala; idTavolo follows the same rule.
     */
    private final int idSala;

    public MessageStampantiDialog(Context context, String textMessage, Bitmap image, Cameriere cameriere, int idSala, int idTavolo) {
        super(context);
        this.textMessage = textMessage;
        this.cameriere = cameriere;
        this.idSala = idSala;
        this.image = image;
        this.idTavolo = idTavolo;
        this.dbHandler = DBHandler.getInstance(context);
        stpComande = new ArrayList<>();
        stpComandeSele = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_stampanti_messaggi);
        message.setText(textMessage);
        View.OnClickListener onClickListener = view -> {
            // Cleared on every click, including close, so a second send never carries over the
            // previous selection.
            stpComandeSele.clear();
            switch (view.getId()) {
                case R.id.messaggiAnnulla:
                    dismiss();
                    break;
                case R.id.btnSendMessage:
                    // Connectivity is checked here to warn at once, and again inside the worker
                    // before the socket is opened.
                    if (Utils.checkConnectivity(getMContext())) {
                        stpComandeSele.addAll(adapter.getChecked());
                        if (stpComandeSele.isEmpty())
                            MessageController.generateMessage(getMContext(), cameriere, DialogType.WARNING, "Selezionare almeno una stampante dalla lista!", null);
                        else {
                            PrintMessageWorker printMessageWorker = new PrintMessageWorker(getMContext());
                            printMessageWorker.execute();
                        }
                    } else
                        MessageController.generateMessage(getMContext(), cameriere, DialogType.ERROR, getString(R.string.conerr3), null);
                    break;
            }
        };

        btnClose.setOnClickListener(onClickListener);
        btnPrint.setOnClickListener(onClickListener);


        // The extra id-0 entry exists only when there is text; a drawing-only send lists just the
        // stored printers.
        stpComande = dbHandler.getStpComande();
        if (!StringUtils.isEmpty(textMessage) )
            stpComande.add(new StpComanda(0, "MESSAGGIO A VIDEO", "", 0, 0,  0, 0));

        listview.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        adapter = new StpComandeAdapter(stpComande);
        listview.setAdapter(adapter);
    }

    @Override
    protected void bindView() {
        listview = findViewById(R.id.listViewMessaggi);
        btnClose = findViewById(R.id.messaggiAnnulla);
        btnPrint = findViewById(R.id.btnSendMessage);
        message = findViewById(R.id.message);
    }

    /**
     * Returns the server's Result value, or -1 for no reply, -3 for no connectivity or an I/O
     * error, and -2 for any other exception.
     */
    private class PrintMessageWorker extends AsyncTask<Void, Integer, Integer> {
        private CustomProgressDialog pd;
        private final Context mContext;

        public PrintMessageWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Stampa Messaggio in corso...");
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            SocketConnection socketConnection = null;
            try {
                // Connectivity can drop between the click and this point; that case is reported
                // like a printer I/O failure, as -3.
                if (Utils.checkConnectivity(mContext)) {
                    ActivationObject ao = WyNoteApp.getAo(mContext);
                    socketConnection = new SocketConnection(ao);
                    socketConnection.connect();
                    JSONArray jsonArray = new JSONArray();
                    // Each chosen printer is sent as an object with Id, Type and IpAddress, in the
                    // order the adapter returned them.
                    for (StpComanda stpComanda : stpComandeSele) {
                        JSONObject stp = new JSONObject();
                        stp.put("Id", stpComanda.getIdStpComanda());
                        stp.put("Type", stpComanda.getType());
                        stp.put("IpAddress", stpComanda.getIpAddress());
                        jsonArray.put(stp);
                    }

                    JSONObject params = new JSONObject();
                    params.put("StpComande", jsonArray);
                    params.put("IdCameriere", cameriere.getId());
                    params.put("Messaggio", textMessage);

                    // The drawing is converted by Utils.getPrintableImage, then sent as Base64
                    // text under imageBit; without a drawing the key is left out.
                    if(image!=null  && !stpComandeSele.isEmpty()) {
                        String img = Base64.encodeToString(Utils.getPrintableImage(image), Base64.DEFAULT);
                        params.put("imageBit", img);
                    }

                    params.put("IdTavolo", idTavolo);
                    params.put("IdSala", idSala);

                    // A null reply is treated as an authentication failure (-1); otherwise the
                    // integer Result field decides the outcome, and a missing field throws, which
                    // gives -2.
                    JSONObject jsonReturned = socketConnection.doOperation(mContext, "PRINT_MESSAGE", params);
                    if (jsonReturned == null)
                        return -1;
                    return jsonReturned.getInt("Result");
                } else {
                    return -3;
                }
            } catch (IOException e) {
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(mContext).writeLog("MAIN SYNC - ERROR - " + e.getMessage());
                return -3;
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                MainLogger.getInstance(mContext).writeLog("MAIN SYNC - ERROR - " + ex.getMessage());
                return -2;
            } finally {
                // The socket is closed on every path once it was created, including the early
                // returns and the exceptions.
                if (socketConnection != null) {
                    socketConnection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (pd.isShowing())
                pd.dismiss();
            // Codes not listed here, positive or negative, show no message and leave the dialog
            // open.
            switch (result) {
                case -1:
                    MessageController.generateMessage(mContext, cameriere, DialogType.ERROR, "Errore di autenticazione con il Server. Riprovare.", null);
                    break;
                case -3:
                    MessageController.generateMessage(mContext, cameriere, DialogType.ERROR, "Verificare lo stato della stampante e riprovare.", null);
                    break;
                case -4:
                    MessageController.generateMessage(mContext, cameriere, DialogType.ERROR, "Nessuna stampante di preconto configurata. Riprovare.", null);
                    break;
                case -6:
                    MessageController.generateMessage(mContext, cameriere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                    break;
                case -2:
                    MessageController.generateMessage(mContext, cameriere, DialogType.ERROR, "Si è verificata una eccezione. Riprovare.", null);
                    break;
                case 0:
                    // Only a successful print stores the text as a new Messaggio; a drawing-only
                    // send stores nothing.
                    if(!StringUtils.isEmpty(textMessage))
                        dbHandler.newMessaggio(new Messaggio(textMessage));
                    MessageController.generateMessage(mContext, cameriere, DialogType.SUCCESS, "Messaggio stampato correttamente!", v -> dismiss());
                    break;
                case -14:
                    MessageController.generateMessage(mContext, cameriere, DialogType.ERROR, "Carta esaurita o Cover aperta.", null);
                    break;
            }
        }
    }
}
