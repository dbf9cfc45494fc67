package com.lanbetec.takepiclib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lanbetec.takepiclib.util.CropPicManager;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the largest centred part of the source picture that has the asked shape, scales it to the
 * asked size and saves it to the output Uri (PNG when its path ends in .png, else JPEG). Answers
 * RESULT_OK, or CropPicManager.RESULT_ERROR when the picture can't be read or written.
 */
public class CropImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int outputX = getIntent().getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_X, 0);
		int outputY = getIntent().getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_Y, 0);
		Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			Bitmap source;
			InputStream in = getContentResolver().openInputStream(getIntent().getData());
			try {
				source = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			int width = Math.min(source.getWidth(), source.getHeight() * outputX / outputY);
			int height = width * outputY / outputX;
			Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
			Bitmap scaled = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
			OutputStream out = getContentResolver().openOutputStream(output);
			try {
				boolean png = output.getPath() != null && output.getPath().toLowerCase().endsWith(".png");
				scaled.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			setResult(RESULT_OK);
		} catch (Exception e) {
			setResult(CropPicManager.RESULT_ERROR);
		}
		finish();
	}
}
