/*
 * Hands the app's AssetManager to native code; DGMMainActivity.onCreate calls this once at
 * startup.
 */
package com.tencent.dressup;

import android.content.res.AssetManager;

public class NativeAssetLoader {
	
	/**
	 * 直接从底层读取ASSETS
	 */
	static native public void InitAssetManager(AssetManager am);
	
}
