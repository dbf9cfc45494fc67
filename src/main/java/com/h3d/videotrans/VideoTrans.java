/*
 * Java wrapper over a native library that runs argument lists built like command lines (-i,
 * -vcodec, -s ...). The static ExecuteCommand adds a placeholder first argument and passes the
 * arguments, plus two four-int arrays, to ProxyToExecuteCommand. QueryFileInfo makes a query
 * request whose mExOutput values are read as length, width, height and rotation by QueryFileLength
 * and SetPresetSize. CompressVideo starts a thread that runs ReEncode at a size chosen from aspect
 * ratio and quality, then calls OnCompressEnd. mIsRunning, guarded by mSyn, allows one compression
 * per instance at a time and makes queries return -1 meanwhile.
 */
package com.h3d.videotrans;

import android.util.Log;

import java.io.File;

public class VideoTrans 
{

	static 
	{
		System.loadLibrary("VideoTransLibProxy");
	}
	
	/**
	 * mIsRunning is cleared before OnCompressEnd, so the callback can already query or start
	 * another compression on this instance.
	 */
	protected class CompressRunnable implements Runnable 
	{
		@Override
		public void run() 
		{
			long tBefore = System.currentTimeMillis();
			ReEncode(mConfig);
			long tAfter = System.currentTimeMillis();
			Log.i(TAG, "trans cost: " + (tAfter - tBefore) + "(ms)");

			Log.i(TAG, "result " + mResult + " error code " + mError);
			
			synchronized(mSyn)
			{
				mIsRunning = false;
			}
			OnCompressEnd();
		}
	};
	/**
	 * 自定义参数！
	 * 压缩结果状态，外部可用获取.只针对压缩有效
	 */
	public boolean mResult;
	/**
	 * 自定义参数！
	 * 如果 mResult 为false 则表示压缩失败。错误原因可由此返回值获取。
	 */
	public int mError;
	/**
	 * 自定义参数！
	 * 获取视频的总时长或者当前压缩输出的时长。单位 ms
	 */
	public int mLength;
	/**
	 * 自定义参数！
	 * 成功压缩后输出图像的宽
	 */
	public int mCompressWidth;
	/**
	 * 自定义参数！
	 * 成功压缩后输出图像的高
	 */
	public int mCompressHeight;
	/**
	 * 自定义参数！
	 * 视频旋转角度
	 */
	public int mRotate;
	// on-going lock
	protected boolean mIsRunning;
	/**
	 * Lock object guarding mIsRunning.
	 */
	protected Object mSyn;
	// run param
	protected VideoTransConfig mConfig;
	// transcode param
	protected int mWidth;
	/**
	 * Output size passed as -s; it starts at 960x540 and is replaced by SetPresetSize before each
	 * encode.
	 */
	protected int mHeight;
	
	private static String TAG = "VideoTrans";
	// constant
	protected final int NO_ERROR = 0; // 没有错误
	/**
	 * Values stored in mError; 100 is used when the native call returns -2.
	 */
	protected final int Exceed_Maximum_Length = 100;
	protected final int Compress_Failed = 101;
	protected final int Default_Error = -1;
	
	/**
	 * Four-int exchange buffers for the native call: mExInput[0] selects the request and
	 * mExInput[1] carries the max length, while the native side fills mExOutput.
	 */
	protected int[] mExInput = null;
	protected int[] mExOutput = null;
	
