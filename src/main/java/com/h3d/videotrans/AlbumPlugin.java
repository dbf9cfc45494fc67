/*
 * Bridges Unity and the album and video flow. SelectPhoto parses a type string and launches
 * AlbumActivity, and OnSelectPhotoResult routes the picked path by extension either to Unity or
 * into a VideoTrans compression whose end CompressEnd reports. CopyPhotoToPhotoAlbum copies a file
 * into DCIM/Camera on a background task. Every result reaches the Unity object named by funString
 * through UnitySendMessage, as a path or a code such as "100", "101" or "102". The static
 * CompressPath and selectType set by SelectPhoto are read later by OnSelectPhotoResult, so
 * SelectPhoto is expected to run first for each selection.
 */
package com.h3d.videotrans;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AlbumPlugin {
	
	/**
	 * Names of the Unity methods that receive results on the funString object.
	 */
	public static String OnSelectPhotoResult = "OnSelectPhotoResult";
    public static String OnSelectMediaResult = "OnSelectMediaResult";
    
    public static String OnSavePhotoResult = "OnSavePhotoResult";
    public static String funString = "_ImmortalObjects";
    
    static public String tag = "------------------------";
    /**
     * Shared with AlbumActivity, which skips opening the picker while this is true.
     */
    static public boolean isCreate = false;
    
    /**
     * Target file for compressed video, taken from SelectPhoto's argument; it keeps its earlier
     * value when the new argument has no "_" part.
     */
    static public String CompressPath;
    static public String selectType;

    public static void SelectPhoto(String opentype){ 

    	Log.e(tag,"openAndroid opentype:"+opentype);
    	if(opentype.startsWith("video/*")||opentype.startsWith("image/*")){
    		String[] data= opentype.split("_");
    		if(data.length>1)
    			CompressPath=data[1];
    		selectType =data[0];
    		opentype =data[0];
    	}else{
    		Log.e(tag,"SelectPhoto format Error");
    	}
  	
    	Intent intent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), AlbumActivity.class);
    	intent.putExtra("opentype", opentype);
    	// Cleared before startActivity, so the new activity sees false and opens the picker.
    	isCreate = false;
    	UnityPlayer.currentActivity.startActivity(intent);
     }

      public static void OnSelectPhotoResult(String path){
    	  Log.e(tag,"OnSelectPhotoResult_" +path);
          Log.e(tag,"selectType:"+selectType);
          // Extensions are matched in lower case; the file keeps its own path.
          String lowerPath = path.toLowerCase();
          if(lowerPath.endsWith(".mp4")||lowerPath.endsWith(".mov"))
          {
        	  // A video picked while only images were requested is refused with code 102.
        	  if(selectType!=null&&selectType.equals("image/*")){
        		  UnityPlayer.UnitySendMessage(funString, AlbumPlugin.OnSelectMediaResult, "102");
        		  return;
        	  }
        	  
              
        	 //压缩调用  
        	  VideoTrans video=new VideoTrans();
        	  video.InitLib();
        	  
              VideoTransConfig config =new VideoTransConfig();
              config.mSourcePath=path;
              config.mTargetPath=CompressPath;
              config.mQuality=VideoTransConfig.CompressQuality.Quality_low;
              Log.e(tag, "beforeGetLenght" );
              // The result is in milliseconds, or -1 if the query fails or a compression is
              // running on this instance.
              int length=video.QueryFileLength(path);
              Log.e(tag, "QueryFileLength"+length );
              // Integer division: 30999 ms gives 30 and is accepted, while 31000 ms gives 31 and
              // is rejected with code 100. A length of -1 gives 0 and goes on to compression.
              if(length/1000>30)
              {
            	  Log.e(tag, "leght more than 30s" );
            	  UnityPlayer.UnitySendMessage(funString, AlbumPlugin.OnSelectMediaResult, "100");
              }
            else
              {
            	  Log.e(tag, "start commpress");
            	  // CompressVideo returns as soon as its worker thread starts. The outcome arrives
            	  // later through CompressEnd, which runs on that thread.
            	  int result=video.CompressVideo(config);
            	  /*开始压缩*/
            	  if (result==0){
            		  // "1" tells Unity compression has begun; CompressEnd sends "2" when it ends.
            		  UnityPlayer.UnitySendMessage(funString, "StartAndEndCommpress", "1");
            	  }else{
            		  UnityPlayer.UnitySendMessage(funString, AlbumPlugin.OnSelectMediaResult, "101");
	        	  }
            	  Log.e(tag, "end commpress");
              	}
              
          }
          else if(lowerPath.endsWith(".png")||lowerPath.endsWith(".jpg"))
          {
        	  // Images are sent back as their unchanged path.
        	  UnityPlayer.UnitySendMessage(funString, AlbumPlugin.OnSelectPhotoResult, path);
          }
          else
          {
        	  // Other extensions get code 102 on the photo method rather than the media method.
        	  UnityPlayer.UnitySendMessage(funString, AlbumPlugin.OnSelectPhotoResult, "102");
          }
          
      }
      //执行完清理
      static public void CompressEnd(VideoTrans video)
      {
    	  // Reached from VideoTrans.OnCompressEnd on the worker thread, after mIsRunning has been
    	  // cleared.
    	  Log.e(tag, "CompressEnd" );
    	  UnityPlayer.UnitySendMessage(funString, "StartAndEndCommpress", "2");
          if(video.mResult)
          {
          	  Log.e(tag, "video.mResult success"+video.mConfig.mTargetPath );
          	  // The success message is target:width_height, e.g. "/sdcard/out.mp4:480_270" for a
          	  // low-quality 16:9 source, using the size SetPresetSize chose.
          	  UnityPlayer.UnitySendMessage(funString, AlbumPlugin.OnSelectMediaResult,video.mConfig.mTargetPath+":"+ video.mWidth+"_"+video.mHeight);
          }
          else
          {
        	  Log.e(tag, "video.mResult fail" );
        	  UnityPlayer.UnitySendMessage(funString, AlbumPlugin.OnSelectMediaResult, "101");
          }
          video.ReleaseLib();
      }

      //保存拍照 图片
    static public void CopyPhotoToPhotoAlbum(String path){
    	Log.e(tag, "CopyPhotoToPhotoAlbum_"+path);
    	//创建cam目录
    	String dst= Environment.getExternalStorageDirectory().getPath();
    	File dstFile = new File(dst+"/DCIM/Camera");
    	if(!dstFile.exists())dstFile.mkdir();

    	//源文件
    	File sourceFile = new File(path);
    	//源文件不存在时尝试去掉最后的扩展名
    	if(!sourceFile.exists()){
    		// The fallback drops the text from the last ".", so "/a/b.jpg.tmp" is read from
    		// "/a/b.jpg".
    		String temp = path.substring(0,path.lastIndexOf('.'));
    		File tmpFile = new File(temp);
    		if(!tmpFile.exists()){
    			Log.e(tag, "保存失败");
    	    	UnityPlayer.UnitySendMessage(funString, AlbumPlugin.OnSavePhotoResult,"保存失败");
    			return;
    		}
    		// The destination name comes from the original path, so "/a/b.jpg.tmp" is saved as
    		// DCIM/Camera/b_jpg.tmp.
    		copyFile(temp,dst+"/DCIM/Camera"+RecombinationName(path.substring(path.lastIndexOf("/"))));
    	}else{
        	copyFile(path,dst+"/DCIM/Camera"+RecombinationName(path.substring(path.lastIndexOf("/"))));
    	}
    }
    
    /**
     * Copies on an AsyncTask worker and reports from onPostExecute on the main thread: "0" for
     * result 1, "1" when an exception gave -1. If the source is gone by then, nothing is copied
     * and the result is still 1.
     */
    static public void copyFile(String oldPath, String newPath) { 
    	new AsyncTask<String, Void, Integer>(){

			@Override
			protected void onPreExecute() {
				Log.e(tag, "start AsyncTask :onPreExecute");
			}

			@Override
			protected Integer doInBackground(String... arg0) {
				String oldPath= arg0[0];
				String newPath=arg0[1];
				   try { 
					   File oldfile=new File(oldPath); 
			           if(oldfile.exists()){ //文件存在时 
			        	   InputStream inStream = new FileInputStream(oldPath); //读入原文件 
			               FileOutputStream fs = new FileOutputStream(newPath); 
			               byte[] buffer = new byte[1444]; 
			               int byteread = 0; 
			               while ( (byteread = inStream.read(buffer)) != -1) { 
			                   fs.write(buffer, 0, byteread); 
			               } 
			               fs.close(); 
			               inStream.close();
			               // The media scan broadcast makes the new file show up in gallery apps.
			               UnityPlayer.currentActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(newPath)))); 
			            } 
				   }catch (Exception e) { 
					   e.printStackTrace(); 
					   return -1;
				   }

				   return 1;
			}

			@Override
			protected void onPostExecute(Integer result) {
		    	if(result==1)
		    	{
		    		Log.e(tag, "保存成功");
		    		UnityPlayer.UnitySendMessage(funString, AlbumPlugin.OnSavePhotoResult,"0");
		    	}
		    	else
		    	{
		    		Log.e(tag, "保存失败");
		    		UnityPlayer.UnitySendMessage(funString, AlbumPlugin.OnSavePhotoResult,"1");
		    	}				super.onPostExecute(result);
			}
    		
    	}.execute(oldPath,newPath);
   } 
    
    
    /**
     * Replaces every "." in the last path segment with "_", then turns the last "_" back into ".".
     * So "/img.v2.png" gives "/img_v2.png", and the leading "/" is kept as the prefix.
     */
    static private String RecombinationName(String name)
    {
    	int index = name.lastIndexOf("/")+1;
    	String filePathName=name.substring(index);
    	String prefix = name.substring(0,index);
    	String temp = filePathName.replaceAll("\\.", "_");
    	StringBuilder stringBuilder= new StringBuilder(temp);
    	index = temp.lastIndexOf("_");
    	stringBuilder.replace(index, index+1, ".");
    	Log.e(tag, prefix+stringBuilder.toString());
    	return prefix+stringBuilder.toString();
    }
}
