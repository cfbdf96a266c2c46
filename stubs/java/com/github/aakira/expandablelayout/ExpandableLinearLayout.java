/*
 * A small stand-in for com.github.aakira.expandablelayout.ExpandableLinearLayout (the aakira
 * ExpandableLayout library is not served), with only the members this app calls. A vertical
 * LinearLayout that opens and closes by animating its height between 0 and the height of its
 * content; collapsed, it is GONE. It starts collapsed.
 */
package com.github.aakira.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

/**
 * Expands by measuring its content at the parent's width, then animating the height from 0 to that
 * size, and collapses by animating back to 0 and going GONE. The isAnimating flag makes a call
 * during an animation do nothing. The library's ael_ attributes, such as duration, interpolator
 * and expanded, are not read here.
 */
public class ExpandableLinearLayout extends LinearLayout implements ExpandableLayout {

    private static final int DURATION = 300;

    private TimeInterpolator interpolator = new LinearInterpolator();
    private ExpandableLayoutListener listener;
    private boolean isExpanded;
    private boolean isAnimating;
    private boolean inRecyclerView;

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Always vertical, while the library's ExpandableLinearLayout follows a horizontal
        // orientation and then animates width instead of height.
        setOrientation(VERTICAL);
        setVisibility(GONE);
    }

    /**
     * Inside a RecyclerView a row is rebound with other content, so the open height is measured
     * again on every expand. This layout always measures afresh, so the flag is only kept.
     */
    public void setInRecyclerView(boolean inRecyclerView) {
        this.inRecyclerView = inRecyclerView;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setListener(ExpandableLayoutListener listener) {
        this.listener = listener;
    }

    /** Opens or closes at once, without animation or listener calls. */
    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(lp);
        }
        setVisibility(expanded ? VISIBLE : GONE);
    }

    /** The current height in pixels: 0 when closed. */
    public int getCurrentPosition() {
        return getVisibility() == GONE ? 0 : getHeight();
    }

    @Override
    public void toggle() {
        if (isExpanded) {
            collapse();
        } else {
            expand();
        }
    }

    @Override
    public void expand() {
        if (isAnimating || isExpanded) {
            return;
        }
        isExpanded = true;
        if (listener != null) {
            listener.onPreOpen();
        }
        int parentWidth = getParent() instanceof View ? ((View) getParent()).getWidth() : 0;
        int widthSpec = parentWidth > 0
                ? MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int target = getMeasuredHeight();
        setHeight(0);
        setVisibility(VISIBLE);
        animateHeight(0, target, true);
    }

    @Override
    public void collapse() {
        if (isAnimating || !isExpanded) {
            return;
        }
        isExpanded = false;
        if (listener != null) {
            listener.onPreClose();
        }
        animateHeight(getHeight(), 0, false);
    }

    private void animateHeight(int from, int to, final boolean opening) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                if (!opening) {
                    setVisibility(GONE);
                }
                if (listener != null) {
                    listener.onAnimationEnd();
                    if (opening) {
                        listener.onOpened();
                    } else {
                        listener.onClosed();
                    }
                }
            }
        });
        isAnimating = true;
        animator.start();
    }

    private void setHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            lp.height = height;
        }
        setLayoutParams(lp);
    }
}
