package com.fenvitix.api.push;

/**
 * A notification the game asks to show later, as the game's JSON.
 */
public class INTLLocalNotification {
    private final String json;

    public INTLLocalNotification(String json) {
        this.json = json;
    }

    public String toString() {
        return json;
    }
}
