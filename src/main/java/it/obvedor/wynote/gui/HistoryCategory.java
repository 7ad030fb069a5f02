/*
 * A category entry in a horizontal history strip: a flat white-text button that marks itself as
 * the current category with an arrow drawn above its text. The Categoria is read from the tree
 * node once at construction, and updateActive toggles the look through the view's activated state.
 */
package it.obvedor.wynote.gui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.interfaces.IButtonCategory;
import it.obvedor.wynote.models.Categoria;
import it.obvedor.wynote.utils.TreeNode;

public class HistoryCategory extends AppCompatButton implements IButtonCategory {


    private final TreeNode<Categoria> catNodo;
    /**
     * Cached node value; later changes to the node's value do not reach this button.
     */
    private final Categoria categoria;
    private final LinearLayout.LayoutParams layoutParams;

    public HistoryCategory(Context context, TreeNode<Categoria> categoria, LinearLayout.LayoutParams layoutParams) {
        super(context);
        this.catNodo = categoria;
        this.layoutParams = layoutParams;
        this.categoria = categoria.getValue();
        constructorView();
    }

    @Override
    public int getIdCategoria() {
        return categoria.getId();
    }

    void constructorView() {
        setText(categoria.getDescrizione());
        setTextColor(Color.WHITE);
        setBackgroundColor(WynoteController.getColor(R.color.transparent, getContext()));
        setLayoutParams(layoutParams);
        setGravity(Gravity.CENTER);
        setTextSize(12);
    }

    @Override
    public boolean updateActive(int idSelected) {
        setActivated(categoria.getId() == idSelected);
        if (isActivated()) {
            setPadding(5, 2, 5, 2);
            setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_top_arrow_cat, 0, 0);
            setBackgroundColor(WynoteController.getColor(R.color.tran, getContext()));
        } else {
            setPadding(5, 5, 5, 5);
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_selector, getContext().getTheme()));
        }
        return isActivated();
    }

    @Override
    public TreeNode<Categoria> getCatNodo() {
        return catNodo;
    }

    @Override
    public Categoria getCategoria() {
        return categoria;
    }

}
