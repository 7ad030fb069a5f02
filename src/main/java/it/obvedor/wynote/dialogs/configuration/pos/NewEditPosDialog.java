/*
 * Lets the user create a POS configuration or edit an existing one. A spinner picks the model, a
 * description field names it, and a child fragment chosen by the model collects the model-specific
 * settings. Selecting a model swaps that fragment in updateFragmentView, and the fragment is held
 * as iCreate, which builds the configuration on save and supplies any confirmation text on close.
 * Saving checks uniqueness for some models and requires a non-empty description, then writes
 * through DBHandler and dismisses. Every message to the user is raised as a MessageException and
 * shown by the shared catch.
 */
package it.obvedor.wynote.dialogs.configuration.pos;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.controller.SoftPosController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.ConfirmDialog;
import it.obvedor.wynote.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.fragment.configuration.pos.CFBfFabrickPay;
import it.obvedor.wynote.fragment.configuration.pos.CFPTabDOJO;
import it.obvedor.wynote.fragment.configuration.pos.CFPTabE17;
import it.obvedor.wynote.interfaces.IPosCreate;
import it.obvedor.wynote.models.modelli.ModelloPos;
import it.obvedor.wynote.models.pos.AbstractPosCF;
import it.obvedor.wynote.models.pos.BfFBPayCf;
import it.obvedor.wynote.models.pos.DojoCF;
import it.obvedor.wynote.models.pos.EPay17;
import it.obvedor.wynote.utils.DebugLogger;
import it.obvedor.wynote.utils.MessageException;

import java.util.ArrayList;
import java.util.List;

public class NewEditPosDialog extends DialogFragmentCustom {
    private static final String TAG = "dialog_pos_conf";

    /**
     * Existing configurations, used only to reject a second configuration of a single-instance
     * model.
     */
    private final ArrayList<AbstractPosCF> listPos;
    /**
     * The configuration being edited, or null when creating a new one. It decides the title, the
     * prefilled fields and which fragment receives existing data.
     */
    private final AbstractPosCF abstractPosCF;
    private AppCompatSpinner spnModelloPos;
    private AppCompatEditText edtDescPos;
    private ImageButton btSave, btClose;
    private AppCompatTextView txtTitle;
    private AbstractPosCF newAbstractPosCF;
    /**
     * The current model-specific fragment. It stays null until a model with its own fragment is
     * selected.
     */
    private IPosCreate<?> iCreate;

    public NewEditPosDialog(List<AbstractPosCF> listPos) {
        this(listPos, null);
    }

