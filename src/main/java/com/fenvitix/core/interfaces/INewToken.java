package com.fenvitix.core.interfaces;

/**
 * Told each new push token.
 */
public interface INewToken {
    void onNewToken(String token);
}
