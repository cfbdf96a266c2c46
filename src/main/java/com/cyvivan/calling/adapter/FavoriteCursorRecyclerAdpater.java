package com.cyvivan.calling.adapter;

import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A RecyclerView adapter over a cursor whose rows hold a SwipeLayout. Each bind moves the cursor
 * to the row first. mItemManger keeps at most one row swiped open, by position, so the open row
 * follows its position and not the recycled view.
 */
public abstract class FavoriteCursorRecyclerAdpater<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final SwipeItemManager mItemManger = new SwipeItemManager();

    private Cursor mCursor;

    public FavoriteCursorRecyclerAdpater(Cursor cursor) {
        mCursor = cursor;
    }

    /** Binds a row; the cursor is already at position. */
    public abstract void onBindViewHolderCursor(VH holder, int position, Cursor cursor);

    /** Id of the SwipeLayout inside the row at position. */
    public abstract int getSwipeLayoutResourceId(int position);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (mCursor == null || !mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        onBindViewHolderCursor(holder, position, mCursor);
    }

    @Override
    public int getItemCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    /**
     * Puts in a new cursor and returns the old one, unclosed (the loader that made it closes it).
     * Returns null when the same cursor is passed again.
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        mCursor = newCursor;
        notifyDataSetChanged();
        return oldCursor;
    }

    /** Tracks the bound swipe layouts and the one open position. */
    public class SwipeItemManager {

        private static final int INVALID_POSITION = -1;

        private int mOpenPosition = INVALID_POSITION;
        private final WeakHashMap<SwipeLayout, PositionListener> mListeners =
                new WeakHashMap<SwipeLayout, PositionListener>();
        private final Set<SwipeLayout> mShownLayouts =
                Collections.newSetFromMap(new WeakHashMap<SwipeLayout, Boolean>());

        /** Ties the row's SwipeLayout to position and opens or closes it as that position was. */
        public void bindView(View target, int position) {
            SwipeLayout swipeLayout = (SwipeLayout) target.findViewById(getSwipeLayoutResourceId(position));
            if (swipeLayout == null) {
                return;
            }
            PositionListener listener = mListeners.get(swipeLayout);
            if (listener == null) {
                listener = new PositionListener();
                swipeLayout.addSwipeListener(listener);
                mListeners.put(swipeLayout, listener);
            }
            listener.position = position;
            mShownLayouts.add(swipeLayout);
            if (position == mOpenPosition) {
                swipeLayout.open(false);
            } else {
                swipeLayout.close(false);
            }
        }

        public void closeAllItems() {
            mOpenPosition = INVALID_POSITION;
            for (SwipeLayout layout : mShownLayouts.toArray(new SwipeLayout[0])) {
                layout.close(true);
            }
        }

        public void removeShownLayouts(SwipeLayout layout) {
            mShownLayouts.remove(layout);
        }

        private class PositionListener implements SwipeLayout.SwipeListener {
            int position;

            @Override
            public void onStartOpen(SwipeLayout layout) {
                // Only one row stays open: opening this one closes the others.
                for (SwipeLayout other : mShownLayouts.toArray(new SwipeLayout[0])) {
                    if (other != layout) {
                        other.close(true);
                    }
                }
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                mOpenPosition = position;
            }

            @Override
            public void onStartClose(SwipeLayout layout) {
            }

            @Override
            public void onClose(SwipeLayout layout) {
                if (mOpenPosition == position) {
                    mOpenPosition = INVALID_POSITION;
                }
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
            }
        }
    }
}
