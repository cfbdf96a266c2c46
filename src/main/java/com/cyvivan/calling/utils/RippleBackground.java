/*
 * Builds RIPPLE_COUNT circle views once, in the constructor, each driven by three endlessly
 * repeating animators (scale X, scale Y, fade) whose start delays are staggered. All the animators
 * share one AnimatorSet. mAnimationRunning guards start and stop, so repeated calls in the same
 * direction do nothing.
 */
package com.cyvivan.calling.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * A RelativeLayout with rings that grow out of its centre and fade, behind its own children,
 * while the ripple animation runs (for example around the avatar of a ringing call).
 */
public class RippleBackground extends RelativeLayout {

    private static final int RIPPLE_COUNT = 4;
    private static final int DURATION_MS = 3000;
    private static final float SCALE = 6.0f;

    private final ArrayList<View> mRippleViews = new ArrayList<View>();
    private final AnimatorSet mAnimatorSet = new AnimatorSet();
    private boolean mAnimationRunning;

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Each ring starts 64 dp across: at density 2 that is 128 px. At SCALE 6 it grows to 384
        // dp.
        int size = (int) (2 * 32 * density);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // White at alpha 90 of 255, so the rings stay translucent even before they fade.
        paint.setColor(Color.argb(90, 255, 255, 255));

        ArrayList<Animator> animators = new ArrayList<Animator>();
        // With 3000 ms and 4 rings the delay is 750 ms. Rings start at 0, 750, 1500 and 2250 ms,
        // and each repeats every 3000 ms, so a new ring appears every 750 ms.
        int delay = DURATION_MS / RIPPLE_COUNT;
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            View ripple = new View(context) {
                @Override
                protected void onDraw(Canvas canvas) {
                    // The radius comes from the smaller side, so the circle fits the view, with
                    // its centre at (radius, radius).
                    float radius = Math.min(getWidth(), getHeight()) / 2f;
                    canvas.drawCircle(radius, radius, radius, paint);
                }
            };
            // The rings stay hidden until startRippleAnimation shows them.
            ripple.setVisibility(INVISIBLE);
            LayoutParams params = new LayoutParams(size, size);
            params.addRule(CENTER_IN_PARENT, TRUE);
            // Added first, so the layout's own children are drawn over the rings.
            addView(ripple, i, params);
            mRippleViews.add(ripple);

            animators.add(repeating(ObjectAnimator.ofFloat(ripple, "ScaleX", 1.0f, SCALE), i * delay));
            animators.add(repeating(ObjectAnimator.ofFloat(ripple, "ScaleY", 1.0f, SCALE), i * delay));
            animators.add(repeating(ObjectAnimator.ofFloat(ripple, "Alpha", 1.0f, 0f), i * delay));
        }
        mAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimatorSet.playTogether(animators);
    }

    private static ObjectAnimator repeating(ObjectAnimator animator, long startDelay) {
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // RESTART makes each cycle jump back to scale 1 and full alpha instead of shrinking back.
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setStartDelay(startDelay);
        animator.setDuration(DURATION_MS);
        return animator;
    }

    public void startRippleAnimation() {
        if (mAnimationRunning) {
            return;
        }
        for (View ripple : mRippleViews) {
            ripple.setVisibility(VISIBLE);
        }
        mAnimatorSet.start();
        mAnimationRunning = true;
    }

    public void stopRippleAnimation() {
        if (!mAnimationRunning) {
            return;
        }
        // The set is ended before the rings are hidden, and the flag is cleared only after both
        // steps, so a later start shows them again.
        mAnimatorSet.end();
        for (View ripple : mRippleViews) {
            ripple.setVisibility(INVISIBLE);
        }
        mAnimationRunning = false;
    }
}
