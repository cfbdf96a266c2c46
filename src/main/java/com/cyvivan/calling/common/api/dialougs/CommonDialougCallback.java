/*
 * Reports which custom-dialog button was pressed, before the dialog closes.
 */
package com.cyvivan.calling.common.api.dialougs;

public interface CommonDialougCallback {
    void positiveOnClick();
    void negativeOnClick();
}
