/*
 * Draws a turno header above list rows and reserves space for it, using a SectionCallback to learn
 * each adapter position's turno, header title and selection state. getItemOffsets pushes each
 * section's first row down, and onDrawOver paints one header view, inflated and measured once, at
 * every visible row that starts a new title or section. Drawing stops at the first visible row
 * whose turno is lower than the row before it. When sticky is set, a header whose row has scrolled
 * above the top stays pinned at the top edge.
 */
package it.obvedor.wynote.adapters.movristo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;

public class RistoDecorationTurno extends RecyclerView.ItemDecoration {
    private final Context context;
    private final SectionCallback sectionCallback;
    private final boolean sticky;

    /**
     * One header view, and its text view below, are shared by every header drawn. They are
     * refilled for each row just before drawing.
     */
    private View headerView;
    private AppCompatTextView txtTurno;

    public RistoDecorationTurno(Context context, boolean sticky, RistoDecorationTurno.SectionCallback sectionCallback) {
        this.context = context;
        this.sticky = sticky;
        this.sectionCallback = sectionCallback;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int pos = parent.getChildAdapterPosition(view);

        // The top offset of Utils.dpToPx(20f) leaves room above a section's first row, where
        // drawHeader paints the header. When useDecoration is false, no offset is added and
        // nothing is drawn.
        if (sectionCallback.useDecoration() && sectionCallback.isSection(pos)) {
            outRect.top = Utils.dpToPx(20f);
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

        if (sectionCallback.useDecoration()) {
            // The header is never attached to a window, so it is measured and laid out here by
            // hand. Without this, getHeight in drawHeader would return 0.
            if (headerView == null) {
                headerView = inflateHeader(parent);
                txtTurno = headerView.findViewById(R.id.txtTurno);
                fixLayoutSize(headerView, parent);
            }
            // The starting values mean the first visible row is never cut off by the turno check.
            // It also gets a header whenever its title is not empty, which keeps the current
            // section labelled while scrolling.
            String previousHeader = "";
            int previousTurno = -2;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                final int position = parent.getChildAdapterPosition(child);
                String title = sectionCallback.getSectionHeaderName(context, position);
                // The shared header view is refilled before the check below, so each drawHeader
                // call paints this row's title and selection state.
                txtTurno.setText(title);
                txtTurno.setSelected(sectionCallback.isTurnoSelected(position));
                // This stops at the first row whose turno is lower than the one before. For turni
                // 1, 1, 2, 0 it draws headers for 1 and 2, then stops at 0.
                if (previousTurno > sectionCallback.getTurno(position))
                    break;
                // A header is drawn when the title changes between neighbouring visible rows, or
                // when the callback marks the row as the start of a section.
                if (!previousHeader.equalsIgnoreCase(title) || sectionCallback.isSection(position))
                    drawHeader(canvas, child, headerView);

                previousTurno = sectionCallback.getTurno(position);
                previousHeader = title;
            }
        }
    }

    private void drawHeader(Canvas c, View child, View headerView) {
        c.save();
        int height = headerView.getHeight();
        // Example: with a child top of 10 and a header height of 60, the sticky offset is max(0,
        // -50) = 0, so the header stays at the top. The non-sticky offset is -50, so the header
        // scrolls partly out of view.
        if (sticky)
            c.translate(0, Math.max(0, child.getTop() - height));
        else
            c.translate(0, child.getTop() - height);

        headerView.draw(c);
        c.restore();
    }

    public void fixLayoutSize(View view, ViewGroup parent) {
        // The width is exactly the parent's width, minus padding, as the header's layout params
        // allow. The height is unspecified, so the header takes its natural height. It is then
        // laid out at the origin, and drawHeader places it with a canvas translate.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(),
                view.getLayoutParams().width);

        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(),
                view.getLayoutParams().height);

        view.measure(childWidth, childHeight);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private View inflateHeader(RecyclerView parent) {
        return LayoutInflater.from(context).inflate(R.layout.risto_listview_header, parent, false);
    }

    public interface SectionCallback {
        boolean isSection(int position);

        int getTurno(int position);

        boolean isTurnoSelected(int position);

        String getSectionHeaderName(Context context, int position);

        boolean useDecoration();
    }
}
