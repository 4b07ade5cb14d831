/*
 * Draws divider strips between the items of a RecyclerView, tinted with one colour. getItemOffsets
 * reserves a gap of the divider's intrinsic height above each item, and also below the last item
 * when showLastDivider is set. onDraw then paints the divider into those same gaps, so both
 * methods must test the same conditions. setPadding narrows the divider and fills the two side
 * insets with a separate colour.
 */
package com.lanvonix.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the divider drawable, in the given colour, above each item but the first. The first and
 * last flags add a divider above the first item and below the last one.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final boolean showFirstDivider;
    private final boolean showLastDivider;
    private final Paint paddingPaint = new Paint();
    /**
     * Starts at zero, which means no inset and no side rectangles until setPadding is called.
     */
    private int padding;

    public DividerItemDecoration(Drawable divider, boolean showFirstDivider, boolean showLastDivider, int color) {
        // The drawable is mutated so that the colour filter stays on this copy and does not tint
        // other drawables sharing its state; SRC_IN keeps the divider's shape and replaces its
        // colour.
        this.divider = divider.mutate();
        this.divider.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        this.showFirstDivider = showFirstDivider;
        this.showLastDivider = showLastDivider;
    }

    /**
     * Insets the divider by padding on the left and right, filling the inset with paddingColor.
     */
    public void setPadding(int padding, int paddingColor) {
        this.padding = padding;
        paddingPaint.setColor(paddingColor);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view being removed or not yet bound has no adapter position, so it gets no gap.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // With showFirstDivider off, position 0 gets top 0 and every later item gets the divider
        // height, say 2 px, as its top gap.
        if (position > 0 || showFirstDivider) {
            outRect.top = divider.getIntrinsicHeight();
        }
        // The last item is at getItemCount() - 1, so in a list of 5 items only position 4 also
        // gets a bottom gap.
        if (showLastDivider && position == state.getItemCount() - 1) {
            outRect.bottom = divider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // Dividers span the parent's width inside its left and right padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = divider.getIntrinsicHeight();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (position > 0 || showFirstDivider) {
                // The strip ends at the child's top margin, filling the gap reserved above: a
                // child with top 100, margin 0 and a 2 px divider gets a strip from 98 to 100.
                drawDivider(canvas, left, right, child.getTop() - params.topMargin - height, height);
            }
            if (showLastDivider && position == state.getItemCount() - 1) {
                // Drawn just under the last item's bottom margin, in the gap getItemOffsets
                // reserved there.
                drawDivider(canvas, left, right, child.getBottom() + params.bottomMargin, height);
            }
        }
    }

    private void drawDivider(Canvas canvas, int left, int right, int top, int height) {
        // With padding 16 and left 0, the side rectangles cover 0 to 16 and right - 16 to right,
        // and the divider fills 16 to right - 16.
        if (padding > 0) {
            canvas.drawRect(left, top, left + padding, top + height, paddingPaint);
            canvas.drawRect(right - padding, top, right, top + height, paddingPaint);
        }
        divider.setBounds(left + padding, top, right - padding, top + height);
        divider.draw(canvas);
    }
}
