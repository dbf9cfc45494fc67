/* Stand-in for vivo's game SDK (a device's vendor SDK, not rebuilt): what the system tells the game. */
package com.vivo.vivogamesdk;

public interface GameEngineCallBack {
    void changeFpsRate(int fpsRate);

    void changeMuteEnabled(boolean enable);

    void changeSpecialEffects(int level);

    void notifySystemTemperature(int level);
}
