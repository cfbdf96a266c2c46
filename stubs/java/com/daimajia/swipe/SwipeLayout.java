/*
 * A small stand-in for com.daimajia.swipe.SwipeLayout (the daimajia AndroidSwipeLayout library is
 * not served), with only the members this app calls, plus open/close for the app's item manager.
 * The last child is the surface; a child given to addDrag is revealed when the surface is dragged
 * sideways away from that edge (Left or Right). On release the layout settles open or closed, and
 * the listeners hear each step.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Slides the last child sideways with a ViewDragHelper between 0 and openLeft(), and places the
 * single drag view beside it or under it as showMode says. Release velocity, or else whether the
 * surface is past half the drag width, sets opened and the settle target; onLayout re-applies
 * opened while idle. dispatchSwipeEvent turns each move into onUpdate plus the start, open and
 * close calls, judged from surfaceLeft.
 */
public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        /** The drag view lies under the surface and is uncovered in place. */
        LayDown,
        /** The drag view sits beside the surface and is pulled in with it. */
        PullOut
    }

    /**
     * Only two edges here, while the library's SwipeLayout also offers Top and Bottom and can drag
     * the surface vertically toward them.
     */
    public enum DragEdge {
        Left,
        Right
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private enum Status {
        Open, Middle, Close
    }

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> swipeListeners = new ArrayList<SwipeListener>();
    private ShowMode showMode = ShowMode.PullOut;
    private DragEdge dragEdge;
    private View dragView;
    /** Left position of the surface: 0 closed, -width of the drag view open to the right edge. */
    private int surfaceLeft;
    private Status status = Status.Close;
    /** Where the surface rests when no drag moves it: open or closed. */
    private boolean opened;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return isEnabled() && dragView != null && child == getSurfaceView();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getDragDistance();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(minLeft(), Math.min(maxLeft(), left));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // The surface is pinned to the top padding, so no vertical drag ever happens in
                // this stub, unlike the library when a Top or Bottom drag view is set.
                return getPaddingTop();
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                surfaceLeft = left;
                placeDragView();
                dispatchSwipeEvent();
                invalidate();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners)) {
                    l.onHandRelease(SwipeLayout.this, xvel, yvel);
                }
                float minVel = dragHelper.getMinVelocity() * 2;
                // Opening moves the surface towards openLeft(): left for the Right edge.
                float towardsOpen = dragEdge == DragEdge.Right ? -xvel : xvel;
                boolean open;
                if (towardsOpen > minVel) {
                    open = true;
                } else if (towardsOpen < -minVel) {
                    open = false;
                } else {
                    open = Math.abs(surfaceLeft) > getDragDistance() / 2;
                }
                opened = open;
                dragHelper.settleCapturedViewAt(open ? openLeft() : 0, getPaddingTop());
                ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
            }
        });
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    /** Makes child the view revealed from edge. */
    public void addDrag(DragEdge edge, View child) {
        // Each call replaces the one stored edge and view, whereas the library's SwipeLayout keeps
        // a separate drag view for each edge added.
        dragEdge = edge;
        dragView = child;
        requestLayout();
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        swipeListeners.remove(listener);
    }

    /** The surface: the last child. */
    public View getSurfaceView() {
        if (getChildCount() == 0) {
            return null;
        }
        return getChildAt(getChildCount() - 1);
    }

    public void open(boolean smooth) {
        moveTo(true, smooth);
    }

    public void close(boolean smooth) {
        moveTo(false, smooth);
    }

    /** Before the first layout the drag width is unknown; onLayout then applies the state. */
    private void moveTo(boolean open, boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null || dragView == null) {
            return;
        }
        opened = open;
        int left = open ? openLeft() : 0;
        if (smooth && getWidth() > 0) {
            dragHelper.smoothSlideViewTo(surface, left, getPaddingTop());
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            dragHelper.abort();
            surfaceLeft = left;
            if (getWidth() > 0) {
                layoutChildren();
            }
            dispatchSwipeEvent();
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || dragView == null) {
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || dragView == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            surfaceLeft = opened ? openLeft() : 0;
        }
        layoutChildren();
        if (statusOf(surfaceLeft) != status) {
            dispatchSwipeEvent();
        }
    }

    private void layoutChildren() {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        int top = getPaddingTop();
        surface.layout(surfaceLeft, top, surfaceLeft + surface.getMeasuredWidth(),
                top + surface.getMeasuredHeight());
        placeDragView();
    }

    /** Puts the drag view beside the surface (PullOut) or under it at its edge (LayDown). */
    private void placeDragView() {
        if (dragView == null || dragView == getSurfaceView()) {
            return;
        }
        int width = getWidth();
        int dragWidth = dragView.getMeasuredWidth();
        int top = getPaddingTop();
        int dragLeft;
        if (showMode == ShowMode.PullOut) {
            dragLeft = dragEdge == DragEdge.Right ? surfaceLeft + width : surfaceLeft - dragWidth;
        } else {
            dragLeft = dragEdge == DragEdge.Right ? width - dragWidth : 0;
        }
        dragView.layout(dragLeft, top, dragLeft + dragWidth, top + dragView.getMeasuredHeight());
    }

    private int getDragDistance() {
        return dragView == null ? 0 : dragView.getMeasuredWidth();
    }

    private int openLeft() {
        return dragEdge == DragEdge.Right ? -getDragDistance() : getDragDistance();
    }

    private int minLeft() {
        return Math.min(0, openLeft());
    }

    private int maxLeft() {
        return Math.max(0, openLeft());
    }

    private Status statusOf(int left) {
        if (left == 0) {
            return Status.Close;
        } else if (Math.abs(left) >= getDragDistance()) {
            return Status.Open;
        }
        return Status.Middle;
    }

    private void dispatchSwipeEvent() {
        Status now = statusOf(surfaceLeft);
        Status before = status;
        status = now;
        List<SwipeListener> listeners = new ArrayList<SwipeListener>(swipeListeners);
        for (SwipeListener l : listeners) {
            l.onUpdate(this, surfaceLeft, 0);
        }
        if (now == before) {
            return;
        }
        for (SwipeListener l : listeners) {
            if (before == Status.Close) {
                l.onStartOpen(this);
            } else if (before == Status.Open) {
                l.onStartClose(this);
            }
            if (now == Status.Open) {
                l.onOpen(this);
            } else if (now == Status.Close) {
                l.onClose(this);
            }
        }
    }
}
