/*
 * Runs a crop screen built entirely in code. onCreate decodes the picture named by the intent's
 * data, creates a CropView with the asked output size and outline colour, and places it above a
 * row of two buttons. CropView fits the picture into its bounds, centres the largest frame with
 * the output's aspect ratio, and lets drags move that frame without leaving the picture. save asks
 * CropView for the cropped and scaled bitmap and writes it to the output Uri. image and frame are
 * only set once onSizeChanged has run at the first layout.
 */
package com.lanbetec.takepiclib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanbetec.takepiclib.util.CropPicManager;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the source picture fitted to the screen and over it the largest frame of the asked shape,
 * drawn in the outline colour, which the person drags to place. OK crops the part under the frame,
 * scales it to the asked size and saves it to the output Uri (PNG when its path ends in .png, else
 * JPEG), answering RESULT_OK, or CropPicManager.RESULT_ERROR when the picture can't be read or
 * written. Cancel and Back answer RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {
	private CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives 0, and CropView divides by both sizes, so callers are expected to
		// set them through CropImageIntentBuilder.
		int outputX = getIntent().getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_X, 0);
		int outputY = getIntent().getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_Y, 0);
		Bitmap source;
		try {
			// Any exception while opening or decoding leaves source null, which ends the activity
			// with RESULT_ERROR below.
			InputStream in = getContentResolver().openInputStream(getIntent().getData());
			try {
				source = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			source = null;
		}
		// decodeStream also answers null for data it cannot decode.
		if (source == null) {
			setResult(CropPicManager.RESULT_ERROR);
			finish();
			return;
		}
		cropView = new CropView(this, source, outputX, outputY,
				getIntent().getIntExtra(CropImageIntentBuilder.EXTRA_OUTLINE_COLOR, Color.WHITE));

		Button cancel = new Button(this);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button ok = new Button(this);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		LinearLayout buttons = new LinearLayout(this);
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		// Zero height with weight 1 gives the crop view all the height the buttons leave.
		root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	private void save() {
		Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			Bitmap scaled = cropView.cropped();
			// Any exception from cropping, opening or writing sets RESULT_ERROR; the activity
			// finishes in either case.
			OutputStream out = getContentResolver().openOutputStream(output);
			try {
				// The format follows the output path's extension: ".../avatar.PNG" is written as
				// PNG, and any other path as JPEG at quality 90.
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

	/** The picture fitted to the view, and the frame kept inside it, in view pixels. */
	static class CropView extends View {
		private final int outputX;
		private final int outputY;
		private final Bitmap picture;
		private final Paint outline = new Paint();
		/**
		 * image is the picture's on-screen rectangle and frame is the crop rectangle, both in view
		 * pixels. lastX and lastY hold the previous touch point, from which drag deltas are taken.
		 */
		private final RectF image = new RectF();
		private final RectF frame = new RectF();
		private float lastX;
		private float lastY;

		CropView(Context context, Bitmap picture, int outputX, int outputY, int outlineColor) {
			super(context);
			this.picture = picture;
			this.outputX = outputX;
			this.outputY = outputY;
			outline.setColor(outlineColor);
			outline.setStyle(Paint.Style.STROKE);
			// Three density-independent pixels, so the outline looks equally wide on every screen
			// density.
			outline.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Fit-inside scale: a 2000x1000 picture in a 1000x1500 view scales by 0.5 to 1000x500,
			// placed with its top at 500.
			float scale = Math.min((float) w / picture.getWidth(), (float) h / picture.getHeight());
			float width = picture.getWidth() * scale;
			float height = picture.getHeight() * scale;
			image.set((w - width) / 2, (h - height) / 2, (w + width) / 2, (h + height) / 2);
			// The widest frame with the outputX:outputY ratio that fits the fitted picture. For
			// that 1000x500 picture and a 1:1 output, frameWidth is min(1000, 500) = 500, giving a
			// centred 500x500 frame.
			float frameWidth = Math.min(width, height * outputX / outputY);
			float frameHeight = frameWidth * outputY / outputX;
			frame.set(image.centerX() - frameWidth / 2, image.centerY() - frameHeight / 2,
					image.centerX() + frameWidth / 2, image.centerY() + frameHeight / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(picture, null, image, null);
			canvas.drawRect(frame, outline);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// The move is clamped so the frame stays inside image: dx lies between image.left
				// - frame.left and image.right - frame.right. A frame 20 px from the right edge
				// can therefore move at most 20 px right.
				float dx = Math.max(image.left - frame.left, Math.min(image.right - frame.right, event.getX() - lastX));
				float dy = Math.max(image.top - frame.top, Math.min(image.bottom - frame.bottom, event.getY() - lastY));
				frame.offset(dx, dy);
				invalidate();
			}
			// Recorded on every event, DOWN included, so each MOVE is measured from the previous
			// point.
			lastX = event.getX();
			lastY = event.getY();
			// Returning true keeps the rest of the gesture coming to this view.
			return true;
		}

		/** The part of the picture under the frame, scaled to the asked size. */
		Bitmap cropped() {
			// Converts view pixels back to picture pixels. With the 0.5 fit above, the scale is 2,
			// so a frame edge 100 px into image becomes picture column 200.
			float scale = picture.getWidth() / image.width();
			Rect part = new Rect(Math.round((frame.left - image.left) * scale), Math.round((frame.top - image.top) * scale),
					Math.round((frame.right - image.left) * scale), Math.round((frame.bottom - image.top) * scale));
			// Clips any rounding overshoot so that createBitmap stays inside the picture.
			part.intersect(0, 0, picture.getWidth(), picture.getHeight());
			Bitmap cropped = Bitmap.createBitmap(picture, part.left, part.top, part.width(), part.height());
			// The result is always exactly outputX by outputY, whatever the frame's size in
			// picture pixels.
			return Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
		}
	}
}
