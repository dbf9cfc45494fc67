/*
 * Runs a pick-then-crop flow for one image. startRequestPicture opens an image picker, and the
 * host activity must forward its onActivityResult calls here. A successful pick starts a crop
 * activity from CropImageIntentBuilder that writes to mClipSavePath. The crop result reports that
 * path, or "error", through OnPicCropFinishCallBack. currentAct is set only by
 * startRequestPicture, so it must be called before the pick result arrives.
 */
package com.lanbetec.takepiclib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lanbetec.takepiclib.CropImageIntentBuilder;
import com.lanbetec.takepiclib.OnPicCropFinishCallBack;

import java.io.File;

/** 
 * 相册选择、裁剪
 */
public class CropPicManager {
	/** 选图请求 */
	public static int REQUEST_PICTURE = 10001;
	/** 裁剪请求 */
	public static int REQUEST_CROP_PICTURE = 10002;
	/** 错误返回 */
	public static int RESULT_ERROR = 2;

	/**
	 * May be null; the error branch for RESULT_ERROR calls it without a check.
	 */
	private OnPicCropFinishCallBack mCropFinishCallBack;
	/** 剪切后图片的保存地址 */
	private String mClipSavePath;
	private Activity currentAct;

	public CropPicManager(OnPicCropFinishCallBack callback, String clipSavePath) {
		super();
		this.mCropFinishCallBack = callback;
		this.mClipSavePath = clipSavePath;
	}

	public void startRequestPicture(Activity activity) {
		currentAct = activity;
		Intent intent = getPickImageIntent(activity);
		activity.startActivityForResult(intent, REQUEST_PICTURE);
	}

	/**
	 * Asks for any image MIME type against the external images collection; the context argument is
	 * not used.
	 */
	public Intent getPickImageIntent(Context context) {
		Intent chooserIntent = new Intent();
		chooserIntent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		chooserIntent.setAction(Intent.ACTION_GET_CONTENT);
		chooserIntent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return chooserIntent;
	}

	/**
	 * activity onActivityResult接口
	 */
	public void onActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {
		if (requestCode == REQUEST_PICTURE || requestCode == REQUEST_CROP_PICTURE) {
		    // Created on every pick or crop result, whatever the outcome.
		    File testDir = new File(Environment.getExternalStorageDirectory() + "/test/");
		    if (!testDir.exists()) {
		        testDir.mkdirs();
		    }
		    System.err.println("onActivityResult:"+requestCode+"  resultCode:"+resultCode);
			File clipFile = new File(mClipSavePath);
			try {
				// A pick result other than RESULT_OK reaches no branch and reports nothing.
				if (requestCode == REQUEST_PICTURE&&resultCode == Activity.RESULT_OK) {
					Uri uri = Uri.fromFile(clipFile);
					CropImageIntentBuilder cropImage = new CropImageIntentBuilder(
							600, 600, uri);
					cropImage.setOutlineColor(0xff03a9f4);
					// The picked image's URI becomes the crop source, and the clip file's URI the
					// output.
					cropImage.setSourceImage(resultIntent.getData());
					currentAct.startActivityForResult(cropImage.getIntent(currentAct),
							REQUEST_CROP_PICTURE);
				} else if (requestCode == REQUEST_CROP_PICTURE) {
					// RESULT_OK reports the save path and RESULT_ERROR reports "error"; any other
					// code, such as a user cancel, reports nothing.
					if (resultCode ==Activity.RESULT_OK) {
						if (mCropFinishCallBack != null)
							mCropFinishCallBack.onPicCropOver(mClipSavePath);
					} else if (resultCode == RESULT_ERROR)
					{
						mCropFinishCallBack.onPicCropOver("error");
					}
				}
			} catch (Exception e) {
				// Any exception, such as a null resultIntent or currentAct, is reported as
				// "error".
				if (mCropFinishCallBack != null) mCropFinishCallBack.onPicCropOver("error");
				System.err.println("cache\u05e1\ufffd\ufffd\u04bb\ufffd\ufffd\ufffd\ucce3 \ufffd\ufffdCropPicManager:"+e.toString());
			}
		}
	}

}
