package com.lanbetec.takepiclib;

/**
 * Told the path of the cropped picture, or "error".
 */
public interface OnPicCropFinishCallBack {
	void onPicCropOver(String path);
}
