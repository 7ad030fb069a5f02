/*
 * A ScrollView that never steals touches from its children, so child views see every gesture
 * first.
 */
package it.obvedor.wynote.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollview extends ScrollView {

    public VerticalScrollview(Context context) {
        super(context);
    }

    public VerticalScrollview(Context context, AttributeSet attrs){
        super(context,attrs);
    }
    public VerticalScrollview(Context context, AttributeSet attrs, int defstyle){
        super(context,attrs,defstyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        event.getAction();
        // never intercept: touch events are passed on to the children
        return false;
    }

    /**
     * Events that reach this view directly still go to the normal scroll handling, but they are
     * always reported as consumed, whatever the superclass returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);

        return true;
    }

}
