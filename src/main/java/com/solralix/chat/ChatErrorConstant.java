/*
 * Names the two kinds of chat failure: an error and an exception.
 */
package com.solralix.chat;

public enum ChatErrorConstant {
    MESSAGE_ERROR,
    MESSAGE_EXCEPTION
}
