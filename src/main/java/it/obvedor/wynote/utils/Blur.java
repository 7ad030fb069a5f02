package it.obvedor.wynote.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * A picture of what a screen shows, and a blurred copy of a picture (used as the background
 * behind a message).
 */
public class Blur {
    private static final float RADIUS = 25f;

    private Blur() {
    }

    /** What the activity's window shows now. */
    public static Bitmap takeScreenShot(Activity activity) {
        return draw(activity.getWindow().getDecorView().getRootView());
    }

    /** What the window under the dialog shows now. */
    public static Bitmap takeScreenShot(DialogFragment dialogFragment) {
        return takeScreenShot(dialogFragment.requireActivity());
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A copy of bitmap blurred with RenderScript's blur (radius 25). */
    @SuppressWarnings("deprecation")
    public static Bitmap renderScriptFastBlur(Bitmap bitmap, Context context) {
        Bitmap output = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        RenderScript rs = RenderScript.create(context);
        try {
            Allocation in = Allocation.createFromBitmap(rs, bitmap.copy(Bitmap.Config.ARGB_8888, false));
            Allocation out = Allocation.createTyped(rs, in.getType());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(RADIUS);
            script.setInput(in);
            script.forEach(out);
            out.copyTo(output);
        } finally {
            rs.destroy();
        }
        return output;
    }
}
