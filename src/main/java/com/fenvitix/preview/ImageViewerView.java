/*
 * Full-size image holder for the preview dialog. It inflates the image_viewer layout into itself,
 * shows a bitmap in the contained ImageView and turns any tap on itself into a dismiss request for
 * its listener. When its size changes it enlarges a bitmap smaller than itself to fit, keeping the
 * aspect ratio.
 */
package com.fenvitix.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvitix.customer.R;
import com.fenvitix.foundation.INTLLog;

public class ImageViewerView extends RelativeLayout implements OnDismissListener {

    private Bitmap bitmap;
    private ImageView ivHolder;
    private OnDismissListener onDismissListener;

    public ImageViewerView(Context context) {
        super(context);
        init();
    }

    public ImageViewerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageViewerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.image_viewer, this);
        ivHolder = (ImageView)findViewById(R.id.iverHolder);
        // A click anywhere on the whole layout, not only on the image, triggers dismissal; with no
        // listener set the tap does nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss();
            }
        });
    }

    public void setBitmapResource(Bitmap bitmap) {
        if (bitmap != null) {
            this.bitmap = bitmap;
            ivHolder.setImageBitmap(bitmap);
        }
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    @Override
    public void onDismiss() {
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs only on size changes, so a bitmap set after layout keeps its original size until
        // the next change.
        if (bitmap != null){
            try {
                float maxW = getWidth();
                float maxH = getHeight();
                float orgW = bitmap.getWidth();
                float orgH = bitmap.getHeight();
                // Only bitmaps smaller than the view in both directions are scaled; the positive
                // check also keeps the divisions below away from zero.
                if (orgW > 0 && orgH > 0 && orgW < maxW && orgH < maxH){
                    float scaleX = maxW / orgW;
                    float scaleY = maxH / orgH;
                    // The smaller factor keeps both sides inside the view: a 540x480 bitmap in a
                    // 1080x1920 view gives factors 2 and 4, so 2 is used and the bounds become
                    // 1080x960.
                    float scale = scaleX > scaleY ? scaleY : scaleX;
                    Drawable drw = new BitmapDrawable(bitmap);
                    drw.setBounds(0, 0, (int)(orgW * scale), (int)(orgH * scale));
                    ivHolder.setImageDrawable(drw);
                }

            }catch (Throwable throwable){
                INTLLog.e(Log.getStackTraceString(throwable));
            }


        }
    }
}
