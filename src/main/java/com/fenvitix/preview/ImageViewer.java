/*
 * Shows a bitmap full screen in a translucent dialog through a static singleton. build must run
 * first: it stores the context and creates the dialog and its view, and show without a prior build
 * returns silently. A tap on the view, or the key release handled in onKey, closes the dialog. The
 * dialog's dismiss hook then calls the listener passed to the latest show.
 */
package com.fenvitix.preview;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

public class ImageViewer implements DialogInterface.OnKeyListener,OnDismissListener{
    private static Context context;
    private static final ImageViewer instance=new ImageViewer();
    private ImageViewer(){}
    private static final String TAG = ImageViewer.class.getSimpleName();
    private AlertDialog dialog;
    private Bitmap bitmap;
    private ImageViewerView viewer;
    private OnDismissListener onDismissListener;

    /**
     * Replaces the listener on each call, so show(bitmap) clears any earlier one; a null bitmap
     * keeps the previously shown image.
     */
    protected void setViewSource(Bitmap bitmap, OnDismissListener listener){
        this.bitmap= bitmap;
        this.onDismissListener = listener;
        viewer.setBitmapResource(bitmap);
    }

    protected void createDialog(Context context){
        viewer = new ImageViewerView(context);
        viewer.setOnDismissListener(this);
        dialog=new AlertDialog.Builder(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
                .setView(viewer)
                .setOnKeyListener(this)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onDismissListener!=null){
                    onDismissListener.onDismiss();
                }
            }
        });
    }

    protected void show(){
        dialog.show();
    }


    /**
     * Each call builds a fresh dialog and view, dropping the earlier ones.
     */
    public static void build(Context context){
        ImageViewer.context=context;
        instance.createDialog(context);
    }
    /**
     * Show public ImageViewer method
     */
    public static void show(Bitmap bitmap, OnDismissListener listener) {
        if(context==null)
            return;
        instance.setViewSource(bitmap,listener);
        instance.show();
    }

    public static void show(Bitmap bitmap) {
        show(bitmap, null);
    }


    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((keyCode == 4)
                && (event.getAction() == KeyEvent.ACTION_UP)
                && !event.isCanceled()) {
            this.dialog.cancel();
        }
        // Returns true for every key, so the dialog's default key handling never runs.
        return true;
    }

    @Override
    public void onDismiss() {
        dialog.dismiss();
    }
}
