/*
 * Callback pair asking an implementer to open or close a snackbar.
 */
package com.cyvivan.calling.common.api.listener;

public interface SnackbarListener {
    void openSnackbar();
    void closeSnackbar();
}
