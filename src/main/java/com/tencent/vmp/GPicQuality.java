package com.tencent.vmp;

/**
 * The picture qualities the adjuster asks the game for.
 */
public enum GPicQuality {
    DEFAULT, HIGH, MIDDLE, LOW
}
