/*
 * Draws one outlined circle per page of the bound ViewPager and a filled circle that slides
 * between them as pages scroll. setViewPager registers the view as a page change listener and
 * reads the current page. The scroll callbacks update mCurrentPage and mPageOffset and redraw.
 * onMeasure and onDraw share the same spacing of four radii per page, so the measured width fits
 * the drawn row. Page events are also forwarded to one optional external listener.
 */
package com.cyvivan.calling.common.api;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of circles, one per page of the bound ViewPager: outlined circles for the pages and a
 * filled one that follows the current page as the pager scrolls.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final float mRadius;
    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private float mPageOffset;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4 dp in pixels; at density 2 it is 8 px, and the outline stroke is a third
        // of that, about 2.7 px.
        mRadius = 4 * context.getResources().getDisplayMetrics().density;
        mPaintPage.setStyle(Paint.Style.STROKE);
        mPaintPage.setStrokeWidth(mRadius / 3);
        mPaintPage.setColor(Color.GRAY);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(Color.WHITE);
    }

    /**
     * Returns 0 with no pager or no adapter, which makes onDraw draw nothing and onMeasure reserve
     * only padding plus 1 px.
     */
    private int getPageCount() {
        if (mViewPager == null) {
            return 0;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again returns early, so the listener is never added twice.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        if (view != null) {
            view.addOnPageChangeListener(this);
            mCurrentPage = view.getCurrentItem();
        }
        // The width depends on the page count, so a new pager needs a fresh measure as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(item);
        }
        // Set directly so the indicator moves even when no pager is bound.
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        // positionOffset runs from 0 to 1 between page position and the next, so the filled circle
        // moves smoothly while dragging.
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        // The offset is reset so the fill sits exactly on the selected page.
        mPageOffset = 0;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Each circle is 2 radii wide with 2 radii between circles, plus 1 px for the outline.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
                + Math.max(0, count - 1) * mRadius * 2 + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Centers are four radii apart: one diameter plus a gap of two radii, matching onMeasure.
        float step = mRadius * 4;
        float rowWidth = (count - 1) * step;
        // left is the first circle's center; with width 81, 3 pages and radius 8, rowWidth is 64
        // and left is 8.5, giving centers at 8.5, 40.5 and 72.5.
        float left = getPaddingLeft()
                + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, mPaintPage);
        }
        // Clamped to the last page so the fill never passes the last circle; page 1 with offset
        // 0.5 gives 1.5, drawn at x 56.5 in the example above.
        float current = Math.min(mCurrentPage + mPageOffset, count - 1);
        // Drawn after the outlines so the filled circle sits on top of them.
        canvas.drawCircle(left + current * step, cy, mRadius, mPaintFill);
    }
}
