/*
 * setAdapter wraps the adapter so that each list row becomes a WrapperView holding the row view
 * and, at a section start, its header view. Every onScroll of the wrapped list calls updateHeader
 * with the first visible row. That method asks the adapter for the section's header and keeps it
 * as a child drawn over the list. It shifts the header up by as much as the next section's first
 * row has entered it, and hides any row header lying beneath it. Adapter changes reach the list
 * through a DataSetObserver that also drops the sticky header. Clicks on sticky and row headers
 * both reach one OnHeaderClickListener.
 */
package com.cyvivan.calling.common.api.stickylist;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A ListView with section headers. It wraps a ListView: each row that starts a section (its
 * header id differs from the row before) shows the adapter's header view above it. While headers
 * are sticky, the header of the first visible row's section stays drawn at the top, and the next
 * section's header pushes it up as it arrives. List calls are passed to the wrapped ListView;
 * getAdapter() returns the adapter that was set.
 */
public class StickyListHeadersListView extends FrameLayout {

    /**
     * currentlySticky is true for a click on the sticky header, where itemPosition is the first
     * visible row at the time that header was picked. It is false for a row's own header, where
     * itemPosition is that row's position.
     */
    public interface OnHeaderClickListener {
        void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId,
                           boolean currentlySticky);
    }

    public interface OnStickyHeaderChangedListener {
        /** The sticky header now shows the section of the row at itemPosition. */
        void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId);
    }

    public interface OnStickyHeaderOffsetChangedListener {
        /** offset is the sticky header's top in pixels: 0, or negative while it is pushed up. */
        void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset);
    }

    private final ListView mList;
    private StickyListHeadersAdapter mAdapter;
    private WrapperAdapter mWrapper;
    /**
     * The sticky header is cleared before forwarding because its section id may no longer match
     * the data; the next updateHeader picks a header again.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            clearHeader();
            if (mWrapper != null) {
                mWrapper.notifyDataSetChanged();
            }
        }

        @Override
        public void onInvalidated() {
            clearHeader();
            if (mWrapper != null) {
                mWrapper.notifyDataSetInvalidated();
            }
        }
    };

    /**
     * When false, no sticky header is shown and every row header is visible.
     */
    private boolean mAreHeadersSticky = true;
    private boolean mDrawingListUnderStickyHeader = true;

    /** The sticky header, a child of this layout above the list; null until first needed. */
    private View mHeader;
    /** Section id shown by the sticky header; null while none is shown. */
    private Long mHeaderId;
    /**
     * This is the first visible row when the sticky header last changed section, which need not be
     * the section's first row.
     */
    private int mHeaderPosition;
    /**
     * The translation last applied to the sticky header, 0 or negative; it is kept so that
     * listeners hear only changes.
     */
    private int mHeaderOffset;

    private OnHeaderClickListener mOnHeaderClickListener;
    private OnStickyHeaderChangedListener mOnStickyHeaderChangedListener;
    private OnStickyHeaderOffsetChangedListener mOnStickyHeaderOffsetChangedListener;
    private AbsListView.OnScrollListener mOnScrollListener;

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mList = new ListView(context);
        // The list scrolls and lays out; each time it reports its first row, the header follows.
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The header is updated before the caller's listener runs, so that listener
                // already sees the new sticky state.
                updateHeader(firstVisibleItem);
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        // FrameLayout draws children in the order they were added, so the list goes first and the
        // sticky header, which updateHeader adds later, draws over it.
        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        // The old adapter is unregistered first, so its later changes no longer clear the header
        // or reach the list.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        clearHeader();
        if (adapter == null) {
            mWrapper = null;
            mList.setAdapter(null);
            return;
        }
        // The SectionIndexer variant is used only for adapters that implement it, which keeps its
        // casts valid and lets the fast scroller see the sections.
        mWrapper = adapter instanceof SectionIndexer
                ? new SectionIndexerWrapperAdapter(adapter) : new WrapperAdapter(adapter);
        adapter.registerDataSetObserver(mDataSetObserver);
        mList.setAdapter(mWrapper);
    }

    public StickyListHeadersAdapter getAdapter() {
        return mAdapter;
    }

    public void setAreHeadersSticky(boolean areHeadersSticky) {
        mAreHeadersSticky = areHeadersSticky;
        if (areHeadersSticky) {
            updateHeader(mList.getFirstVisiblePosition());
        } else {
            clearHeader();
            // Integer.MIN_VALUE is below every row top, so no row header is hidden.
            updateRowHeaderVisibilities(Integer.MIN_VALUE);
        }
    }

    /** When false, the list is not drawn under the sticky header but clipped below it. */
    public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
        mDrawingListUnderStickyHeader = drawingListUnderStickyHeader;
        invalidate();
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mOnHeaderClickListener = listener;
        updateStickyHeaderClick();
        // The rows rebind, so their headers take the new listener or drop the old one.
        if (mWrapper != null) {
            mWrapper.notifyDataSetChanged();
        }
    }

    public void setOnStickyHeaderChangedListener(OnStickyHeaderChangedListener listener) {
        mOnStickyHeaderChangedListener = listener;
    }

    public void setOnStickyHeaderOffsetChangedListener(OnStickyHeaderOffsetChangedListener listener) {
        mOnStickyHeaderOffsetChangedListener = listener;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mList.setOnItemClickListener(listener);
    }

    /** Touches go to the wrapped list, so the listener sees the list's touches. */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        mList.setOnTouchListener(listener);
    }

    public void setDivider(Drawable divider) {
        mList.setDivider(divider);
    }

    public void setFastScrollEnabled(boolean enabled) {
        mList.setFastScrollEnabled(enabled);
    }

    public void setFastScrollAlwaysVisible(boolean alwaysVisible) {
        mList.setFastScrollAlwaysVisible(alwaysVisible);
    }

    public void setChoiceMode(int choiceMode) {
        mList.setChoiceMode(choiceMode);
    }

    public void setMultiChoiceModeListener(AbsListView.MultiChoiceModeListener listener) {
        mList.setMultiChoiceModeListener(listener);
    }

    public int getCheckedItemCount() {
        return mList.getCheckedItemCount();
    }

    public int getCheckedItemPosition() {
        return mList.getCheckedItemPosition();
    }

    public int getCount() {
        return mList.getCount();
    }

    public void setEmptyView(View emptyView) {
        mList.setEmptyView(emptyView);
    }

    public View getEmptyView() {
        return mList.getEmptyView();
    }

    /**
     * Scrolls so the row at position is at the top. A row inside a section goes just below the
     * sticky header, so the header does not cover it.
     */
    public void setSelection(int position) {
        int offset = 0;
        // Example: with a header height of 48 and position 5 in the same section as row 4, this
        // calls setSelectionFromTop(5, 48) and row 5 starts just below the sticky header. A
        // section start, including row 0, carries its own header and goes to 0. The count bound
        // keeps isSectionStart in range.
        if (mAreHeadersSticky && mHeader != null && mAdapter != null
                && position > 0 && position < mAdapter.getCount() && !isSectionStart(position)) {
            offset = mHeader.getMeasuredHeight();
        }
        mList.setSelectionFromTop(position, offset);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child == mList && !mDrawingListUnderStickyHeader && mHeader != null
                && mHeader.getVisibility() == VISIBLE) {
            // The clip follows the header as it is pushed: a bottom of 48 with a translation of
            // -20 clips the list from 28 down.
            int clipTop = mHeader.getBottom() + (int) mHeader.getTranslationY();
            canvas.save();
            canvas.clipRect(0, clipTop, getWidth(), getHeight());
            boolean more = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
            return more;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    private boolean isSectionStart(int position) {
        // Needs a set adapter and 0 <= position < getCount(); row 0 always starts a section.
        return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
    }

    private void clearHeader() {
        // A null id makes the next updateHeader treat the section as changed. The view stays a
        // child and is only hidden, so it can be reused.
        mHeaderId = null;
        mHeaderOffset = 0;
        if (mHeader != null) {
            mHeader.setVisibility(GONE);
        }
    }

    /** Shows the header of first's section at the top, pushed up by the next section's header. */
    private void updateHeader(int first) {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // With stickiness off, no rows, or a first row outside the data, there is no sticky header
        // and every row header shows.
        if (!mAreHeadersSticky || count == 0 || first < 0 || first >= count) {
            clearHeader();
            updateRowHeaderVisibilities(Integer.MIN_VALUE);
            return;
        }
        long headerId = mAdapter.getHeaderId(first);
        // mHeaderId != headerId unboxes the Long, so the ids are compared by value.
        boolean changed = mHeaderId == null || mHeaderId != headerId;
        if (changed) {
            mHeaderPosition = first;
            // The current header is offered as convertView; the adapter may return it or a new
            // view.
            View header = mAdapter.getHeaderView(first, mHeader, this);
            if (header != mHeader) {
                if (mHeader != null) {
                    removeView(mHeader);
                }
                // A view can have only one parent, so a view returned from elsewhere, such as a
                // row's wrapper, is detached first.
                ViewParent parent = header.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(header);
                }
                ViewGroup.LayoutParams old = header.getLayoutParams();
                // An explicit header height is kept, and otherwise the header wraps its content;
                // its width always fills this layout.
                int height = old != null && old.height >= 0 ? old.height : LayoutParams.WRAP_CONTENT;
                addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.TOP));
                mHeader = header;
            }
            mHeader.setVisibility(VISIBLE);
            mHeaderId = headerId;
            updateStickyHeaderClick();
            // Measuring here makes headerHeight below valid within this same call.
            measureHeader();
            if (mOnStickyHeaderChangedListener != null) {
                mOnStickyHeaderChangedListener.onStickyHeaderChanged(this, mHeader, first, headerId);
            }
        }

        int headerHeight = mHeader.getMeasuredHeight();
        int offset = 0;
        // The loop scans the visible rows after the first, where child i is row first + i, and
        // stops at the next section start. Example: a header height of 48 and that row's top at 30
        // give an offset of -18, so the sticky header spans -18 to 30 and meets the next header. A
        // top of 48 or more leaves the offset at 0.
        for (int i = 1; i < mList.getChildCount() && first + i < count; i++) {
            if (isSectionStart(first + i)) {
                int top = mList.getChildAt(i).getTop();
                if (top < headerHeight) {
                    offset = top - headerHeight;
                }
                break;
            }
        }
        // Translation, the listener call and the redraw happen only when the section or the offset
        // has changed.
        if (changed || offset != mHeaderOffset) {
            mHeaderOffset = offset;
            mHeader.setTranslationY(offset);
            if (mOnStickyHeaderOffsetChangedListener != null) {
                mOnStickyHeaderOffsetChangedListener.onStickyHeaderOffsetChanged(this, mHeader, offset);
            }
            invalidate();
        }
        // In the example above, the bottom passed is 48 + (-18) = 30, the same edge the list is
        // clipped at.
        updateRowHeaderVisibilities(headerHeight + offset);
    }

    /**
     * A row's own header that starts above stickyBottom lies under the sticky header, which shows
     * the same section, so it is hidden; the others show.
     */
    private void updateRowHeaderVisibilities(int stickyBottom) {
        for (int i = 0; i < mList.getChildCount(); i++) {
            View child = mList.getChildAt(i);
            if (child instanceof WrapperView) {
                View rowHeader = ((WrapperView) child).mHeader;
                // A GONE header marks a row that does not start a section, and it stays GONE.
                // INVISIBLE keeps the row's height, so hiding a header does not move the list.
                if (rowHeader != null && rowHeader.getVisibility() != GONE) {
                    rowHeader.setVisibility(child.getTop() < stickyBottom ? INVISIBLE : VISIBLE);
                }
            }
        }
    }

    /** Measures and places a new header at once; the list may be in its own layout pass. */
    private void measureHeader() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before the first layout the width is 0; the header is then measured in this layout's own
        // pass.
        if (width <= 0) {
            return;
        }
        // These layout params are the ones set in updateHeader's addView, so they are not null
        // here.
        int height = mHeader.getLayoutParams().height;
        int heightSpec = height >= 0
                ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        // The header is placed at the padded top, and afterwards only its translation moves it.
        mHeader.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + mHeader.getMeasuredWidth(),
                getPaddingTop() + mHeader.getMeasuredHeight());
    }

    private void updateStickyHeaderClick() {
        if (mHeader == null) {
            return;
        }
        // Without a listener the header is made unclickable, so touches on it are not taken by the
        // header.
        if (mOnHeaderClickListener == null) {
            mHeader.setOnClickListener(null);
            mHeader.setClickable(false);
            return;
        }
        // The listener reads mHeaderPosition and mHeaderId at click time, so it stays correct
        // after the section changes without being set again.
        mHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnHeaderClickListener != null && mHeaderId != null) {
                    mOnHeaderClickListener.onHeaderClick(StickyListHeadersListView.this, v,
                            mHeaderPosition, mHeaderId, true);
                }
            }
        });
    }

    /** Gives the list one row per adapter row: the adapter's row, under its header if it starts a section. */
    private class WrapperAdapter extends BaseAdapter {
        /**
         * Counts, ids, view types and enabled state all come from the delegate, so list positions
         * equal adapter positions.
         */
        final StickyListHeadersAdapter mDelegate;

        WrapperAdapter(StickyListHeadersAdapter delegate) {
            mDelegate = delegate;
        }

        @Override
        public int getCount() {
            return mDelegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mDelegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mDelegate.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mDelegate.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mDelegate.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mDelegate.getViewTypeCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mDelegate.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mDelegate.isEnabled(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The view types come from the delegate, so the list hands back only wrappers of the
            // same type, and wrapper.mItem fits as the delegate's convertView.
            WrapperView wrapper = convertView instanceof WrapperView
                    ? (WrapperView) convertView : new WrapperView(getContext());
            // The row first: some adapters set up state in getView that their headers read.
            View item = mDelegate.getView(position, wrapper.mItem, parent);
            View header = null;
            if (isSectionStart(position)) {
                // Only section starts get a header, with the wrapper passed as its parent.
                header = mDelegate.getHeaderView(position, wrapper.mHeader, wrapper);
                if (mOnHeaderClickListener != null) {
                    // The listener captures position, so a click reports this row and its header
                    // id, with currentlySticky set to false.
                    header.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnHeaderClickListener != null) {
                                mOnHeaderClickListener.onHeaderClick(StickyListHeadersListView.this, v,
                                        position, mDelegate.getHeaderId(position), false);
                            }
                        }
                    });
                } else {
                    header.setOnClickListener(null);
                    header.setClickable(false);
                }
            }
            // A null header hides any header that the reused wrapper still holds.
            wrapper.update(item, header);
            return wrapper;
        }
    }

    /** The same, keeping the adapter's sections for the fast scroller. */
    private class SectionIndexerWrapperAdapter extends WrapperAdapter implements SectionIndexer {

        SectionIndexerWrapperAdapter(StickyListHeadersAdapter delegate) {
            super(delegate);
        }

        @Override
        public Object[] getSections() {
            // The cast holds because this wrapper is created only for SectionIndexer adapters.
            return ((SectionIndexer) mDelegate).getSections();
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            return ((SectionIndexer) mDelegate).getPositionForSection(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {
            return ((SectionIndexer) mDelegate).getSectionForPosition(position);
        }
    }

    /** One list row: an optional header view above the adapter's row view. */
    private static class WrapperView extends LinearLayout {
        View mItem;
        View mHeader;

        WrapperView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        void update(View item, View header) {
            // A view is swapped only when the delegate returned a new one; a reused view stays in
            // place.
            if (item != mItem) {
                if (mItem != null) {
                    removeView(mItem);
                }
                detach(item);
                addView(item);
                mItem = item;
            }
            if (header != null) {
                if (header != mHeader) {
                    if (mHeader != null) {
                        removeView(mHeader);
                    }
                    detach(header);
                    // Index 0 places the header above the row.
                    addView(header, 0);
                    mHeader = header;
                }
                // The header is reset to VISIBLE because updateRowHeaderVisibilities may have left
                // it INVISIBLE while it was under the sticky header.
                header.setVisibility(VISIBLE);
            } else if (mHeader != null) {
                // The header is kept, only set to GONE, so it can be reused if this wrapper later
                // shows a section start.
                mHeader.setVisibility(GONE);
            }
        }

        private static void detach(View view) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }

        /** A checked row shows as activated; its header does not. */
        @Override
        public void dispatchSetActivated(boolean activated) {
            // There is no super call: setActivated still marks the wrapper itself, but the state
            // passes only to the row and not to the header.
            if (mItem != null) {
                mItem.setActivated(activated);
            }
        }
    }
}
