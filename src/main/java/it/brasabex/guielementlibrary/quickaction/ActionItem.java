/*
 * Holds the data for one selectable action entry: an integer id, an optional title, an icon, an
 * operation string, a thumbnail bitmap, and selected and sticky flags. Every field is a plain
 * mutable property, set through a constructor or a setter, and nothing here checks the values or
 * links them to each other.
 */
package it.brasabex.guielementlibrary.quickaction;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class ActionItem {
    private int actionId;
    private Drawable icon;
    private String operation;
    private boolean selected;
    private boolean sticky;
    private Bitmap thumb;
    private String title;

    /**
     * Leaves operation and thumb null, and selected and sticky false, until their setters are
     * called.
     */
    public ActionItem(int actionId, String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
        this.actionId = actionId;
    }

    public ActionItem(int actionId, String title, Drawable icon, String operation) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
        this.operation = operation;
    }


    /**
     * Delegates with a null title, so getTitle returns null unless setTitle is called later.
     */
    public ActionItem(int actionId, Drawable icon) {
        this(actionId, null, icon);
    }

    public int getActionId() {
        return this.actionId;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public String getOperation() {
        return this.operation;
    }

    public Bitmap getThumb() {
        return this.thumb;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isSticky() {
        return this.sticky;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
