/*
 * Lets the user pick one POS configuration from a list shown as tiles in a grid. The chosen entry,
 * or null after the close button, is left in selected for the caller to read through getSelected
 * after dismissal. Tiles are added 100 ms after onCreate, each sized from the screen width divided
 * by the grid's column count. The tiles and the close button share one listener.
 */
package it.obvedor.wynote.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.gridlayout.widget.GridLayout;

import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.dialogs.custom.BasicDialog;
import it.obvedor.wynote.gui.ViewCfPos;
import it.obvedor.wynote.models.pos.AbstractPosCF;

import java.util.List;

public class ChoosePosDialog extends BasicDialog {

    private final List<AbstractPosCF> listPos;
    private ImageButton close;
    private GridLayout gridpos;
    private AbstractPosCF selected;

    public ChoosePosDialog(Context mContext, List<AbstractPosCF> listPos) {
        super(mContext);
        this.listPos = listPos;
    }

    @Override
    protected void bindView() {
        gridpos = findViewById(R.id.gridPos);
        close = findViewById(R.id.close);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState, R.layout.dialog_pos_choose);
        View.OnClickListener listener = view ->{
            // Cleared first so that any view that is not a ViewCfPos, such as the close button,
            // leaves null.
            this.selected = null;
            if(view instanceof ViewCfPos){
                this.selected = ((ViewCfPos)view).getPos();
            }
            this.dismiss();
        };

        close.setOnClickListener(listener);

        // Definizioni parametri widget view
        gridpos.postDelayed(() -> {
            // Each tile gets an equal share of the width; for example, 1080 across 3 columns gives
            // 360. The context must be an Activity for the cast, and the grid needs at least one
            // column.
            int widthParent = WynoteController.getDimensioneWidth((Activity) getMContext()) / gridpos.getColumnCount();
            for(AbstractPosCF pos : listPos){
                gridpos.addView(new ViewCfPos(getContext(),pos,widthParent,listener));
            }
        },100);
    }

    public AbstractPosCF getSelected(){
        return this.selected;
    }
}
