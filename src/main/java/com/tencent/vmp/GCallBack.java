package com.tencent.vmp;

/**
 * The game's side: told the picture quality to use (a GPicQuality name).
 */
public interface GCallBack {
    void changeSpecialEffects(String quality);
}
