/*
 * A category button: a RelativeLayout wrapping one centred text view that shows a category tree
 * node's description and recolours itself whenever its selection state changes. The constructor
 * builds the text view, then calls setSelected(false), which paints the normal background and text
 * colour, then applies the caller's layout params. Later, updateActive compares this button's
 * category id with the chosen one and switches selection. Every colour comes from the node's
 * Categoria, with fixed fallbacks when a colour is transparent.
 */
package it.obvedor.wynote.gui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.interfaces.IButtonCategory;
import it.obvedor.wynote.models.Categoria;
import it.obvedor.wynote.utils.TreeNode;

public class ButtonCategory extends RelativeLayout implements IButtonCategory {


    /**
     * Tree node whose value supplies the text, the colours and the id; getCategoria reads it on
     * every call.
     */
    private final TreeNode<Categoria> catNodo;
    /**
     * Compared with Configuration.ORIENTATION_LANDSCAPE only while the content is built.
     */
    private final int orientation;

    private AppCompatTextView textView;

    public ButtonCategory(Context context, TreeNode<Categoria> catNodo, int orientation, ViewGroup.LayoutParams params) {
        super(context);
        this.catNodo = catNodo;
        this.orientation = orientation;

        // Must run before setSelected, because setSelected writes to textView.
        createContent();

        textView.setText(catNodo.getValue().getDescrizione().trim());
        setSelected(false);

        setLayoutParams(params);

    }

    private void createContent() {
        textView = new AppCompatTextView(getContext());
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textView.setMaxLines(2);
        textView.setGravity(Gravity.CENTER);

        // Landscape takes priority over the tablet flag; tablets in portrait use size 18 and
        // phones in portrait use size 12.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            textView.setTextSize(16);
            textView.setPadding(12, 4, 12, 4);
        } else if (getResources().getBoolean(R.bool.isTablet)) {
            textView.setTextSize(18);
            textView.setPadding(6, 3, 6, 3);
        } else {
            textView.setTextSize(12);
            textView.setPadding(10, 3, 10, 3);
        }
        this.setGravity(Gravity.CENTER);
        this.setElevation(4);
        this.addView(textView);
    }

    @Override
    public boolean updateActive(int idselected) {
        setSelected(getIdCategoria() == idselected);
        return getIdCategoria() == idselected;
    }


    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            setAlpha(0.85f);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(getCategoria().getBackgroundColor());
            shape.setStroke(4, WynoteController.getColorNegative(getCategoria().getBackgroundColor()));
            if (getCategoria().getBackgroundColor() == Color.TRANSPARENT) {
                shape.setColor(Color.parseColor("#216C99"));
                shape.setStroke(4, WynoteController.getColorNegative(Color.parseColor("#216C99")));
            }
            shape.setShape(GradientDrawable.RECTANGLE);

            setBackground(shape);
        } else {

            textView.setTextColor(getCategoria().getForegroundColor());
            setBackground(WynoteController.makeSelector(getCategoria().getBackgroundColor()));
            if (getCategoria().getBackgroundColor() == Color.TRANSPARENT) {
                setBackground(getResources().getDrawable(it.obvedor.wynote.R.drawable.selector_wydarkblu_button, getContext().getTheme()));
            }
            if (getCategoria().getForegroundColor() == Color.TRANSPARENT) {
                textView.setTextColor(WynoteController.getColor(it.obvedor.wynote.R.color.colorTextCategory, getContext()));
            }

            setAlpha(1);
        }
    }

    @Override
    public TreeNode<Categoria> getCatNodo() {
        return catNodo;
    }

    @Override
    public Categoria getCategoria() {
        return catNodo.getValue();
    }

    @Override
    public int getIdCategoria() {
        return getCategoria().getId();
    }
}
