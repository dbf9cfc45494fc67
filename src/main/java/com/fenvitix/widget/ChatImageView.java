/*
 * Shows one image fetched by path through LruCacheImageLoader, and draws a spinning loading icon
 * until the bitmap arrives. loadImage sets the loading flag and starts a Handler loop that
 * invalidates every 300 ms, so onDraw turns the icon a quarter turn on each tick. The fetch
 * callback hands the bitmap to render, which builds a scaled BitmapShader, clears the loading flag
 * and stops the loop. onDraw then fills the view, or a rounded rect inset by the border width,
 * with that shader. render also runs on size changes because it needs a non-zero size, and attach
 * and detach restart and stop the loop.
 */
package com.fenvitix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.fenvitix.customer.R;
import com.fenvitix.preview.ImageViewer;
import com.fenvitix.utils.LruCacheImageLoader;

public class ChatImageView extends AppCompatImageView {

  /**
   * Wrap limit for loopCount. It is a multiple of 4, so wrapping from 4001 to 1 keeps the rotation
   * steps in order: 4000 gives step 0, then 1 gives step 1.
   */
  private static final int MAX_LOOP_COUNT = 4000;
  private static final String TAG = "ChatImageView";
  public static final int ALIGN_DEFAULT = 1;
  public static final int ALIGN_LEFT_TOP = 2;
  public static final int ALIGN_RIGHT_TOP = 3;
  private final Matrix matrix = new Matrix();
  private RectF drawRect = new RectF();
  private Bitmap imageBitmap;
  private BitmapShader shader;
  private Paint paint;
  private Handler handler;
  private int loopCount;
  private int align;
  private Paint borderPaint;
  private float borderWidth;
  private float borderRadius;
  private Paint loadingPaint;
  private Bitmap loadingBitmap;
  private String filePath;
  /**
   * The posted runnable reads this to decide whether to post itself again, so clearing it lets a
   * pending tick run once more without reposting.
   */
  private Boolean timerRunning;
  /**
   * While true, onDraw shows the loading icon instead of the image; only render sets it back to
   * false.
   */
  private Boolean loading = false;

  /**
   * onDraw unboxes this, so it must not be null once an image is drawn.
   */
  private Boolean showBorder = false;
  private Boolean needPreview = false;

  public ChatImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ChatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    paint = new Paint();
    paint.setStyle(Paint.Style.FILL);
    paint.setAntiAlias(true);
    //边框画笔
    borderPaint = new Paint();
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setAntiAlias(true);
    borderPaint.setColor(getResources().getColor(R.color.line));
    borderWidth = getResources().getDimensionPixelSize(R.dimen.borderWidth);
    borderPaint.setStrokeWidth(borderWidth);
    loadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
    loadingPaint = new Paint();
    loadingPaint.setStyle(Paint.Style.FILL);
    loadingPaint.setAntiAlias(true);
    handler = new Handler();
    timerRunning = false;
    loopCount = 0;
    align = ALIGN_DEFAULT;
    borderRadius = getResources().getDimensionPixelSize(R.dimen.borderRadius);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    render();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Restarting resets loopCount to 0, so the icon starts again from its unrotated step.
    if (loading) {
      startTimer();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    stopTimer();
    super.onDetachedFromWindow();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (loading) {
      drawLoading(canvas);
    } else {
      paint.setShader(shader);
      if (imageBitmap != null) {
        if (showBorder) {
          // Example: a drawRect of 0,0,200,100 with borderWidth 2 gives 2,2,198,98, rounded by
          // borderRadius at each corner.
          RectF borderRect = new RectF(
            this.drawRect.left + borderWidth,
            this.drawRect.top + borderWidth,
            this.drawRect.right - borderWidth,
            this.drawRect.bottom - borderWidth
          );
          canvas.drawRoundRect(borderRect, borderRadius, borderRadius, paint);
        } else {
          canvas.drawRect(this.drawRect, paint);
        }
      }
    }
  }

  private void drawLoading(Canvas canvas) {
    // 获取当前View的实际宽度和高度
    int viewWidth = getWidth();
    int viewHeight = getHeight();
    if (viewWidth > 0 && viewHeight > 0) {
      // 在中心位置绘制loading图标
      float centerX = viewWidth / 2f;
      float centerY = viewHeight / 2f;
      float loadingWidth = loadingBitmap.getWidth();
      float left = centerX - (loadingWidth / 2f);
      float top = centerY - (loadingWidth / 2f);
      // Picks one of four quarter turns: loopCount 6 gives step 2, a 180-degree rotation, and at
      // 300 ms per tick the icon makes a full turn every 1.2 s.
      int step = this.loopCount % 4;
      canvas.drawBitmap(rotateBitmap(loadingBitmap, step * 90, left, top), left, top, loadingPaint);
    }
  }

