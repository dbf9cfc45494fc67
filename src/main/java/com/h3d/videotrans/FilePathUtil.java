package com.h3d.videotrans;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked Uri into a readable file path: file Uris by their path, content Uris by their
 * readable data column, and anything else (a document provider's, say) by a copy in the app's
 * cache under its display name in lower case (the callers lower-case the path), which keeps the
 * extension they go by.
 */
public class FilePathUtil {
	private static String TAG = "FilePathUtil";

	public static String getFilePathByUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String data = queryColumn(context, uri, MediaStore.MediaColumns.DATA);
		if (data != null && new File(data).canRead()) {
			return data;
		}
		return copyToCache(context, uri);
	}

	private static String queryColumn(Context context, Uri uri, String column) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] {column}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(column);
				return index >= 0 ? cursor.getString(index) : null;
			}
		} catch (Exception e) {
			Log.e(TAG, "query " + column + ": " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private static String copyToCache(Context context, Uri uri) {
		String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
		if (name == null) {
			name = uri.getLastPathSegment();
		}
		File file = new File(context.getCacheDir(), new File(String.valueOf(name)).getName().toLowerCase());
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				in.close();
			}
			return file.getPath();
		} catch (Exception e) {
			Log.e(TAG, "copy " + uri + ": " + e);
			return null;
		}
	}
}
