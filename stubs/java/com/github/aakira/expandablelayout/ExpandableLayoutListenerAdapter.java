/*
 * A small stand-in for com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter (the
 * aakira ExpandableLayout library is not served), with only the members this app calls: every
 * callback does nothing, so a caller overrides only the ones it needs.
 */
package com.github.aakira.expandablelayout;

public abstract class ExpandableLayoutListenerAdapter implements ExpandableLayoutListener {

    @Override
    public void onAnimationStart() {
    }

    @Override
    public void onAnimationEnd() {
    }

    @Override
    public void onPreOpen() {
    }

    @Override
    public void onPreClose() {
    }

    @Override
    public void onOpened() {
    }

    @Override
    public void onClosed() {
    }
}
