/*
 * Shows the turns of one table, room and account (nConto) and prints the one the user picks.
 * TurniLoader loads the list in the background behind a progress dialog, stores it in turni and
 * binds it to the RecyclerView through TurniAdapter, together with a shared click listener.
 * Tapping a row asks for confirmation, refuses while movements are still pending, and then runs
 * AvanzaTurnoWorker. launcAvanzaTurno turns the worker's result code and per-printer results into
 * a message, and only a full success closes the dialog.
 */
package it.obvedor.wynote.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wynote.R;
import it.obvedor.wynote.activities.WyNoteApp;
import it.obvedor.wynote.adapters.TurniAdapter;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.BasicDialog;
import it.obvedor.wynote.dialogs.custom.ConfirmDialog;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.Configuration;
import it.obvedor.wynote.models.Sala;
import it.obvedor.wynote.models.Tavolo;
import it.obvedor.wynote.models.Turno;
import it.obvedor.wynote.utils.DebugLogger;
import it.obvedor.wynote.workers.AvanzaTurnoWorker;

import java.util.ArrayList;
import java.util.Map;

public class TurniDialog extends BasicDialog {
    private final Configuration configuration;
    private final DBHandler dbHandler;
    private final Tavolo thisTavolo;
    private final Sala thisSala;
    private final int nConto;
    private final Cameriere cameriere;
    /**
     * Written by TurniLoader on the background thread and read by the row listener and the
     * adapter; it stays null until loading has finished.
     */
    private ArrayList<Turno> turni;

    private ImageButton btnClose;
    private RecyclerView listView;


    public TurniDialog(Context mContext, Tavolo thisTavolo, Sala thisSala, int nConto, Cameriere logged){
        super(mContext);
        this.thisTavolo = thisTavolo;
        this.thisSala = thisSala;
        this.nConto = nConto;
        this.cameriere = logged;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.configuration = WyNoteApp.getCf(mContext);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_turni);

        btnClose.setOnClickListener(view -> dismiss());

