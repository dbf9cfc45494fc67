/*
 * Chooses a strategy subclass from the game package name, returning null for any name it does not
 * match.
 */
package com.tencent.vmp.strategy;

public class StrategyFactory {
    private static final String TAG = StrategyFactory.class.getSimpleName();
    private String packageName;
    private String gamePackageName;

    public StrategyFactory(String packageName, String gamePackageName) {
        this.packageName = packageName;
        this.gamePackageName = gamePackageName;
    }

    private StrategyBase createStrategy() {
        // The hash switch narrows the choice and equals confirms it, so a different name with the
        // same hash still falls through to null.
        switch (this.gamePackageName.hashCode()) {
            case -1950586985:
                if (this.gamePackageName.equals("com.tencent.tmgp.NBA")) {
                    // packageName becomes the strategy's type, so its checks act only when that
                    // value is "FPS" or "FPS2".
                    return new NbaStrategy(this.packageName);
                }
                break;
            case -188220950:
                if (this.gamePackageName.equals("com.tencent.tmgp.nssGame")) {
                    return new NssGameStrategy(this.packageName);
                }
                break;
        }
        return null;
    }

    public StrategyBase getStrategy() {
        return createStrategy();
    }
}
