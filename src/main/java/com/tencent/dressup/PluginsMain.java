/*
 * Static helpers called from Unity for device queries and control: music stream volume, external
 * storage size, permission checks, network type, memory figures, installed-app lookup and process
 * kill. Init must run first, because it captures the Unity activity as runContext and fetches the
 * AudioManager; the volume, permission, network and app lookup methods use these. The volume
 * methods share currentVolume, which Init, Silent and Set save and Recover restores. Storage and
 * memory values are returned in megabytes.
 */
package com.tencent.dressup;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.List;

public class PluginsMain
{
	/**
	 * Set once from the Unity activity; later Init calls keep the first context.
	 */
	private static Context runContext;
	// 1、Music
	// Media stream volume instance, use unity call to change music voice
	private static AudioManager mAudioManager;
	// Media stream volume int
	private static int currentVolume;

	public static void Init()
	{
		if (runContext == null)
		{
			runContext = UnityPlayer.currentActivity;
		}

		// Re-fetched on every Init call, and the volume is re-read, so the saved level becomes
		// whatever is current.
		mAudioManager = (AudioManager) runContext.getSystemService(Context.AUDIO_SERVICE);
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);     // 音量
	}

	/**
	 * Saves the level before muting so that Recover can restore it; two calls in a row save 0 and
	 * lose the earlier level.
	 */
	public static void MediaVolume_Silent()
	{
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);    // silent
		DgmLogWrapper( "current Music Volume: " + currentVolume);
	}

	public static void MediaVolume_Recover()
	{
		// Restores whichever level was saved last, whether by Init, Silent or Set.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
	}

	public static void MediaVolume_Set(int arg)
	{
		// backup:
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// convert [0-100] to real voluem:
		int real = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * arg / 100;
		// Integer arithmetic rounds down: a maximum of 15 with arg 50 gives 750 / 100 = 7.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, real, 0);
		DgmLogWrapper("setted Music Volume: " + real);
	}

	public static int MediaVolume_Get()
	{
		// Returned as a truncated percentage of the maximum; level 7 of 15 gives 700 / 15 = 46.
		int nCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// convert to percentage
		nCurrentVolume = (int) (nCurrentVolume * 100.f / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		DgmLogWrapper("MediaVolume_Get Music Volume: " + nCurrentVolume);
		return nCurrentVolume;
	}

	// 2、Storage
	// 获得手机存储总大小(MB)
	public static long GetMobileStorage_Total()
	{
		File path = Environment.getExternalStorageDirectory();
		StatFs statFs = new StatFs(path.getPath());
		long blockSize = statFs.getBlockSize();
		long totalBlocks = statFs.getBlockCount();

		// Block size and count are longs, so the product does not overflow; shifting right by 20
		// gives whole mebibytes, for example 4096-byte blocks times 1,000,000 gives 3906.
		long size = (totalBlocks * blockSize) >> 20;

		DgmLogWrapper("(getInnerStorageTotalSize)" + size );
		return size;
	}

	// 获得手机剩余存储(MB)
	public static long GetMobileStorage_Free()
	{
		File path = Environment.getExternalStorageDirectory();
		StatFs statFs = new StatFs(path.getPath());
		long blockSize = statFs.getBlockSize();

		long availableBlocks = statFs.getAvailableBlocks();
		// Counts only the blocks available to the app, converted the same way as the total.
		long size = (availableBlocks * blockSize) >> 20;
		DgmLogWrapper("(getInnerStorageFreeSize)" + size);
		return size;
	}

	// 3、Permission Checking
	// AudioRecord
	public static boolean HasAuthority_AudioRecord()
	{
		boolean ret = false;
		String packageName = runContext.getPackageName();
		DgmLogWrapper("HasAuthority_AudioRecord, getPackageName:" + packageName);
		final PackageManager packageManager = runContext.getPackageManager();
		// Checks the grant for this package name through PackageManager; the next two methods
		// follow the same pattern for other permissions.
		if (packageManager.checkPermission("android.permission.RECORD_AUDIO", packageName) ==
				PackageManager.PERMISSION_GRANTED)
		{
			ret = true;
			DgmLogWrapper("Has record authority");
		}
		else
		{
			ret = false;
			DgmLogWrapper("Don't have record authority");
		}
		return ret;
	}

	// ModifyAudioSettings
	public static boolean HasAuthority_ModifyAudioSetting()
	{
		boolean ret = false;
		String packageName = runContext.getPackageName();
		DgmLogWrapper("HasAuthority_ModifyAudioSetting, getPackageName:" + packageName);
		final PackageManager packageManager = runContext.getPackageManager();
		if (packageManager.checkPermission("android.permission.MODIFY_AUDIO_SETTINGS", packageName) ==
				PackageManager.PERMISSION_GRANTED)
		{
			ret = true;
			DgmLogWrapper("Has ModifyAudioSettings authority");
		}
		else
		{
			ret = false;
			DgmLogWrapper("Don't have ModifyAudioSettings authority");
		}
		return ret;
	}

	// Storage writting
	public static boolean HasAuthority_WriteExtStorage()
	{
		boolean ret = false;
		String packageName = runContext.getPackageName();
		DgmLogWrapper("HasAuthority_WriteExtStorage, getPackageName:" + packageName);
		final PackageManager packageManager = runContext.getPackageManager();
		if (packageManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", packageName) ==
				PackageManager.PERMISSION_GRANTED)
		{
			ret = true;
			DgmLogWrapper("Has StorageWriting authority");
		}
		else
		{
			ret = false;
			DgmLogWrapper("Don't have StorageWriting authority");
		}
		return ret;
	}

	// 4、Network wrapper
	public static int GetNetworkState()
	{
		// Returns 0 for no active network or for a type other than mobile or Wi-Fi, 1 for mobile
		// and 2 for Wi-Fi.
		ConnectivityManager connectivityManager = (ConnectivityManager) runContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connectivityManager.getActiveNetworkInfo();

		if (info == null)
		{
			// no netwrok
			return 0;
		}

		int nType = info.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE)
		{
			// 2G/3G/4G网络连接
			return 1;
		}
		else if (nType == ConnectivityManager.TYPE_WIFI)
		{
			// WIFI网络状态
			return 2;
		}

		// default:unknown network
		return 0;
	}

	// 5、GetPrimMemory
	public static int GetPrimMemory()
	{
		// -1 means no value is available, either because the holder is null or because reading it
		// threw.
		int mem = -1;
		try {
			if (ChildThreadGetMemoryInfo.m_mem != null) {
				mem = ChildThreadGetMemoryInfo.m_mem.get();
			}
		} catch (Exception e) {
			Log.e("dressup", "GetPrimMemory: " + e.toString());
		}
		return mem;
	}

	// 6、GetMemoryInfo
	public static String GetMemoryInfo()
	{
		StringBuilder builder = new StringBuilder();
		try {
			// Uses DGMMainActivity.Instance, not runContext, so this does not depend on Init.
			// System figures are bytes divided down to megabytes; PSS and private dirty are
			// kilobytes, so a single division by 1024 gives megabytes. If a call throws, the
			// segments appended so far are still returned.
			ActivityManager am = (ActivityManager) DGMMainActivity.Instance.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(memInfo);
			builder.append("[availMem:" + memInfo.availMem / (1024 * 1024) + "]");
			builder.append("[isLowMem:" + memInfo.lowMemory + "]");
			builder.append("[threshold:" + memInfo.threshold / (1024 * 1024) + "]");
			builder.append("[totalMem:" + memInfo.totalMem / (1024 * 1024) + "]");

			Debug.MemoryInfo[] memInfos = am.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
			Debug.MemoryInfo saveMemInfo = memInfos[0];
			builder.append("[pss:" + saveMemInfo.getTotalPss() / 1024 + "]");
			builder.append("[privatedirty:" + saveMemInfo.getTotalPrivateDirty() / 1024 + "]");
		} catch (Exception e) {
			Log.e("dressup", "GetPssMemory: " + e.toString());
		}
		
		return builder.toString();
	}
	
	// 7、KillSelf
	public static void KillSelf() {
		// Ends the current process at once.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	// 7-2、test
	public static void test() {
		DgmLogWrapper("This is just a TEST !!!" );
	}
	
	// 8、查询第三方app是否安装
	public static String isApplicationAvilible(String appPackageName){
		// Returns strings so that the caller can tell "exception" apart from "false"; the match is
		// exact against each installed package name. A null name throws inside the loop and yields
		// "exception" when the list is non-empty.
		try
		{
			PackageManager pm = runContext.getPackageManager();
			List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
			if(packageInfos != null){
				for(int i=0;i<packageInfos.size();i++){
					if(appPackageName.equals(packageInfos.get(i).packageName)){
						return "true";
					}
				}
			}
		}
		catch(Exception e)
		{
			return "exception";
		}
		return "false";
	}

	// DgmLogWrapper
	private static void DgmLogWrapper(String output)
	{
		// All messages from this class go through here under one tag, except the memory error
		// paths, which log at error level under "dressup".
		Log.i("X5MPlugins", "---------:: " + output);
	}

}
