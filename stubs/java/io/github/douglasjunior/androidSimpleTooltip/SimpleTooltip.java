/*
 * STAND-IN for the SimpleTooltip library (io.github.douglasjunior:android-simple-tooltip), which no
 * Maven registry serves. Written for this project from its callers, not from the library's code:
 * only the Builder members the app calls. It shows the text in a PopupWindow next to the anchor
 * view, with a small arrow pointing at it.
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {

    private final Builder builder;

    private SimpleTooltip(Builder builder) {
        this.builder = builder;
    }

    /**
     * Shows the text below the anchor (above it with Gravity.TOP), centred on it and kept on
     * screen; the arrow points at the anchor's centre.
     */
    public void show() {
        Context context = builder.context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int arrowSize = dp(context, 10);
        boolean above = builder.gravity == Gravity.TOP;

        TextView textView = new TextView(context);
        textView.setText(builder.text);
        textView.setTextColor(builder.textColor);
        int padding = dp(context, 8);
        textView.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.backgroundColor);
        background.setCornerRadius(dp(context, 6));
        textView.setBackground(background);

        ArrowView arrow = new ArrowView(context, builder.arrowColor, above);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(arrowSize * 2, arrowSize);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (above) {
            content.addView(textView, textParams);
            content.addView(arrow, arrowParams);
        } else {
            content.addView(arrow, arrowParams);
            content.addView(textView, textParams);
        }
        content.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int[] location = new int[2];
        View anchor = builder.anchorView;
        anchor.getLocationOnScreen(location);
        int anchorCenterX = location[0] + anchor.getWidth() / 2;
        int width = content.getMeasuredWidth();
        int x = Math.max(0, Math.min(anchorCenterX - width / 2, metrics.widthPixels - width));
        int y = above ? location[1] - content.getMeasuredHeight() : location[1] + anchor.getHeight();
        arrowParams.leftMargin = Math.max(0, Math.min(anchorCenterX - x - arrowSize, width - arrowSize * 2));

        final PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(builder.dismissOnOutsideTouch);
        window.setAnimationStyle(builder.animated ? android.R.style.Animation_Toast : 0);
        content.setOnClickListener(v -> window.dismiss());
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);

        if (!builder.transparentOverlay) {
            // An opaque overlay: the rest of the screen is dimmed while the tooltip shows.
            View root = window.getContentView().getRootView();
            if (root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
                params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                params.dimAmount = 0.4f;
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(root, params);
            }
        }
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /** A triangle pointing up (tooltip below the anchor) or down (tooltip above it). */
    private static class ArrowView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final boolean pointDown;

        ArrowView(Context context, int color, boolean pointDown) {
            super(context);
            this.pointDown = pointDown;
            paint.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Path path = new Path();
            float w = getWidth(), h = getHeight();
            if (pointDown) {
                path.moveTo(0, 0);
                path.lineTo(w, 0);
                path.lineTo(w / 2, h);
            } else {
                path.moveTo(0, h);
                path.lineTo(w, h);
                path.lineTo(w / 2, 0);
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private CharSequence text = "";
        private int arrowColor = Color.BLACK;
        private int backgroundColor = Color.BLACK;
        private int textColor = Color.WHITE;
        private int gravity = Gravity.BOTTOM;
        private boolean animated;
        private boolean dismissOnOutsideTouch = true;
        private boolean transparentOverlay = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder arrowColor(int arrowColor) {
            this.arrowColor = arrowColor;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        /** Gravity.TOP shows the tooltip above the anchor; any other value below it. */
        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismissOnOutsideTouch) {
            this.dismissOnOutsideTouch = dismissOnOutsideTouch;
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            this.transparentOverlay = transparentOverlay;
            return this;
        }

        /**
         * This stub's build checks nothing. The library's build throws IllegalArgumentException
         * when no context or anchor view was set, while here a missing anchor only fails later in
         * show with a NullPointerException.
         */
        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
