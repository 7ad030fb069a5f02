/*
 * Covers a screen with a blurred screenshot of itself while hiding the real content, then restores
 * it. Each instance is bound either to an activity or to a dialog fragment. applyBlurEffect takes
 * the screenshot from whichever one is set, and removeBlurEffect undoes its visibility changes, so
 * the two are meant to be called as a pair. With an activity, the support action bar is also
 * hidden and shown again, so that activity must be an AppCompatActivity with an action bar, or the
 * cast or requireNonNull throws.
 */
package it.obvedor.wynote.controller;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import it.obvedor.wynote.utils.Blur;

import java.util.Objects;

public class BlurEffectController {

    private final LinearLayout blurredContent;
    private final LinearLayout content;
    private final Activity activity;
    /**
     * Exactly one of activity and dialogFragment is non-null, and the constructor used decides
     * which.
     */
    private final DialogFragment dialogFragment;

    public BlurEffectController(LinearLayout blurredContent, LinearLayout content, Activity activity) {
        this.blurredContent = blurredContent;
        this.content = content;
        this.activity = activity;
        this.dialogFragment = null;
    }

    public BlurEffectController(LinearLayout blurredContent, LinearLayout content, DialogFragment dialogFragment) {
        this.blurredContent = blurredContent;
        this.content = content;
        this.dialogFragment = dialogFragment;
        this.activity = null;
    }

    public void applyBlurEffect() {
        if (activity == null) {
            // With no activity, the dialog fragment is the screenshot source and its context
            // drives the blur.
            blurredContent.setBackground(new BitmapDrawable(dialogFragment.getResources(),Blur.renderScriptFastBlur(Blur.takeScreenShot(dialogFragment), dialogFragment.getContext())));
        } else {
            blurredContent.setBackground(new BitmapDrawable(activity.getResources(),Blur.renderScriptFastBlur(Blur.takeScreenShot(activity), activity)));
        }
        blurredContent.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the content's space in the layout while the blurred
        // copy covers it.
        content.setVisibility(View.INVISIBLE);
        if (activity != null) Objects.requireNonNull(((AppCompatActivity) activity).getSupportActionBar()).hide();
    }

    public void removeBlurEffect() {
        if (activity != null) Objects.requireNonNull(((AppCompatActivity) activity).getSupportActionBar()).show();
        blurredContent.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
    }

}
