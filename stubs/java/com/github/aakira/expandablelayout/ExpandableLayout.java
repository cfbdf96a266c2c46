/*
 * A small stand-in for com.github.aakira.expandablelayout.ExpandableLayout (the aakira
 * ExpandableLayout library is not served), with only the members this app calls.
 */
package com.github.aakira.expandablelayout;

public interface ExpandableLayout {

    /** Expands when collapsed and collapses when expanded, animated. */
    void toggle();

    void expand();

    void collapse();
}
