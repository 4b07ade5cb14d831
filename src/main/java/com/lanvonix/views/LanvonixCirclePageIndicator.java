/*
 * Draws one circle per page of a bound ViewPager in a centred row, with the selected page's circle
 * opaque white and the rest translucent. setViewPager stores the pager, listens for page selection
 * and for adapter data changes, and records the starting page. onMeasure and onDraw both derive
 * the row's size from the page count, the radius and the spacing. Until a pager is bound the count
 * is zero and only the padding is measured.
 */
package com.lanvonix.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of circles, one per page of the bound ViewPager, with the current page's circle filled
 * and the others drawn translucent.
 */
public class LanvonixCirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;

    private ViewPager viewPager;
    private int currentPage;

    public LanvonixCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four density-independent pixels; at density 2 this gives a radius of 8 px and a spacing
        // of 16 px.
        radius = 4 * getResources().getDisplayMetrics().density;
        spacing = 2 * radius;
    }

    /**
     * Follows the pager's page changes and its adapter's data changes, starting at initialPosition.
     */
    public void setViewPager(ViewPager viewPager, int initialPosition) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // The width depends on the page count, so a data change needs a new measure as well as a
        // redraw.
        viewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                requestLayout();
                invalidate();
            }
        });
        viewPager.setCurrentItem(initialPosition);
        // currentPage is set here directly, so the first draw shows the starting page without
        // waiting for onPageSelected.
        currentPage = initialPosition;
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        return viewPager == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // For 3 pages with radius 8 and spacing 16 the row is 3 * 16 + 2 * 16 = 80 px plus
        // padding; Math.max keeps zero pages from giving a negative spacing.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * spacing);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius);
        // resolveSize fits the wanted size to the parent's measure spec.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        // The row is centred in the view
        float rowWidth = count * 2 * radius + Math.max(0, count - 1) * spacing;
        // x begins at the centre of the first circle, one radius in from the row's left edge.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // 0x66FFFFFF is white with alpha 0x66, the translucent colour for pages that are not
            // selected.
            paint.setColor(i == currentPage ? Color.WHITE : 0x66FFFFFF);
            canvas.drawCircle(x, y, radius, paint);
            // Each next centre is one diameter plus the spacing further, 32 px in the example
            // above.
            x += 2 * radius + spacing;
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
