package com.tencent.vmp;

/**
 * The game's scenes the vendor SDKs are told of.
 */
public enum GScene {
    GAME_LAUNCH_BEGIN, GAME_LAUNCH_END, GAME_SCENECHANGE_BEGIN, GAME_SCENECHANGE_END, GAME_PLAYING
}
