package com.fenvitix;

/**
 * Widths measured on screen, in pixels: the main frame and the chat window (0 until measured).
 */
public class ChatConfig {
    public static int frameLayoutWidth;
    public static int chatWindowWidth;
}
