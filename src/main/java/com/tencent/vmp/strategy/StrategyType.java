package com.tencent.vmp.strategy;

/**
 * The kind of FPS strategy the cloud gives a game.
 */
public enum StrategyType {
    NONE, FPS, FPS2
}
