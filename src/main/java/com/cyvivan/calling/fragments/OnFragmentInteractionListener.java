/*
 * Callback contract passing a single text value from a fragment.
 */
package com.cyvivan.calling.fragments;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(String text);
}
