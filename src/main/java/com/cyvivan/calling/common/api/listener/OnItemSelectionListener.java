/*
 * Callback for a selection, delivering either the chosen text or its position.
 */
package com.cyvivan.calling.common.api.listener;

public interface OnItemSelectionListener {
    public void onSelectedValue(String message);

    public  void getSelectedPosition(int position);
}
