package com.fenvitix.api.push;

/**
 * How a notification reached the game.
 */
public enum INTLPushType {
    REMOTE_NOTIFICATION_FOREGROUND(1);

    private final int value;

    INTLPushType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
