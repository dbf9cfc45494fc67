/*
 * Settings for one VideoTrans compression. ReEncode refuses to run if either path is null,
 * SetPresetSize maps the quality to an output size, and mMaxLength goes to the native call in
 * mExInput[1]. PrintConfig logs all of them.
 */
package com.h3d.videotrans;

import android.util.Log;

public class VideoTransConfig 
{
	// video compress
	enum CompressQuality
	{
		Quality_low,
		Quality_medium,
		Quality_high
	}
	
	private static String TAG = "VideoTransConfig";
	// basic means
	public String mSourcePath = null;
	public String mTargetPath = null;
	// compress param(user can set)
	public CompressQuality mQuality = CompressQuality.Quality_low;
	/**
	 * The default 0 is also what QueryFileInfo sends, since it builds a fresh config.
	 */
	public int mMaxLength = 0;
	
	public void PrintConfig()
	{
		Log.i(TAG, "VideoTransConfig info: ");
		Log.i(TAG, String.format("CompressQualityn %s", mQuality));
		Log.i(TAG, String.format("mMaxLength %d", mMaxLength));
		if(mSourcePath == null)
		{
			Log.e(TAG, "src path not define");
		}
		else
		{
			Log.i(TAG, mSourcePath);
		}
		
		if(mTargetPath == null)
		{
			Log.e(TAG, "dst path not define");
		}
		else
		{
			Log.i(TAG, mTargetPath);
		}
	}
}
