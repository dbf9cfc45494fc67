package com.fenvitix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures for sending: their type, and a copy saved at a quality.
 */
public class Compress {
    /** The picture's MIME type ("image/jpeg", "image/png"...), "" when it is no picture. */
    public static String getImageType(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outMimeType != null ? options.outMimeType : "";
    }

    /** Saves the picture at dst (PNG when dst ends in .png, else JPEG at the quality); answers dst, or null. */
    public static String compressImage(String src, String dst, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            return null;
        }
        Bitmap.CompressFormat format = dst.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(dst)) {
            bitmap.compress(format, quality, out);
            return dst;
        } catch (IOException e) {
            return null;
        }
    }
}
