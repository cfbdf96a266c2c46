/*
 * Names the sent, received and draft message types, each tied to a fixed int code: 0, 1 and 3.
 */
package com.cyvivan.calling.database;

public enum MessageType {
    MESSAGE_TYPE_SENT(0), MESSAGE_TYPE_RECEIVED(1),MESSAGE_TYPE_DRAFT(3);

    private final int integer;

    MessageType(int integer) {
        this.integer = integer;
    }

    public int toInt() {
        return integer;
    }
}
