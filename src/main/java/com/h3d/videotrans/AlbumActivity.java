/*
 * Short-lived landscape activity that opens the system content picker for the MIME type in the
 * "opentype" extra. It turns the chosen item's Uri into a file path, passes it to
 * AlbumPlugin.OnSelectPhotoResult, then finishes. AlbumPlugin.isCreate is cleared by AlbumPlugin
 * before launch and set here once the picker starts, so a later onCreate does not open a second
 * picker.
 */
package com.h3d.videotrans;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class AlbumActivity extends Activity {
	static public String tag = "------------------------";
	private String opentype= null;
	
	@Override
	protected void onResume() 
	{
		Log.e(tag, "AlbumActivity onResume");
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{ 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
		}
		
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Log.e(tag,"AlbumActivity onCreate");
        super.onCreate(savedInstanceState);
        // While isCreate is already true no picker is started, and the activity only waits for a
        // result.
        if (AlbumPlugin.isCreate)return;
        
        try 
        {
        	opentype =getIntent().getStringExtra("opentype");
		} 
        catch (Exception e) 
        {
        	System.err.println("cache\u05e1\ufffd\ufffd\u04bb\ufffd\ufffd\ufffd\ucce3 \ufffd\ufffdAlbumActivity:"+e.toString());
		}
        Log.e(tag,"SavePath:"+opentype);
	        	Intent intent = new Intent();
		       
		         /* 按传入的类型筛选内容 */
		        intent.setType(opentype);
		        
		         /* 使用Intent.ACTION_GET_CONTENT这个Action */
		        intent.setAction(Intent.ACTION_GET_CONTENT); 
		         /* 取得相片后返回本画面 */
		        startActivityForResult(intent, 99);
		        AlbumPlugin.isCreate = true;
	}
	
	public String getPath(Uri uri) {

		return FilePathUtil.getFilePathByUri(getApplicationContext(), uri);
	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.e(tag,"AlbumActivity onActivityResult:"+resultCode+ "   requestCode:"+requestCode);
		
		if(resultCode == RESULT_OK)
		{
			// Request code 99 matches the startActivityForResult call in onCreate. A cancelled
			// pick or any other result skips straight to finish.
			if(requestCode == 99)
			{
				try{
						// Errors from a null Uri or from the path lookup are only logged, and the
						// activity still finishes below.
						AlbumPlugin.OnSelectPhotoResult(getPath(data.getData()));
				}catch (Exception e){
					Log.e("Exception", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:"+e);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		  /* 将Activity结束 */
        this.finish();
	}
}
