/*
 * A small stand-in for com.github.aakira.expandablelayout.ExpandableLayoutListener (the aakira
 * ExpandableLayout library is not served), with only the members this app calls.
 */
package com.github.aakira.expandablelayout;

public interface ExpandableLayoutListener {

    void onAnimationStart();

    void onAnimationEnd();

    /** Called before the layout starts to open. */
    void onPreOpen();

    /** Called before the layout starts to close. */
    void onPreClose();

    void onOpened();

    void onClosed();
}
