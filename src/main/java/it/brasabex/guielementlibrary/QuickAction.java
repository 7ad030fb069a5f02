package it.brasabex.guielementlibrary;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.obvedor.wynote.R;

import java.util.ArrayList;

/**
 * Popup menu of action items shown next to an anchor view. The columns given to the constructor
 * lay the items out: 0 puts them all on one row, n puts n items on each row (1 is a vertical
 * list). The popup opens below the anchor, or above it when there is more room there.
 */
public class QuickAction {

    /**
     * With ANIM_AUTO the popup grows from the anchor's side: upwards when it opens above the
     * anchor, downwards when below. Any other style keeps the system's popup animation.
     */
    public static final int ANIM_AUTO = 5;

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context context;
    private final int columns;
    private final PopupWindow window;
    private final GridLayout tracks;
    private final ArrayList<ActionItem> actionItems = new ArrayList<>();
    private OnActionItemClickListener onActionItemClickListener;
    private Object customData;
    private int animStyle = ANIM_AUTO;

    public QuickAction(Context context, int columns) {
        this.context = context;
        this.columns = columns;
        View root = LayoutInflater.from(context).inflate(R.layout.quickaction_popup, null);
        tracks = root.findViewById(R.id.quickaction_tracks);
        window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the popup close it.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(true);
    }

    public void addActionItem(ActionItem actionItem) {
        actionItems.add(actionItem);
    }

    /**
     * Puts the given item in the place of the item with the same action id; the change shows from
     * the next show, or at once after redraw.
     */
    public void setActionItemWithId(ActionItem actionItem) {
        for (int i = 0; i < actionItems.size(); i++) {
            if (actionItems.get(i).getActionId() == actionItem.getActionId()) {
                actionItems.set(i, actionItem);
                return;
            }
        }
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.onActionItemClickListener = listener;
    }

    /**
     * Takes effect from the next show.
     */
    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    public void setCustomData(Object customData) {
        this.customData = customData;
    }

    public Object getCustomData() {
        return customData;
    }

    /**
     * Rebuilds the item views from the items, e.g. after an item's title changed.
     */
    public void redraw() {
        tracks.removeAllViews();
        tracks.setColumnCount(Math.max(1, columns > 0 ? columns : actionItems.size()));
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < actionItems.size(); i++) {
            final ActionItem item = actionItems.get(i);
            final int pos = i;
            View view = inflater.inflate(R.layout.quickaction_item, tracks, false);
            ImageView icon = view.findViewById(R.id.quickaction_icon);
            TextView title = view.findViewById(R.id.quickaction_title);
            icon.setImageDrawable(item.getIcon());
            icon.setVisibility(item.getIcon() != null ? View.VISIBLE : View.GONE);
            title.setText(item.getTitle());
            title.setVisibility(item.getTitle() != null ? View.VISIBLE : View.GONE);
            view.setSelected(item.isSelected());
            view.setOnClickListener(v -> {
                // A sticky item leaves the popup open.
                if (!item.isSticky())
                    window.dismiss();
                if (onActionItemClickListener != null)
                    onActionItemClickListener.onItemClick(QuickAction.this, pos, item.getActionId());
            });
            GridLayout.LayoutParams params = (GridLayout.LayoutParams) view.getLayoutParams();
            params.setGravity(Gravity.FILL_HORIZONTAL);
            tracks.addView(view, params);
        }
    }

    public void show(View anchor) {
        redraw();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        View root = window.getContentView();
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = root.getMeasuredWidth();
        int height = root.getMeasuredHeight();

        boolean onTop = anchorRect.top > metrics.heightPixels - anchorRect.bottom;
        int room = onTop ? anchorRect.top : metrics.heightPixels - anchorRect.bottom;
        // Taller than the room left: the popup takes the room and its list scrolls.
        if (height > room)
            height = room;
        window.setHeight(height);
        window.setWidth(width);
        int x = Math.max(0, Math.min(anchorRect.centerX() - width / 2, metrics.widthPixels - width));
        int y = onTop ? anchorRect.top - height : anchorRect.bottom;

        if (animStyle == ANIM_AUTO)
            window.setAnimationStyle(onTop ? R.style.quickaction_anim_up : R.style.quickaction_anim_down);
        else
            window.setAnimationStyle(-1);
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
