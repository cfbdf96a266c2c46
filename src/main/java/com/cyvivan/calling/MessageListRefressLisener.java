/*
 * Callback contract for telling a listener that a message list needs refreshing.
 */
package com.cyvivan.calling;

public interface MessageListRefressLisener {
    void onMessagelistRefress();
}
