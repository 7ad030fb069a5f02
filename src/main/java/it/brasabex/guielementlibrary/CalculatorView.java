/*
 * Builds a four-by-three grid of Buttons in code and edits another view's text on each press. The
 * target is looked up by id from the root view on every press, so it may sit anywhere in the same
 * window and is not kept between presses.
 */
package it.brasabex.guielementlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.obvedor.wynote.R;

import java.util.ArrayList;

/**
 * Numeric keypad (digits, C to clear, ← to delete the last digit) that types into the TextView
 * named in XML by app:targetView. A target showing "0" is replaced by the first digit, and
 * clearing or deleting everything leaves "0". Listeners added with addClickPostListner run after
 * every key, once the target has been updated.
 */
public class CalculatorView extends LinearLayout {

    /**
     * Listed row by row from top to bottom, three keys per row, in the order the constructor
     * splits them.
     */
    private static final String[] KEYS = {"7", "8", "9", "4", "5", "6", "1", "2", "3", "C", "0", "←"};

    private final int targetViewId;
    private final ArrayList<OnClickListener> clickPostListeners = new ArrayList<>();

    public CalculatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalculatorView);
        targetViewId = a.getResourceId(R.styleable.CalculatorView_targetView, View.NO_ID);
        a.recycle();

        setOrientation(VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            // Every third key starts a new row. Each row gets zero height and weight 1, so the
            // four rows share the keypad's height equally.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            }
            Button key = new Button(context);
            key.setText(KEYS[i]);
            key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            key.setOnClickListener(this::onKey);
            row.addView(key, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    public void addClickPostListner(OnClickListener listener) {
        clickPostListeners.add(listener);
    }

    private void onKey(View key) {
        TextView target = getRootView().findViewById(targetViewId);
        // When no target is found, no text changes, but the listeners below still run.
        if (target != null) {
            String text = target.getText().toString();
            String pressed = ((Button) key).getText().toString();
            switch (pressed) {
                case "C":
                    text = "0";
                    break;
                case "←":
                    // For example, "123" becomes "12", while "5" becomes "0" rather than an empty
                    // string.
                    text = text.length() > 1 ? text.substring(0, text.length() - 1) : "0";
                    break;
                default:
                    // For example, 7 on "0" gives "7", 3 on "12" gives "123", and 0 on "0" stays
                    // "0".
                    text = text.equals("0") ? pressed : text + pressed;
                    break;
            }
            target.setText(text);
        }
        for (OnClickListener listener : clickPostListeners) {
            listener.onClick(key);
        }
    }
}
