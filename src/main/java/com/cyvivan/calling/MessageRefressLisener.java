/*
 * Callback contract for reporting a message status change by id, or a general status refresh.
 */
package com.cyvivan.calling;

public interface MessageRefressLisener {
    void onMessageRefress(String mMessageId, String mMessageStatus);
    void onMessageStatusRefress();
}