	public VideoTrans() 
	{
		// initci param
		mResult = false;
		mError = NO_ERROR;
		mLength = 0;

		mCompressWidth = 960;
		mCompressHeight = 540;
		mRotate = 0;
		
		mIsRunning = false;
		mConfig = null;
		
		mSyn = new Object();
		
		mWidth = 960;
		mHeight = 540;
		
		mExInput = new int[4];
		mExOutput = new int[4];
		
		mExInput[0] = 0;
		mExInput[1] = 0;
	}
	
	
	/************************外部公有函数******************************/
    /*
	 * 对外开放：压缩接口，在后台线程中执行
	 * config 压缩配置
	 * 结果获取：由mResult和mError和mLength可以获取结果信息和时长信息
	 * 返回值：0 表示已开始压缩，-1 表示已有压缩正在进行
	 */
	public int CompressVideo(VideoTransConfig config)
	{
		synchronized(mSyn)
		{
			// The check and the set happen under one lock, so of two concurrent calls only one
			// starts and the other gets -1.
			if(mIsRunning) return -1;
			mIsRunning = true;
		}
		
		// mConfig is assigned before the thread starts, so the runnable reads this config.
		mConfig = config;
		Thread thread = new Thread(new CompressRunnable());
		thread.start();
		
		return 0;
	}
	/*
         * 支持查询给定文件的总时长，返回毫秒值
         * 返回值：文件时长，毫秒值
         * */
    public int QueryFileLength(String srcPath)
    {
    	synchronized(mSyn)
		{
			if(mIsRunning) return -1;
		}
    	
    	// QueryFileInfo overwrites mExOutput, and index 0 is returned as the length in
    	// milliseconds.
    	int result = QueryFileInfo(srcPath);
    	if(result < 0)
    	{
    		return -1;
    	}
    	
    	return mExOutput[0];
    }
    /*******************************可自定义实现区域**********************/
    protected void OnCompressEnd()
    {
    	AlbumPlugin.CompressEnd(this);
    }

    /************************外部保护函数******************************/
    protected int ReEncode(VideoTransConfig config)
	{
    	// default result
    	mResult =false;
    	mError = -1;
    	// check work environment
		if(config.mSourcePath == null || config.mTargetPath == null)
		{
			Log.e(TAG, "path is null");
			return -1;
		}
		
		if(IsFileExist(config.mSourcePath) == false)
		{
			Log.e(TAG, "src file not exist");
			return -1;
		}
		
		// Any existing file at the target path is removed before encoding.
		DeleteOnExist(config.mTargetPath);

		// The query fills mExOutput with the source size and rotation that SetPresetSize reads
		// next; it also overwrites mExInput, which is set again below.
		if(0 > QueryFileInfo(config.mSourcePath)) return -1;
		SetPresetSize();
		
		String[] para = {"-i", config.mSourcePath,
				"-vcodec", "libx264",
				"-sws_flags", "bilinear",
				"-preset", "veryfast",
				"-s", String.format("%d*%d", mWidth, mHeight),
				config.mTargetPath};
		
		mExInput[0] = 0; // 0:request transcode
		mExInput[1] = config.mMaxLength;
		int result = ExecuteCommand(para, mExInput, mExOutput);
		
		// Success is assumed first and undone for a negative native result: -2 maps to error 100,
		// and any other negative value to 101.
		mResult = true;
		mError = NO_ERROR;
		mLength = mExOutput[0];
		mCompressWidth = mWidth;
		mCompressHeight = mHeight;
		mRotate = 0;
		if(result < 0) 
		{
			mLength = -1;
			mResult = false;
			
			if(-2 == result)
			{
				mError = Exceed_Maximum_Length;
			}
			else
			{
				mError = Compress_Failed;
			}
		}

		return result;
	}
	protected void SetPresetSize()
	{
		int width = mExOutput[1];
		int height = mExOutput[2];
		// A value of -90 or -270 in mExOutput[3] becomes 90 or 270 here, and width and height are
		// then swapped.
		int alpha = -mExOutput[3];

		alpha %= 360;
		if(alpha == 90 || alpha == 270)
		{ // change angle
			width = mExOutput[2];
			height = mExOutput[1];
		}
		
		// Landscape example: 1440x1080 satisfies 1440*3 == 1080*4 and gets 4:3 sizes, while
		// 1920x1080 or any other inexact ratio gets 16:9. Equal sides take the portrait branch.
		if(width > height)
		{
			if(width * 3 == height * 4)
			{
				SetSize4_3(mConfig.mQuality, false);
			}
			else
			{
				SetSize16_9(mConfig.mQuality, false);
			}
		}
		else
		{
			// The portrait 4:3 test is width*4 == height*3, e.g. 1080x1440.
			if(width * 4 == height * 3)
			{
				SetSize4_3(mConfig.mQuality, true);
			}
			else
			{
				SetSize16_9(mConfig.mQuality, true);
			}
		}
	}
	/**
	 * Low gives 480x270, medium 640x360 and any other quality 960x540; vertical swaps them, so low
	 * portrait gives 270x480.
	 */
	protected void SetSize16_9(VideoTransConfig.CompressQuality quality, boolean vertical)
	{
		if(quality == VideoTransConfig.CompressQuality.Quality_low)
		{
			mWidth = 480;
			mHeight = 270;
		}
		else if(quality == VideoTransConfig.CompressQuality.Quality_medium)
		{
			mWidth = 640;
			mHeight = 360;
		}
		else
		{// default 
			mWidth = 960;
			mHeight = 540;
		}
		
		if(vertical) 
		{
			int temp = mWidth;
			mWidth = mHeight;
			mHeight = temp;
		}
	}
	/**
	 * Low gives 320x240, medium 640x480 and any other quality 800x600; vertical swaps them, so
	 * medium portrait gives 480x640.
	 */
	protected void SetSize4_3(VideoTransConfig.CompressQuality quality, boolean vertical)
	{
		if(quality == VideoTransConfig.CompressQuality.Quality_low)
		{
			mWidth = 320;
			mHeight = 240;
		}
		else if(quality == VideoTransConfig.CompressQuality.Quality_medium)
		{
			mWidth = 640;
			mHeight = 480;
		}
		else
		{// default
			mWidth = 800;
			mHeight = 600;
		}
		
		if(vertical)
		{
			int temp = mWidth;
			mWidth = mHeight;
			mHeight = temp;
		}
	}
	