  /**
   * Returns a new bitmap of the source rotated by the given degrees through Bitmap.createBitmap,
   * or the source itself when its width is 0 or its height is not positive; it is called on every
   * loading frame.
   */
  private Bitmap rotateBitmap(Bitmap bitmap, float rotate, float x, float y) {
    if (bitmap == null) {
      return null;
    }
    float width = bitmap.getWidth();
    float height = bitmap.getHeight();
    if (width == 0 || height <= 0) {
      return bitmap;
    }
    Matrix matrix = new Matrix();
    matrix.postTranslate(0f, 0f);
    matrix.setRotate(rotate);
    Bitmap newBmp = Bitmap.createBitmap(
      bitmap, 0, 0,
      (int) width, (int) height, matrix, false
    );
    return newBmp;
  }

  private void startTimer() {
    // A loop still pending from an earlier start is dropped, so only one loop runs.
    handler.removeCallbacksAndMessages(null);
    timerRunning = true;
    loopCount = 0;
    Runnable runnable = new Runnable() {
      public void run() {
        // Invalidates before counting, so the draw that follows sees the incremented count.
        invalidate();
        loopCount++;
        if (loopCount > MAX_LOOP_COUNT) {
          loopCount = 1;
        }
        if (timerRunning == true) {
          handler.postDelayed(this, 300);
        }
      }
    };
    // Draws the first frame at once instead of waiting 300 ms.
    invalidate();
    handler.postDelayed(runnable, 300);
  }

  private void stopTimer() {
    // Only clears the flag: a tick already posted still runs once, invalidates and then stops
    // reposting. loading is left as it is, so the icon stays drawn at its last step unless render
    // clears it.
    timerRunning = false;
  }

  /**
   * The click listener reads needPreview, loading and imageBitmap at click time, so later state
   * changes take effect without resetting it, and a preview opens only when an image is shown. A
   * null argument throws when unboxed.
   */
  public void setNeedPreview(Boolean needPreview) {
    this.needPreview = needPreview;
    if (needPreview) {
      setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          if (ChatImageView.this.needPreview && !ChatImageView.this.loading && ChatImageView.this.imageBitmap != null) {
            ImageViewer.show(imageBitmap);
          }
        }
      });
    } else {
      this.setOnClickListener(null);
    }
  }

  public void setAlign(int value) {
    // Values other than the three ALIGN constants are ignored, and the previous alignment is kept.
    if (ALIGN_DEFAULT == value || ALIGN_LEFT_TOP == value || ALIGN_RIGHT_TOP == value) {
      this.align = value;
    }
  }

  public void loadImage(String filePath) {
    loadImage(filePath, false);
  }

  /**
   * filePath is replaced even for a null or empty path, so a fetch still pending for the old path
   * is then dropped, while the old bitmap and the loading state stay as they are.
   */
  public void loadImage(String filePath, Boolean showBorder) {
    this.filePath = filePath;
    this.showBorder = showBorder;
    if (filePath == null || filePath.isEmpty()) {
      return;
    }
    // imageBitmap is not cleared here; the loading flag hides it until the new bitmap is rendered.
    loading = true;
    startTimer();
    // A copy of the requested path, compared in the callback with the field, which later calls may
    // change.
    final String path = filePath;
    LruCacheImageLoader.getInstance().fetchBitmap(this.filePath, new LruCacheImageLoader.BitmapCallback() {
      @Override
      public void onBitmapLoad(Bitmap bitmap) {
        // A fetch for a path this view no longer shows is dropped; a failed one stops the icon.
        if (!path.equals(ChatImageView.this.filePath)) {
          return;
        }
        if (bitmap != null) {
          imageBitmap = bitmap;
          render();
        } else {
          stopTimer();
        }
      }
    });
  }

  /**
   * Does nothing until both a bitmap and a non-zero size exist, which is why both the fetch
   * callback and onSizeChanged call it.
   */
  private void render() {
    float viewWidth = getWidth();
    float viewHeight = getHeight();
    if (imageBitmap == null || viewWidth <= 0 || viewHeight <= 0) {
      return;
    }
    float imageWidth = imageBitmap.getWidth();
    float imageHeight = imageBitmap.getHeight();
    shader = new BitmapShader(imageBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    float scaleX = viewWidth / imageWidth;
    float scaleY = viewHeight / imageHeight;
    // The larger factor makes the image cover the whole view, and the overflow is cut off at the
    // right or bottom since no translation is applied. A 400x100 image in a 200x100 view gets
    // scaleX 0.5 and scaleY 1, so scale is 1 and the right 200 pixels fall outside.
    float scale = Math.max(scaleX, scaleY);
    this.drawRect.set(0f, 0f, viewWidth, viewHeight);
    // 设置图片矩阵
    matrix.setScale(scale, scale);
    shader.setLocalMatrix(matrix);
    loading = false;
    stopTimer();
    invalidate();
  }
}