        listView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));

        // A single listener instance is shared by every row; TurniLoader hands it to the adapter
        // in onPostExecute.
        View.OnClickListener onClickListener = view -> {
            if (!turni.isEmpty()){
                // Relies on each row view carrying its Turno as tag.
                Turno t = (Turno) view.getTag();
                // A turn with id 0 is labelled with the configured getDescUscitaImmediata text
                // instead of its own description; for example, id 0 shows that text and id 3 shows
                // its getDescrizione.
                String messagge = t.getId() == 0 ? configuration.getDescUscitaImmediata() : t.getDescrizione();
                ConfirmDialog confirmDialog = new ConfirmDialog(getMContext());
                confirmDialog.setTitle("Stampa Turno");
                confirmDialog.setSubtitle(String.format("Stampa il turno : \n %s ?", messagge));
                confirmDialog.setPositiveButton("Stampa", view1 -> {
                    // While movements for this table, room and account are still to be sent, only
                    // a warning is shown and the worker is not started.
                    if(dbHandler.checkMovimentiRistoToTrasmitOrPrint(thisTavolo.getId(), thisSala.getId(), nConto)){
                        MessageController.generateMessage(getMContext(), cameriere, DialogType.WARNING, "Sono presenti dei movimenti non trasmessi.", null);
                        return;
                    }

                    launcAvanzaTurno(getMContext(), t.getId(), thisTavolo);
                });
                confirmDialog.setNegativeButton("Annulla", null);
                confirmDialog.show();
            }
        };

        // The loader is created after the listener because it passes the listener to the adapter
        // once the data arrives.
        TurniLoader turniLoader = new TurniLoader(getMContext(), onClickListener);
        turniLoader.execute();
    }

    @Override
    protected void bindView() {
        btnClose = findViewById(R.id.turniAnnulla);
        listView = findViewById(R.id.listViewTurni);
    }


    /**
     * onPreExecute shows the progress dialog on the UI thread, doInBackground runs the query, and
     * onPostExecute applies the result there; the Boolean is true only when a list was obtained.
     */
    private class TurniLoader extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private final View.OnClickListener handlerTurno;
        private CustomProgressDialog pd;

        public TurniLoader(Context context, View.OnClickListener handler){
            this.mContext = context;
            this.handlerTurno = handler;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento in corso...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                //GET LISTA TURNI
                turni = dbHandler.getTurniByTavoloAndSala(thisTavolo.getId(), thisSala.getId(), nConto, true);
                // A null list is treated as a failure, the same as an exception.
                return turni != null;
            } catch (Exception ignored) {
                DebugLogger.getInstance().writeException(ignored);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(pd.isShowing())pd.dismiss();

            // On failure the list gets no adapter and only an error message is shown; the dialog
            // itself stays open.
            if(!aBoolean){
                MessageController.generateMessage(mContext, cameriere, DialogType.ERROR, "Si è verficato un errore durante il caricamento dei turni. Riprovare.", null);
                return;
            }
            // The adapter receives the same configured description that the confirmation uses for
            // id 0, plus the shared click handler.
            listView.setAdapter(new TurniAdapter(turni, configuration.getDescUscitaImmediata(), handlerTurno));
        }
    }




    /**
     * Runs AvanzaTurnoWorker for the chosen turn and maps its result code to a message: the listed
     * negative codes show specific errors, 0 means the turn went through, and any other code
     * produces no message.
     */
    private void launcAvanzaTurno(Context context, int idTurno, Tavolo thisTavolo) {
        AvanzaTurnoWorker avanzaTurnoWorker = new AvanzaTurnoWorker(context, thisTavolo, cameriere, idTurno, false,(esito, risultati) -> {
            switch (esito){
                case -1:
                    MessageController.generateMessage(context, cameriere, DialogType.ERROR, "Errore di autenticazione con il Server. Riprovare.", null);
                    return;
                case -2:
                    MessageController.generateMessage(context, cameriere, DialogType.ERROR, "Si è verificata una eccezione. Riprovare.", null);
                    return;
                case -14:
                    MessageController.generateMessage(context, cameriere, DialogType.ERROR, "Carta esaurita o Cover aperta.", null);
                    return;
                case -3:
                    MessageController.generateMessage(context, cameriere, DialogType.ERROR, "Verificare lo stato della stampante e riprovare.", null);
                    return;
                case -4:
                    MessageController.generateMessage(context, cameriere, DialogType.ERROR, "Nessuna stampante di comanda configurata. Riprovare.", null);
                    return;
                case -6:
                    MessageController.generateMessage(context, cameriere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                    return;
                case 0:
                    // With code 0 the map holds one code per printer name; entries equal to -4 are
                    // skipped, every other entry is listed, and text is added only for -2 and -3.
                    if (!risultati.isEmpty()) {
                        StringBuilder mess = new StringBuilder();
                        for (Map.Entry<String, Integer> successEntry : risultati.entrySet()) {
                            // For example, {A=-3, B=-4} yields the header plus "A - Errore di
                            // connessione…" shown as an error, while {B=-4} leaves mess empty and
                            // falls through to the success message.
                            if (successEntry.getValue() != -4) {
                                if (mess.length() == 0)
                                    mess.append("Turno stampato correttamente ma si sono verificati i seguenti errori. \nStampante :\n");
                                mess.append(successEntry.getKey());

                                switch (successEntry.getValue()) {
                                    case -2:
                                        mess.append(" - Errore Generico");
                                        break;
                                    case -3:
                                        mess.append(" - Errore di connessione. Verificare lo stato della stampante.");
                                        break;
                                }
                                mess.append("\n");
                            }
                        }
                        // mess is non-empty only when at least one entry was appended; then the
                        // error is shown and the dialog stays open.
                        if(!mess.toString().trim().isEmpty()){
                            MessageController.generateMessage(context, cameriere, DialogType.ERROR, mess.toString(), null);
                            return;
                        }
                    }
                    // Reached when the map is empty or holds only -4 entries; closing this success
                    // message also closes the dialog.
                    MessageController.generateMessage(context, cameriere, DialogType.SUCCESS, "Turno stampato correttamente!", view -> dismiss());
            }
        });
        avanzaTurnoWorker.execute();
    }
}