	protected int QueryFileInfo(String srcPath)
	{
		File src =new File(srcPath);
		if(!src.exists())
		{
			return -1;
		}
		// The query command names temp_output.mp4 in the source folder with a fixed 640*480 size;
		// the fresh config only supplies mMaxLength, which is 0.
		String tempPath = src.getParent() + File.separator + "temp_output" + ".mp4";

		VideoTransConfig config = new VideoTransConfig();
        int width = 640;
        int height = 480;
		
		String[] para = {"-i", srcPath,
				"-s", String.format("%d*%d", width, height),
				tempPath
		};
		
		mExInput[0] = -1; // -1: request query info
		mExInput[1] = config.mMaxLength;
		int result = ExecuteCommand(para, mExInput, mExOutput);
		
		return result;
	}
	
	
	protected static native int LoadLib();
	protected static native int ProxyToExecuteCommand(String[] argc, int[] exInput, int[] exOutput);
	protected static native int UnLoadLib();
	
	
	// 执行命令，返回错误码
	public int ExecuteCommand(String cmdline)
	{
		// Splits on each single space and uses this instance's exchange arrays.
		if(cmdline == null) 
		{
			Log.e(TAG, "cmdline is null");
			return -1;
		}

		Log.e(TAG, "cmdline: " + cmdline);
		String[] filters = cmdline.split(" ");

		return ExecuteCommand(filters, mExInput, mExOutput);
	}


	public static int ExecuteCommand(String[] argc, int[] exInput, int[] exOutput)
	{
		if(argc == null || argc.length < 0)
		{
			return -1;
		}

		// The native side gets a placeholder in slot 0: {"-i","a.mp4"} is passed as
		// {"reserved","-i","a.mp4"}.
		String[] argv = new String[argc.length + 1];
		argv[0] = "reserved";
		for(int i = 0; i < argc.length; ++i)
		{
			argv[i + 1] = argc[i];
		}

		int result = ProxyToExecuteCommand(argv, exInput, exOutput);
		Log.e("videotrans", "Check ProxyToExecuteCommand res: " + result);
		
		return result;
	}

	public int InitLib()
	{
		return LoadLib();
	}

	public int ReleaseLib()
	{
		return UnLoadLib();
	}

	public static boolean IsFileExist(String path)
	{
		if(path == null) return false;
		
		File file = new File(path);
		return file.exists();
	}
	public static void DeleteOnExist(String path)
	{
		if(path == null) return;
		
		File file = new File(path);
		if(file.exists()) file.delete();
	}
}
