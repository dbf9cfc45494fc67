/*
 * Collects the crop size, save Uri, outline colour and source picture, and packs them into an
 * explicit intent for CropImageActivity under the extra keys that activity reads.
 */
package com.lanbetec.takepiclib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Builds the intent of CropImageActivity: crop the source picture to outputX x outputY and save it
 * to the given Uri.
 */
public class CropImageIntentBuilder {
	/**
	 * Package-private, so CropImageActivity reads the same keys they are written with.
	 */
	static final String EXTRA_OUTPUT_X = "outputX";
	static final String EXTRA_OUTPUT_Y = "outputY";
	static final String EXTRA_OUTLINE_COLOR = "outlineColor";

	private final int outputX;
	private final int outputY;
	private final Uri saveUri;
	/**
	 * Stays 0 unless setOutlineColor is called, and getIntent puts the value in the intent either
	 * way.
	 */
	private int outlineColor;
	private Uri sourceImage;

	public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
		this.outputX = outputX;
		this.outputY = outputY;
		this.saveUri = saveUri;
	}

	public CropImageIntentBuilder setOutlineColor(int color) {
		this.outlineColor = color;
		return this;
	}

	public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
		this.sourceImage = sourceImage;
		return this;
	}

	public Intent getIntent(Context context) {
		Intent intent = new Intent(context, CropImageActivity.class);
		// The source goes in as the intent's data, which CropImageActivity opens through its
		// content resolver.
		intent.setData(sourceImage);
		intent.putExtra(EXTRA_OUTPUT_X, outputX);
		intent.putExtra(EXTRA_OUTPUT_Y, outputY);
		intent.putExtra(EXTRA_OUTLINE_COLOR, outlineColor);
		// The save Uri goes under MediaStore.EXTRA_OUTPUT, the key CropImageActivity.save reads it
		// back from.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
		return intent;
	}
}