    public NewEditPosDialog(List<AbstractPosCF> listPos, AbstractPosCF abstractPosCF) {
        this.abstractPosCF = abstractPosCF;
        // The cast requires callers to pass an ArrayList; any other List implementation fails here
        // with a ClassCastException.
        this.listPos = (ArrayList<AbstractPosCF>) listPos;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_pos_configuration);
        bindView(view);
        spnModelloPos.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_spinner, ModelloPos.valuesToShow()));
        // The spinner reports its initial selection once it is laid out. That builds the fragment
        // for the first model, or for the edited model after the setSelection below, without any
        // user action.
        spnModelloPos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String tmp = (String) parent.getAdapter().getItem(position);
                ModelloPos modelloPos = ModelloPos.fromName(tmp);
                updateFragmentView(modelloPos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        View.OnClickListener handlerClick = v -> {
            // Cleared on every click so a failed save leaves no stale result.
            newAbstractPosCF = null;
            switch (v.getId()) {
                case R.id.btSave:
                    try {
                        ModelloPos modelloPos = ModelloPos.fromName(spnModelloPos.getSelectedItem().toString());
                        String desc = edtDescPos.getText().toString();

                        // These four models may exist only once. When editing, the edited
                        // configuration's own id is excluded, so saving it again under the same
                        // model does not clash with itself; for a new configuration the id is 0.
                        if (modelloPos.equals(ModelloPos.SUMUP_SOLO) || modelloPos.equals(ModelloPos.ARGENTEA_LANE3000) || modelloPos.equals(ModelloPos.VIVA) || modelloPos.equals(ModelloPos.BF_PAY)) {
                            int idCurrent = abstractPosCF != null ? abstractPosCF.getId() : 0;
                            if (Utils.findItem(listPos, (m -> m.getModelloPos().equals(modelloPos) && idCurrent != m.getId())) > 0)
                                throw new MessageException("Non è possibile avere più di una configurazione per modello", DialogType.WARNING);

                        }

                        if (desc.isEmpty())
                            throw new MessageException("Inserire una descrizione valida", DialogType.WARNING);
                        // The fragment builds the configuration from its own fields. A null result
                        // means nothing is written and the dialog stays open.
                        newAbstractPosCF = iCreate.save(modelloPos, desc);
                        // The Fabrick personification is reset only when an existing BF_PAY
                        // configuration is saved again as BF_PAY, and this happens before the new
                        // data is stored.
                        if (abstractPosCF != null && newAbstractPosCF != null && abstractPosCF.getModelloPos().equals(ModelloPos.BF_PAY) && newAbstractPosCF.getModelloPos().equals(ModelloPos.BF_PAY)) {
                            SoftPosController.getFabrickController().resetPersonification();
                        }
                        if (newAbstractPosCF != null) {
                            if (DBHandler.getInstance(getContext()).savePosCf(newAbstractPosCF)) {
                                dismiss();
                                // Success is also reported by throwing, so its message is shown by
                                // the same catch as the warnings, after the dialog has been
                                // dismissed.
                                throw new MessageException("Configurazione salvata con successo!", DialogType.SUCCESS);
                            } else {
                                throw new MessageException("Si è verificato un errore durante il salvataggio della configurazione!", DialogType.WARNING);
                            }
                        }
                    } catch (MessageException e) {
                        MessageController.generateMessage(getContext(), e.getDialogType(), e.getMessage(), null);
                    } catch (Exception e) {
                        // Any other failure, including one from the fragment's save, is only
                        // logged. The user sees no message and the dialog stays open.
                        DebugLogger.getInstance().writeException(e);
                    }
                    break;
                case R.id.btClose:
                    // A non-empty message from the fragment means closing needs confirmation, and
                    // the dialog then closes only from the confirm button.
                    if (!iCreate.requestConfirmCloseMessage().isEmpty()) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), "Attenzione");
                        confirmDialog.setSubtitle(iCreate.requestConfirmCloseMessage());
                        confirmDialog.setPositiveButton("Conferma", (vv -> dismiss()));
                        confirmDialog.setNegativeButton("Annulla", null);
                        confirmDialog.show();
                    } else {
                        dismiss();
                    }
                    break;
            }

        };

        btSave.setOnClickListener(handlerClick);
        btClose.setOnClickListener(handlerClick);

        if (abstractPosCF != null) {
            txtTitle.setText("Modifica configurazione pos");
            edtDescPos.setText(abstractPosCF.getDescrizione());
            // Selects the spinner entry whose display text matches the edited model's description,
            // which in turn loads that model's fragment with the existing configuration.
            spnModelloPos.setSelection(ModelloPos.valuesToShow().indexOf(abstractPosCF.getModelloPos().getDescrizione()));
        }
        return view;
    }

    /**
     * Removes the previous model fragment and adds one for the chosen model. The edited
     * configuration is passed only when its type matches that fragment: for example, editing a
     * DojoCF and switching to PROTOCOLLO_17 gives CFPTabE17 a null, so it starts empty.
     */
    private void updateFragmentView(ModelloPos modelloPos) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (iCreate != null) {
            fragmentTransaction.remove(iCreate);
        }
        switch (modelloPos) {
            case DOJO:
                iCreate = new CFPTabDOJO((abstractPosCF instanceof DojoCF) ? (DojoCF) abstractPosCF : null);
                break;
            case PROTOCOLLO_17:
                iCreate = new CFPTabE17((abstractPosCF instanceof EPay17) ? (EPay17) abstractPosCF : null);
                break;
            case BF_PAY:
                iCreate = new CFBfFabrickPay((abstractPosCF instanceof BfFBPayCf) ? (BfFBPayCf) abstractPosCF : null);
                break;
            default:
                return;
        }
        fragmentTransaction.add(R.id.fragmentContainerView, iCreate).commit();
    }

    @Override
    protected void bindView(View view) {
        spnModelloPos = view.findViewById(R.id.spnModelloPos);
        edtDescPos = view.findViewById(R.id.edtDescPos);
        btSave = view.findViewById(R.id.btSave);
        txtTitle = view.findViewById(R.id.txtTitle);
        btClose = view.findViewById(R.id.btClose);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the dialog to the full screen width and lets its height follow the
            // content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        }
    }

    @Override
    public void show(FragmentManager manager) {
        // Shows the dialog under this class's fixed tag.
        super.show(manager, NewEditPosDialog.TAG);
    }
}
