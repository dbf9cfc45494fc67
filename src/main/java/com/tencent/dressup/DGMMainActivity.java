/*
 * Hosts the Unity player as the game's activity and connects Android services to it. Native and
 * plugin libraries load when the class is first initialized. onCreate then builds the player,
 * reads the environment asset, requests startup permissions, starts the lifecycle and analytics
 * SDKs, and registers headset and memory helpers. Lifecycle, result and input callbacks are passed
 * on to UnityPlayer, GCloudAppLifecycle, INTLSDK or CAndroidCenter, in an order fixed per method.
 * Public methods check permission, camera, headset and location state, open settings dialogs and
 * start picture cropping, and send results back with UnitySendMessage to "_ImmortalObjects".
 */
package com.tencent.dressup;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanbetec.takepiclib.OnPicCropFinishCallBack;
import com.lanbetec.takepiclib.util.CropPicManager;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.analytics.INTLAnalytics;
import com.tencent.dressup.receiver.HeadsetPlugReceiver;
import com.tencent.dressup.util.DGMLogUtil;
import com.tencent.dressup.util.PermissionUtil;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DGMMainActivity extends Activity {
  
	/**
	 * Set at the start of every onCreate, so static helpers and other classes can reach the
	 * current activity.
	 */
	public static DGMMainActivity Instance;
	
	/**
	 * Request code for the startup permission request; onRequestPermissionsResult passes it on
	 * unchanged, so Unity receives "100" for that request.
	 */
	public static final int PermissionRequestCode = 100;

	// multi environment identify
	private int EnvIdentify = env_formal;
	/**
	 * EnvIdentify starts as this value (1), and ReadPlatformConfig may replace it with whatever
	 * integer the asset holds, e.g. "2" gives env_experience.
	 */
	private static final int env_formal = 1;
    private static final int env_experience = 2;
	private	HeadsetPlugReceiver headsetPlugReceiver;
    //multi environment identify end

    static
    {
        // 待插件加载完成
        loadPluginByReflection("MinoMex");
        loadPluginByReflection("tersafe");
        loadPluginByReflection("gcloud");
        loadPluginByReflection("HttpDnsPlugin");


        // Runs once at class initialization, before any instance exists; these three libraries
        // load in this order, after the four plugin loads above.
        try
        {
            //  引擎基础库
            System.loadLibrary("INTLFoundation");
            System.loadLibrary("INTLCore");
            System.loadLibrary("INTLUnityAdapter");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Set here rather than in onCreate because ReportIntlEvent is static and onCreate calls
        // it; class initialization makes the channel names and the shared map exist before the
        // first report.
        INTLReportChannel_Appsflyer	=	"AppsFlyer";
        INTLReportChannel_Firebase = "Firebase";
        INTLReportChannel_INTL = "INTL";
        reportevtinfo = new HashMap<String,String>() ;
    }
    
    /**
     * Called from onCreate before the window is set up; the asset is read with one read() call
     * sized by available(). Example: content "2" sets EnvIdentify to 2, while a missing asset
     * prints the IOException and leaves 1.
     */
    private void ReadPlatformConfig()
    {

    	// Replaces EnvIdentify only when the asset has content. The text is trimmed, so "2" and
    	// "2\n" both work; other text keeps the default.
    	InputStream is;
		try {
			is = getAssets().open("platform_config.dat");
			int size = is.available();
			if (size > 0) {
				byte[] buffer = new byte[size];
				is.read(buffer);
				String strPlatform = new String(buffer, "utf8");
				EnvIdentify = Integer.parseInt(strPlatform.trim());

				Log.i("qqx5", "ReadPlatformConfig succ:envIdentify:" + EnvIdentify);
			}
			is.close();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    

    // 动态加载插件实现方式
    public static void loadPluginByReflection(String libName) {
        // Looks up PluginUtils.loadLibrary(String) by name at run time, so this class needs no
        // compile-time link to it. If the class or method is absent, or the call throws (wrapped
        // as InvocationTargetException), the name goes straight to System.loadLibrary, e.g.
        // "gcloud" is loaded as libgcloud.so.
        try{
            Class<?> clazz = Class.forName("com.tencent.gcloud.plugin.PluginUtils");
            Method method = clazz.getDeclaredMethod("loadLibrary", String.class);
            method.invoke(clazz, libName);
        }catch(Exception e){
            e.printStackTrace();
            try {
                System.loadLibrary(libName);
            }catch (Exception e1){
                e1.printStackTrace();
            }
        }
    }


    /**
     * Skips null entries and checks each name against this activity, then asks through activity
     * only for the names not yet granted; a null activity or list returns at once. Example:
     * [INTERNET, null, CAMERA] with INTERNET granted requests only CAMERA. If nothing is missing,
     * no request is made, so onRequestPermissionsResult is not called and Unity gets no callback
     * for requestCode.
     */
    private void  RequestPermission(Activity activity, List<String>permissions, int requestCode )
    {
        if(activity == null || permissions == null)
        {
            return;
        }

        List<String> permissionlist = new ArrayList<String>();
        for(int i = 0 ; i < permissions.size(); i ++)
        {
            String stPerString = permissions.get(i);
            if(stPerString != null)
            {
                if (ContextCompat.checkSelfPermission(this, stPerString) != PackageManager.PERMISSION_GRANTED)
                {
                    permissionlist.add(stPerString);
                }
            }
        }

        // 只申请尚未授予的权限
        if(permissionlist.size() > 0 )
        {
            ActivityCompat.requestPermissions(activity, permissionlist.toArray(new String[permissionlist.size()]), requestCode);
        }
    }

    /**
     * Builds the startup list under PermissionRequestCode; storage read is added only up to API
     * 18, so on newer devices only INTERNET is checked.
     */
    private void GCloudSDKRequestDynamicPermissions()
    {
        int sdkVersion = Build.VERSION.SDK_INT;

        List<String> permissionlist = new ArrayList<String>();
        permissionlist.add(Manifest.permission.INTERNET);

        // API 18及以下额外申请读取sdcard权限
        if (sdkVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            permissionlist.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        RequestPermission(this , permissionlist, PermissionRequestCode);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	// The player is created before setContentView and before any lifecycle forwarding can
    	// reach mUnityPlayer.
    	Instance = this;
    	mUnityPlayer = new UnityPlayer(this);    	
    	DGMLogUtil.WriteLogToSDCard("DGMMainActivity.onCreate start");
    	ReadPlatformConfig();
    	
		// Window features must be requested before content is added, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//全屏
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){// 刘海屏全屏显示机制
			openFullScreenModel();
		}
   	 	DGMLogUtil.WriteLogToSDCard("DGMMainActivity.onCreate start 2");   
		super.onCreate(savedInstanceState);

		// The observers are added by class-name string, so renaming either class is not caught at
		// compile time.
		GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.GCloudAppLifecycleListener");
		GCloudAppLifecycle.Instance.addObserverByName("com.tencent.tdm.gcloud.lifecycle.PluginReportLifecycle");
		// 动态加载权限实现方式,放在调用GCloudAppLifecycle.Instance.onCreate之前
		GCloudSDKRequestDynamicPermissions();
		GCloudAppLifecycle.Instance.onCreate(this, savedInstanceState);

		// INTLSDK is initialized before the first ReportIntlEvent call, which reports through
		// INTLAnalytics.
		INTLSDK.initialize(this);
		ReportIntlEvent("event_oncreate") ;
		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.onCreate start 3");

		// Setup activity layout
    	getWindow().takeSurface(null);
		// Gives the window a 32-bit format with no alpha channel before the Unity view is
		// attached.
		getWindow().setFormat(PixelFormat.RGBX_8888);
		ReportIntlEvent("event_oncreate_1") ;
	    setContentView(mUnityPlayer);
	    // Focus goes to the player so key events reach it through the overrides below.
	    mUnityPlayer.requestFocus();		
	    CAndroidCenter.SetActivity(this);
	    DGMLogUtil.WriteLogToSDCard("DGMMainActivity.onCreate start 4");
		// Runs after the player exists, so the launch URI's query can be sent to Unity.
		readUrlRequest() ;

	    // 读取ASSET
	    NativeAssetLoader.InitAssetManager(getAssets());   
	    
		// The receiver field set here is what onDestroy checks to unregister.
		registerHeadsetPlugReceiver();
		ReportIntlEvent("event_oncreate_2") ;

		// The memory thread gets its ActivityManager through Instance, which is this activity; any
		// exception is swallowed so startup still reaches the final report.
		try {
			m_threadGetmem = new ChildThreadGetMemoryInfo();
			m_threadGetmem.m_service = (ActivityManager) Instance.getSystemService(Context.ACTIVITY_SERVICE);
			m_threadGetmem.start();
		}catch (Exception e){

		}
		
	    DGMLogUtil.WriteLogToSDCard("DGMMainActivity.onCreate end");
		ReportIntlEvent("event_oncreate_done") ;

	}

	/**
	 * Lets the window extend into a display cutout on the short edges, and hides the status and
	 * navigation bars. layoutInDisplayCutoutMode exists only from API 28, which is why onCreate
	 * calls this only on P and later. New flags are ORed onto the current visibility so existing
	 * bits are kept; any exception is ignored.
	 */
	@TargetApi(28)
	public void openFullScreenModel(){
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(layoutParams);
			int flag = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			getWindow().getDecorView().setSystemUiVisibility(flag);
		} catch (Exception e) {

		}
	}

    /**
     * Forwards the query of the launch URI to Unity's TestHttpReq.
     */
    private void readUrlRequest() {
        DGMLogUtil.WriteLogToSDCard("DGMMainActivity.readUrlRequest start");
        Intent intent= this.getIntent();
        Uri data = intent.getData();


        if (data != null) {
            // getQuery returns the decoded query, e.g. a URI ending in ?id=5&x=1 sends "id=5&x=1",
            // and a URI with no query sends null; a launch without data sends nothing.
            String param = data.getQuery();
            UnityPlayer.UnitySendMessage("_ImmortalObjects", "TestHttpReq", param);
        }

        DGMLogUtil.WriteLogToSDCard("DGMMainActivity.readUrlRequest end");
    }
	
	/**
	 * One receiver instance is registered twice, for wired plug and Bluetooth headset connection
	 * broadcasts; the single unregisterReceiver in onDestroy removes both registrations.
	 */
	private void registerHeadsetPlugReceiver() {
		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetPlugReceiver, filter);
		
		IntentFilter bluetoothfilter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		registerReceiver(headsetPlugReceiver, bluetoothfilter);
	}
	

	@Override 
	protected void onDestroy() 
	{
		// The OBB is unmounted only if GetOBBWrapper has created a wrapper during this run;
		// otherwise IsUseOBB is false and the OBB is not touched.
		if( IsUseOBB() )  GetOBBWrapper().UnmountOBB();
		
		if(headsetPlugReceiver != null)
		{
			unregisterReceiver(headsetPlugReceiver);
			headsetPlugReceiver = null;
		}
    	// Unity shuts down before CAndroidCenter and the platform teardown, and GCloudAppLifecycle
    	// is told last.
    	mUnityPlayer.quit();      	
    	CAndroidCenter.OnDestory();
		super.onDestroy();
		GCloudAppLifecycle.Instance.onDestroy();
	}

	/**
	 * Unity pauses before the platform onPause; onResume mirrors this by resuming Unity only after
	 * super.onResume.
	 */
	@Override 
	protected void onPause()
	{
		mUnityPlayer.pause();
		super.onPause();
		GCloudAppLifecycle.Instance.onPause();
	}


	@Override 
	protected void onStop()
	{
		super.onStop();
		GCloudAppLifecycle.Instance.onStop();
	}
	
	@Override 
	protected void onStart()
	{
		super.onStart();
		GCloudAppLifecycle.Instance.onStart();
	}
	
	@Override 
	protected void onRestart(){
		super.onRestart();
		GCloudAppLifecycle.Instance.onRestart();
	}

	@Override 
	protected void onResume()
	{
		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.onResume start");
		super.onResume();
		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.onResume start 2");
		mUnityPlayer.resume();
		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.onResume start 3");
		GCloudAppLifecycle.Instance.onResume();		
		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.onResume end");
	}

	/**
	 * The same result goes to GCloudAppLifecycle, INTLSDK and the crop manager, in that order,
	 * whatever the request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GCloudAppLifecycle.Instance.onActivityResult(requestCode,resultCode, data);

		//INTLSDK
		INTLSDK.onActivityResult(requestCode, resultCode, data);

		// The crop manager receives results only once cropPicManager has been set.
		if(cropPicManager != null)
		{
			cropPicManager.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			super.onConfigurationChanged(newConfig);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}
	
	/**
	 * ACTION_MULTIPLE events, such as several characters delivered at once, go straight to Unity;
	 * other events take normal dispatch, which ends in onKeyDown or onKeyUp below and so also
	 * reaches Unity.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
		return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * CAndroidCenter sees every touch before normal dispatch; its result is ignored and the return
	 * value comes from super.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		CAndroidCenter.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		GCloudAppLifecycle.Instance.onNewIntent(intent);
		INTLSDK.onNewIntent(intent);
	}

	/**
	 * Key and motion events return Unity's injectEvent result without calling super, so Activity
	 * defaults such as finishing on Back in onKeyUp do not run.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		return mUnityPlayer.injectEvent(event);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return mUnityPlayer.injectEvent(event);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event){
		return mUnityPlayer.injectEvent(event);
	}
	@Override
	public boolean onGenericMotionEvent(MotionEvent event){
		return mUnityPlayer.injectEvent(event);
	}
	
	/**
	 * Tells whether the default back camera can be opened right now: true only if Camera.open
	 * succeeds, and the camera is released at once. A busy camera throws, and a device with no
	 * back camera returns null, whose release then throws; both cases give false.
	 */
	public boolean isCameraAuth(){
		try {
	        Camera camera = Camera.open();
	        camera.release();
	        return true;
	    } catch (Exception e) {
	        return false;
	    }
	}
	
	/**
	 * The wired headset is checked first, then the Bluetooth HEADSET profile. On a device without
	 * Bluetooth, getDefaultAdapter returns null and the NullPointerException is caught, so the
	 * answer is false; any other exception also gives false.
	 */
	public boolean RefreshHeadSetState()
	{
		try{
			AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if(audioManager.isWiredHeadsetOn()){
				return  true;
			}else if(BluetoothProfile.STATE_CONNECTED == adapter.getProfileConnectionState(BluetoothProfile.HEADSET)){
				return true;
			}
			return false;
			
		}catch (Exception e){
			
		}	
		return false;
	}
	
	/**
	 * intentName is used as an Intent action, e.g. Settings.ACTION_LOCATION_SOURCE_SETTINGS when
	 * ShowJumpToLocationDialog calls this.
	 */
	public void ShowJumpDialog(String btitle, String bcontext,String bsure, String bcancel,String intentName)
	{
		Intent intent =new Intent(intentName);
		ShowJumpDialog(btitle, bcontext,bsure, bcancel, intent);
	}
	
	/**
	 * The dialog is built through runOnUiThread, so callers on any thread can use it. The positive
	 * button starts intent and the negative one only dismisses; neither choice is reported back.
	 */
	private void ShowJumpDialog(final String btitle, final String bcontext,final String bsure, final String bcancel,final Intent intent)
	{
		runOnUiThread(new Runnable(){
			public void run() {
				System.out.println("[qmt] ShowJumpDialog start");
				AlertDialog.Builder builder = new AlertDialog.Builder(DGMMainActivity.this);
       		    builder.setTitle(btitle).setMessage(bcontext)
       		      .setPositiveButton(bsure, new DialogInterface.OnClickListener() {

       				@Override
       				public void onClick(DialogInterface dialog, int which) {
       				    startActivity(intent);
       				}
       			})
       		      .setNegativeButton(bcancel, new DialogInterface.OnClickListener() {
       				@Override
       				public void onClick(DialogInterface dialog, int which) {
       					dialog.dismiss();
       				}
       			});
           	    builder.show();
           	System.out.println("[qmt] ShowJumpDialog end");
			}
		});
	}
	
	/**
	 * Same dialog as ShowJumpDialog, except that the positive button passes this activity to
	 * JumpPermissionManagement.GoToSetting.
	 */
	public void ShowJumpToPermissionDialog(final String btitle, final String bcontext,final String bsure, final String bcancel)
	{
		runOnUiThread(new Runnable(){
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(DGMMainActivity.this);
       		    builder.setTitle(btitle).setMessage(bcontext)
       		      .setPositiveButton(bsure, new DialogInterface.OnClickListener() {
       				@Override
       				public void onClick(DialogInterface dialog, int which) {
						JumpPermissionManagement.GoToSetting(DGMMainActivity.this);
       				}
       			})
       		      .setNegativeButton(bcancel, new DialogInterface.OnClickListener() {
       				@Override
       				public void onClick(DialogInterface dialog, int which) {
       					dialog.dismiss();
       				}
       			});
           	    builder.show(); 
			}
		});
	}
	
	public void ShowJumpToLocationDialog(String btitle, String bcontext,String bsure, String bcancel)
	{
		ShowJumpDialog(btitle, bcontext, bsure, bcancel, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	}
	
	public final boolean CheckGpsPermission(){
		return false;
	}
	
	/**
	 * Tells whether location is switched on, not whether it is permitted: true if either the GPS
	 * or the network provider is enabled.
	 */
	public final  boolean CheckGpsOpen(){
      LocationManager locationManager  =  (LocationManager)getBaseContext().getSystemService(Context.LOCATION_SERVICE);
      //GPS定位
      boolean isGpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
      //网络定位
      boolean isNetworkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
      return isGpsProvider || isNetworkProvider;
  }
	
	/**
	 * From API 23, runtime grants are checked through ActivityCompat; earlier releases use
	 * checkCallingOrSelfPermission, where grants are made at install time.
	 */
	public final boolean CheckPermission(String permission) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M 
				? ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
				: checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
  
  public final  boolean CheckCameraPermission() {
	  return CheckPermission(Manifest.permission.CAMERA);
  }
  
  public final  boolean CheckPhotoPermission() {
      return CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

    /**
     * True only when the user has denied WRITE_EXTERNAL_STORAGE before and can still be asked; it
     * is false both before the first request and after "don't ask again", so CheckPhotoPermission
     * is needed to tell those two apart.
     */
    public  boolean CheckShouldShowPhotoPermission(){
        return ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
  
  /**
   * Every Unity message in this class goes to the same game object, _ImmortalObjects; methodName
   * picks the C# method and param is its single string argument.
   */
  public  static void SendJsonToUnity(String methodName,String param)
  {
  	UnityPlayer.UnitySendMessage("_ImmortalObjects", methodName, param);
  }


    public void JumpToAppSetPage()
    {
         Log.d("H3d_JumpToAppSetPage", "------- get mobile manufacturer" + Build.MANUFACTURER);
         Log.d("H3d_JumpToAppSetPage", "------- get package_name" + getApplicationContext().getPackageName());
         Goto_DefaultSysSetting_Page();
    }
    /**
     * Lowercases strMedia and tests it against fixed keywords as substrings, in the order written;
     * the first hit picks the page, and two keywords lead to the same page. Anything else, e.g.
     * "generic", opens general settings. strMedia must not be null, since toLowerCase is called on
     * it.
     */
    public void GotoSetPageByMobileName(String strMedia)
    {
        String low = strMedia.toLowerCase();
        if( low.indexOf("xiaomi") > -1 )
        {
             Goto_XiaoMi_SetPage();
        }
        else if( low.indexOf( "huawei" ) > -1 )
        {
             Goto_Huawei_SetPage();
        }
        else if( low.indexOf( "meizu" ) > -1 )
        {
                Goto_Meizu_SetPage();
        }
        else if( low.indexOf( "sony" ) > -1 )
        {
                Goto_Sony_SetPage();
        }
        else if( low.indexOf( "vivo" ) > -1 )
        {
                Goto_Oppo_SetPage();
        }
        else if( low.indexOf( "oppo" ) > -1 )
        {
            Goto_Oppo_SetPage();
        }
        else if( low.indexOf( "lemobile" ) > -1 )
        {
                Goto_LeMobile_SetPage();
        }
        else
        {
                Goto_DefaultSysSetting_Page();
        }
    }
    /**
     * Each vendor page method starts an explicit component in another package and passes this
     * app's package name as an extra. If that component is not installed, startActivity throws
     * ActivityNotFoundException, which is not caught here.
     */
    public void Goto_Huawei_SetPage()
    {
        Intent  intent = new Intent();
        Context ctx;
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx = getApplicationContext();
        intent.putExtra("packageName", ctx.getPackageName());
        ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
        intent.setComponent(comp);
        startActivity(intent);
    }
    public void Goto_Meizu_SetPage()
    {
        Intent  intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        Context ctx;
        ctx = getApplicationContext();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", ctx.getPackageName());
        startActivity(intent);
    }
    /**
     * This target takes the package name under "extra_pkgname" instead of "packageName", and is
     * started without FLAG_ACTIVITY_NEW_TASK.
     */
    public void Goto_XiaoMi_SetPage()
    {
        Intent  intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        Context ctx;
        ctx = getApplicationContext();
        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
        intent.putExtra("extra_pkgname", ctx.getPackageName());
        startActivity(intent);
    }
    public void Goto_Sony_SetPage()
    {
        Intent  intent = new Intent();
        Context ctx;
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx = getApplicationContext();
        intent.putExtra("packageName", ctx.getPackageName());
        ComponentName comp = new ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity");
        intent.setComponent(comp);
        startActivity(intent);
    }    
    public void Goto_Oppo_SetPage()
    {
        Intent  intent = new Intent();
        Context ctx;
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx = getApplicationContext();
        intent.putExtra("packageName", ctx.getPackageName());
        ComponentName comp = new ComponentName("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity");
        intent.setComponent(comp);
        startActivity(intent);
    }
    public void Goto_LG_SetPage()
    {
        Intent  intent = new Intent(Intent.ACTION_MAIN);
        Context ctx;
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx = getApplicationContext();
        intent.putExtra("packageName", ctx.getPackageName());
        ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.Settings$AccessLockSummaryActivity");
        intent.setComponent(comp);
        startActivity(intent);
    }
    public void Goto_LeMobile_SetPage()
    {
        Intent  intent = new Intent();
        Context ctx;
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx = getApplicationContext();
        intent.putExtra("packageName", ctx.getPackageName());
        ComponentName comp = new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.PermissionAndApps");
        intent.setComponent(comp);
        startActivity(intent);
    }
    /**
     * Fallback for devices that match no keyword: opens the top-level system Settings screen.
     */
    public void Goto_DefaultSysSetting_Page()
    {
        Intent  intent = new Intent( Settings.ACTION_SETTINGS );
        startActivity(intent);
    }

    public boolean CheckSdCardPermission(){
        return PermissionUtil.CheckSDCardPermission(DGMMainActivity.this);
    }

public void startTransparentActivity() {
        Intent intent = new Intent(DGMMainActivity.this, TransparentActivity.class);
        startActivity(intent);
    }

	/**
	 * super is called only on API 23 and later, where Activity has this method; the result then
	 * goes to GCloudAppLifecycle, INTLSDK and OBBWrapper in turn.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		GCloudAppLifecycle.Instance.onRequestPermissionsResult(requestCode, permissions, grantResults);

		//INTLSDK
		INTLSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);

		OBBWrapper.RequestPermissionCallback(requestCode, permissions, grantResults);
		// Unity receives only the request code as text, e.g. 100 becomes "100"; grant results are
		// not sent, so the game side must query them again, for instance through CheckPermission.
		SendJsonToUnity("OnAndroidRequestPermissionCallback", Integer.toString(requestCode));
	}
	
  //通知C#上层需要登陆
	public static void NeedLogin(String loginType)
	{
		UnityPlayer.UnitySendMessage("_ImmortalObjects","NeedLogin",loginType);
		Log.d("H3DMIDAS", "need login" + loginType);
	}
		
	public static void UpdateHeadSetState(String newState)
	{
		UnityPlayer.UnitySendMessage("_ImmortalObjects", "UpdateHeadSetState", newState);
	}

    private ChildThreadGetMemoryInfo m_threadGetmem;

    //OBB
    private OBBWrapper mOBBWrapper = null;

    /**
     * Created on the first call and reused after that; creating it is also what makes IsUseOBB
     * true, so onDestroy then unmounts.
     */
    public OBBWrapper GetOBBWrapper() {
        if( mOBBWrapper == null )
        {
             mOBBWrapper = new OBBWrapper();
        }
        return mOBBWrapper;
    }

    public boolean IsUseOBB(){
         return mOBBWrapper != null ;
    }

    /**
     * Holds the manager from the latest PickAndCropPicture call; each call replaces it, and
     * onActivityResult passes results only to the current one.
     */
    CropPicManager cropPicManager ;

    // Picks a picture and crops it to clipSavePath; the game is told the file or "error".
    public void PickAndCropPicture(String clipSavePath) {
        // The callback sends the path to OnPicCropOver; the picture activity's results come back
        // through this activity's onActivityResult.
        cropPicManager = new CropPicManager(new OnPicCropFinishCallBack() {
            @Override
            public void onPicCropOver(String path) {
                UnityPlayer.UnitySendMessage("_ImmortalObjects", "OnPicCropOver", path);
            }
        }, clipSavePath);
        cropPicManager.startRequestPicture(this);
    }
    protected UnityPlayer mUnityPlayer;

    //汇报事件

    public static String INTLReportChannel_Appsflyer  ;
    public static String INTLReportChannel_Firebase ;
    public static String INTLReportChannel_INTL ;

    /**
     * The one-argument and key/value forms reuse the shared static reportevtinfo and clear it
     * first, so parameters never carry over between reports.
     */
    public static void ReportIntlEvent(String evtname)
    {
        reportevtinfo.clear();
        ReportIntlEvent(evtname , reportevtinfo , "") ;
    }

    public static void ReportIntlEvent( String evtname , String paramkey , String paramvalue )
    {
        reportevtinfo.clear();
        reportevtinfo.put(paramkey,paramvalue) ;
        ReportIntlEvent(evtname , reportevtinfo , "") ;
    }

    /**
     * Adds the prefix "java_" to the name, e.g. "event_oncreate" becomes "java_event_oncreate",
     * then reports it twice with the same params and value, once for each of the first two channel
     * fields.
     */
    public static void ReportIntlEvent( String evtname , HashMap<String, String> param , String value )
    {
        String stname = "java_" + evtname ;
        INTLAnalytics.reportEvent(stname , param , INTLReportChannel_Appsflyer , value ) ;
        INTLAnalytics.reportEvent(stname , param , INTLReportChannel_Firebase , value ) ;
        Log.i("dressup", "reportevent " + stname);
    }
    static HashMap<String,String> reportevtinfo ;

    public String GetNotchInfo() {
        CNotchInScreen.initnotch() ; // must init
        return CNotchInScreen.GetNotchInfo();
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE under the caller's code. If it is already granted, nothing
     * is requested and no callback follows; otherwise the answer reaches Unity as that code
     * through onRequestPermissionsResult.
     */
    public void RequestPhotoPermission(int requestCode){
        List<String> permissionlist = new ArrayList<String>();
        permissionlist.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RequestPermission(this , permissionlist, requestCode);
    }
}
