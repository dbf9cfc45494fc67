/*
 * Mounts the app's main expansion (OBB) file through StorageManager for the Unity activity, and
 * exposes the mounted directory so that asset paths can be resolved inside it. InitOBBMount drives
 * the flow. It builds the raw file path and probes it with ObbScanner. On a read failure it
 * requests READ_EXTERNAL_STORAGE and blocks until the static RequestPermissionCallback sets a
 * shared flag. It then submits the mount and polls until the handler reports done or a timeout
 * passes. Each failure records mLastError, reports an event and may show a blocking alert whose
 * text comes from the static Tips map, which Unity can override. mUseGoogleOBB gates the path
 * getters, and Log mirrors every message into logall, which GetStat returns.
 */
package com.tencent.dressup;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.ObbInfo;
import android.content.res.ObbScanner;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class OBBWrapper {
	public static String LOG_TAG = "OBB";
	/**
	 * Lock shared by RequestReadPermissionSync and the static RequestPermissionCallback; it is
	 * static so that the callback, which has no instance, can notify the waiting thread.
	 */
	private static Object mOBBPermissionLock = new Object();
	/**
	 * Set false before a permission request and true by the callback or by an interrupt; the
	 * waiting loop exits only once it is true.
	 */
	public static boolean mRequestPermissionDone = false;

	public class AlterKey
	{
		public static final String DenyPermission = "DenyPermission";
		public static final String NoAskPermission = "NoAskPermission";
		public static final String OBBLost = "OBBLost";
		public static final String OBBError = "OBBError";
	}
	
	/**
	 * Request code passed to requestPermissions; the callback ignores it and releases the waiter
	 * for any code.
	 */
	public static final int ReqPermissionCode = 888;
	/**
	 * Accumulates every message passed to Log, one per line, for the life of the process; GetStat
	 * appends all of it.
	 */
	public static String logall = "";

	/**
	 * Alert texts keyed by the AlterKey constants, created lazily with English defaults and shared
	 * by all instances and the static alert methods.
	 */
	public static Map<String, String> Tips;
	private static void InitTipString()
	{
		// Defaults are filled in only once, so texts passed in earlier from Unity are not replaced
		// when a new instance is constructed.
		if(Tips == null)
		{
			Tips = new HashMap<String, String>();
			Tips.put(AlterKey.NoAskPermission, "We need permission to read the game OBB source file, please activate it in setting.");
			Tips.put(AlterKey.DenyPermission, "We need your permission to read game OBB source file, it's very important!");
			Tips.put(AlterKey.OBBLost, "OBB source file lost, please uninstall then reinstall the game.");
			Tips.put(AlterKey.OBBError, "Failed to load the resources, please exit and try again later.");
		}
	}
	
	/**
	 * Called from Unity to replace or add a tip text; initializing first means a call made before
	 * any OBBWrapper exists still leaves the defaults in place for the other keys.
	 */
	public static void PassTipFromUnity(String key, String Tip)
	{
		InitTipString();
		Tips.put(key, Tip);
	}

	public OBBWrapper()
	{
		InitTipString();
	}

	private Context mContext=null;
	private StorageManager mStorageManager=null;

	/**
	 * One-line diagnostic: the mount flag, then either which of the context and storage manager
	 * are missing, or the live mount state, the last error and the full log.
	 */
	public String GetStat()
	{
		if(mContext == null || mStorageManager==null )
		{
			return String.valueOf(mUseGoogleOBB)+" mContext:"+(mContext==null) +  " mStorageManager"+(mStorageManager==null);
		}

		String obbPath = GetOBBRawPath(true);
		boolean mounted = mStorageManager.isObbMounted(obbPath);
		return  String.valueOf(mUseGoogleOBB)+" mountstate:"+mounted + " msg:"+mLastError+"\n-----\n"+OBBWrapper.logall;
	}

	
	
	/**
	 * True only after InitOBBMount succeeds and until UnmountOBB has its request accepted; the
	 * asset path getters return null while it is false.
	 */
	private boolean mUseGoogleOBB=false;
	private String mMainOBBMountPath=null;

	public String GetOBBOBBMountRoot()
	{
		if (!mUseGoogleOBB)
		{
			Log(LOG_TAG, "GetOBBOBBMountRoot mUseGoogleOBB : "+mUseGoogleOBB);
			return null;
		}
		Log(LOG_TAG, "GetOBBOBBMountRoot mMainOBBMountPath : "+mMainOBBMountPath);
		return mMainOBBMountPath;
	}
	String mLastError="";
	/**
	 * Keeps the message for GetStat and reports it with the current permission state; InitOBBMount
	 * also calls this with "success", so an event is sent for every outcome.
	 */
	void OnError(String err)
	{
		mLastError = err;
		DGMMainActivity.ReportIntlEvent("ObbErr", "info", mLastError+ " [permission="+hasReadExternalPermission()+"]");
	}


	/**
	 * Must run after UnityPlayer.currentActivity is set, because the context and storage manager
	 * come from it; it blocks the calling thread during the permission and mount waits.
	 */
	public boolean InitOBBMount() {
		DGMMainActivity.ReportIntlEvent("InitObb", "state", "begin");
		// Get OBB stroage manager
		mContext = UnityPlayer.currentActivity;
		mStorageManager = mContext == null ? null : (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
		if(mContext == null || mStorageManager == null )
		{
			Log(LOG_TAG, "mContext or mStorageManager is null!");
			OnError("mContext or mStorageManager is null!");
			return false;
		}

		// Get main obb file path
		String obbPath = GetOBBRawPath(true);
		// A null path means GetOBBRawPath caught an exception while building it.
		if(obbPath == null || obbPath.isEmpty())
		{
			Log(LOG_TAG, "Main OBB 路径为空或不存在。");
			OnError("Main OBB 路径为空或不存在");
			ShowOBBMountErrorAlert();
			return false;
		}

		Log(LOG_TAG, "obbpath="+obbPath);

		ObbInfo obbInfo = null;
		try {
			// The catches below sort failures by exception type: IllegalArgumentException is
			// treated as a missing file, while IOException and SecurityException lead to a
			// permission request.
			obbInfo = ObbScanner.getObbInfo( obbPath );
		} catch (IOException e1) {
			Log(LOG_TAG, String.format("OBB 读取异常，可能为 .obb 文件损坏或加载权限不足，需修复 - %s",  e1.getMessage()));
			// If permission is held after this request, the method falls through with obbInfo
			// still null and tries the mount anyway.
			RequestReadPermissionSync();
			if(hasReadExternalPermission() == false) {
				ShowNoPermissionAlter();
				Log(LOG_TAG, "IOException + 无权限，失败");
				OnError("ex1权限申请失败，无权限");
				return false;
			}		}
		catch (IllegalArgumentException e2) {
			Log(LOG_TAG, "Main OBB file not exist, need handle download. " + e2.getMessage());
			OnError("exception2 obb file lost");
			ShowOBBLostAlert();

			if(!HandleOBBManualDownload())
				return false;
		}
		catch (SecurityException e3)
		{
			Log(LOG_TAG, String.format("OBB 读取异常，尝试授权解决 - %s",  e3.getMessage()));

			RequestReadPermissionSync();
			if(hasReadExternalPermission() == false)
			{
				ShowNoPermissionAlter();
				Log(LOG_TAG, "无权限，失败");
				OnError("ex3权限申请失败，无权限");
				return false;
			}
		}

		// obbInfo is only logged; the mount below uses the raw path.
		if(obbInfo != null)
			Log(LOG_TAG, String.format("OBB 文件信息为 - %s",  obbInfo.toString()));
		else
			Log(LOG_TAG, "OBB 文件信息读取异常，请检查日志。");

		if(obbPath == null || obbPath.isEmpty())
		{
			Log(LOG_TAG, "Main OBB 路径为空或不存在。");
			OnError("obb path empty");
			ShowOBBMountErrorAlert();
			return false;
		}

		// An OBB that is already mounted, for example by an earlier call, skips straight to
		// reading its mount path.
		if(!mStorageManager.isObbMounted(obbPath)) {
			mObbHandlerMount = new OBBStateHandler();

			// 请求加载obb
			Log(LOG_TAG, "请求加载obb开始");
			// False here means the request was not submitted, which is distinct from a mount that
			// fails later and is reported to the handler.
			if (!mStorageManager.mountObb(obbPath, null, mObbHandlerMount)) {
				Log(LOG_TAG, String.format("Main OBB mount 请求提交失败！ path-%s", obbPath));
				OnError("mount submit failed");
				ShowOBBMountErrorAlert();
				return false;
			}

			Log(LOG_TAG, "请求加载obb--等待结果");
			// 等待加载结果
			synchronized (mObbHandlerMount.lock) {
				mWaitacc = 0;
				try {
					// Each wait ends after 300 ms or when the lock is notified, and mWaitacc grows
					// by 300 per pass either way, so there are at most 17 passes (300 * 17 = 5100
					// >= 5000). A timeout is not an error in itself; the mount path lookup below
					// decides success.
					while (!mObbHandlerMount.isDone() && mWaitacc<OBBWrapper.this.WAIT_TIMEOUT) {
						mObbHandlerMount.lock.wait(WAIT_STEP_ms);
						mWaitacc+=WAIT_STEP_ms;
						Log(LOG_TAG, "ismount="+mStorageManager.isObbMounted(obbPath));
					}
					// Short pause after the loop, before the mount state and path are read.
					Thread.sleep(100);
					Log(LOG_TAG, "请求加载obb--加载结果返回 handlerdone="+mObbHandlerMount.isDone()+ " ismount="+ mStorageManager.isObbMounted(obbPath)+" waitt="+mWaitacc);

				} catch (InterruptedException e) {
					Log(LOG_TAG, String.format("Main OBB mount 等待过程中出现异常 - %s", e.getMessage()));
					OnError("mount waiting exception");
					ShowOBBMountErrorAlert();
					return false;
				}
			}
			mObbHandlerMount = null;
		}

		try
		{
			// This also catches a timed-out or failed mount: a null or empty path is turned into
			// an exception and handled like the other failures.
			mMainOBBMountPath = mStorageManager.getMountedObbPath( obbPath );

			if(mMainOBBMountPath == null || mMainOBBMountPath.isEmpty())
			{
				throw new IllegalArgumentException("Main OBB 未成功加载导致获取访问路径失败。");
			}

			Log(LOG_TAG, String.format("Main OBB 加载成功。路径为：%s" ,mMainOBBMountPath));
		}
		catch (Exception e)
		{
			OnError("mount state error");
			Log(LOG_TAG, String.format("Main OBB 加载状态异常，请检查日志 - %s", e.getMessage()));
			ShowOBBMountErrorAlert();
			return false;
		}
		OnError("success");
		mUseGoogleOBB = true;
		return true;
	}

	private boolean HandleOBBManualDownload()
	{
		return false;
	}

	/**
	 * Only the main OBB is supported; main false returns null, as do an empty asset name and the
	 * unmounted state. For example, mount path "/mnt/obb/x" with asset "a/b.png" gives
	 * "/mnt/obb/x/a/b.png".
	 */
	public String GetAssetOBBAccessPath(String asset, boolean main)
	{
		if(!mUseGoogleOBB)
			return null;

		if(asset == null || asset.isEmpty() || main == false)
			return null;

		return mMainOBBMountPath + File.separator + asset;
	}

	/**
	 * Checks the file system for the asset inside the mounted OBB; returns false when no path can
	 * be built.
	 */
	public boolean IsAssetInOBB(String asset, boolean main)
	{
		String obbFilePath = GetAssetOBBAccessPath(asset, main);
		if(obbFilePath == null)
			return false;

		File f = new File(obbFilePath);
		return f.exists();
	}

	/**
	 * Clears the mount flag as soon as the force-unmount request is accepted, without waiting for
	 * the handler's result; it needs mStorageManager, which InitOBBMount sets.
	 */
	public void UnmountOBB()
	{
		String obbPath = GetOBBRawPath(true);
		mObbHandlerUnMount = new OBBStateHandler();
		if(mStorageManager.unmountObb(obbPath, true, mObbHandlerUnMount))
		{
			Log(LOG_TAG, "Main OBB unmount 请求成功。");
			mUseGoogleOBB = false;
		}
		else
		{
			Log(LOG_TAG, "Main OBB unmount 请求失败！");
		}
	}

	public void ShowToast(String msg)
	{
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}

	OBBStateHandler mObbHandlerMount = null;
	OBBStateHandler mObbHandlerUnMount = null;

	/**
	 * Builds the name "main." or "patch." plus versionCode and package name; for example,
	 * versionCode 12 with package com.example.app gives "main.12.com.example.app.obb". The file
	 * goes under getObbDir on KitKat and later, and under external storage Android/obb/<package>
	 * otherwise. Returns null if anything throws, including when mContext is null.
	 */
	private String GetOBBRawPath(boolean main)
	{
		try {
			String obb_name = (main ? "main." : "patch.") + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode + "." + mContext.getPackageName() + ".obb";
			obb_name = File.separator + obb_name;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)			// 4.4以上路径特殊
			{
				return mContext.getObbDir().toString() + obb_name;
			}
			else
			{
				return Environment.getExternalStorageDirectory().toString()+ File.separator+"Android" + File.separator + "obb" + File.separator + mContext.getPackageName() + obb_name;
			}
		}
		catch (Exception e)
		{
			Log(LOG_TAG, String.format("OBBPath 获取失败： %s \n%s" , e.getMessage(), e.getStackTrace()));
		}
		return null;
	}

	/**
	 * Milliseconds waited in the last mount wait loop, shown in the log line that reports its
	 * result.
	 */
	public int mWaitacc= 0;
	final public int WAIT_STEP_ms = 300;
	final public int WAIT_TIMEOUT = 5000;

	// 同步申请读取外部存储权限，等待授权回调
	void RequestReadPermissionSync()
	{
		if(this.hasReadExternalPermission()) {
			Log(LOG_TAG, "本身有权限，却尝试申请权限");
			return;
		}
		// Reached only without permission: issues the request, then loops in timed waits until
		// RequestPermissionCallback sets the flag; an interrupt ends the wait by setting the flag
		// itself.
		String[] permissions=new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE,
		};
		// Cleared before asking, so an answer that comes at once is not overwritten.
		mRequestPermissionDone = false;
		ActivityCompat.requestPermissions(UnityPlayer.currentActivity, permissions,ReqPermissionCode);
		synchronized (mOBBPermissionLock) {
			try {
				while (!mRequestPermissionDone ) {
					// The timed wait rechecks the flag every 300 ms even if a notify was missed.
					mOBBPermissionLock.wait(WAIT_STEP_ms);
				}
			} catch (InterruptedException e) {
				Log(LOG_TAG, String.format("OBB READ_EXTERNAL_STORAGE 等待授权过程中出现异常 - %s", e.getMessage()));
				mRequestPermissionDone = true;
			}
		}
	}
	/**
	 * Checks against mContext, so InitOBBMount must have set it first.
	 */
	public boolean hasReadExternalPermission() {
		return ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Releases any waiting thread whatever the request code or result. grantResults[0] is read only
	 * when permissions is non-empty.
	 */
	public static void RequestPermissionCallback(int reqCode, String[] permissions, int[] grantResults)
	{
		if(permissions.length > 0 ){
			Log(LOG_TAG,"RequestPermissionCallback code="+reqCode+" permission="+permissions[0]+" result="+grantResults[0]);
		}
		synchronized( mOBBPermissionLock ) {
			mRequestPermissionDone = true;
			mOBBPermissionLock.notifyAll();
		}
	}

	/**
	 * A false result from shouldShowRequestPermissionRationale is treated as denied with
	 * do-not-ask-again and shows the settings hint; true shows the plain request text. Both
	 * dialogs are non-cancelable, and their button only closes them.
	 */
	static public void ShowNoPermissionAlter(){
		if (!ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
			Log(LOG_TAG,"用户拒绝了权限，且不再询问，提示弹窗");
			DGMMainActivity.ReportIntlEvent("OBBDenyNoAskAlter");

			new AlertDialog.Builder(UnityPlayer.currentActivity)
					.setTitle("Error")
					.setMessage(Tips.get(AlterKey.NoAskPermission))
					.setCancelable(false)
					.setPositiveButton("Read It", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		} else {
			Log(LOG_TAG,"用户拒绝了权限，提醒弹窗");
			DGMMainActivity.ReportIntlEvent("OBBDenyAlter");

			new AlertDialog.Builder(UnityPlayer.currentActivity)
					.setTitle("Error")
					.setMessage(Tips.get(AlterKey.DenyPermission))
					.setCancelable(false)
					.setPositiveButton("Read It", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
		}
	}

	/**
	 * Non-cancelable dialog with the OBBLost tip; it only informs the user, and nothing is
	 * retried.
	 */
	static public void ShowOBBLostAlert(){
		DGMMainActivity.ReportIntlEvent("OBBLostAlter");
		new AlertDialog.Builder(UnityPlayer.currentActivity)
				.setTitle("Error")
				.setMessage(Tips.get(AlterKey.OBBLost))
				.setCancelable(false)
				.setPositiveButton("Read It", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();

	}

	/**
	 * Same shape with the OBBError tip, shown for path, mount submit, wait and mount path
	 * failures.
	 */
	static public void ShowOBBMountErrorAlert(){
		DGMMainActivity.ReportIntlEvent("OBBErrorAlter");
		new AlertDialog.Builder(UnityPlayer.currentActivity)
				.setTitle("Error")
				.setMessage(Tips.get(AlterKey.OBBError))
				.setCancelable(false)
				.setPositiveButton("Read It", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

	}

	/**
	 * Writes to logcat at info level and appends to logall; it is static so that the static alert
	 * and callback paths can use it.
	 */
	public static void Log(String tag, String msg)
	{
		Log.i(tag, msg);
		logall += msg +"\n";
	}
}
