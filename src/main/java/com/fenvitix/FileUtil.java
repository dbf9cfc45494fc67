/*
 * Saves, deletes and reads whole text files. Reads and writes are limited to MAX_FILE_SIZE, and
 * string conversion uses the platform default charset. Failures are logged instead of thrown, so
 * callers learn of them only through a null result or a missing file.
 */
package com.fenvitix;

import android.util.Log;

import com.fenvitix.foundation.INTLLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtil {

    /**
     * 100 MiB, i.e. 104,857,600 bytes.
     */
    final static int MAX_FILE_SIZE = 100 * 1024 * 1024;

    public static void saveFile(String content, String filePath, String fileName, boolean append) {

        FileOutputStream outputStream = null;
        try {
            byte[] buf = content.getBytes();
            // Content over the limit is dropped silently and no file is touched.
            if (buf.length > MAX_FILE_SIZE) {
                return;
            }

            File dir = new File(filePath);
            // Creates missing parent directories before the file.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(filePath, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            // With append true the bytes go after the existing content; with false the file is
            // overwritten.
            outputStream = new FileOutputStream(file, append);
            outputStream.write(buf);
        } catch (Throwable e) {
            INTLLog.e(Log.getStackTraceString(e));
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable e) {
                    INTLLog.e(Log.getStackTraceString(e));
                }
            }
        }

    }

    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.isFile() && file.exists()) {
            return file.delete();
        } else {
            // Also false when the path is a directory.
            return false;
        }
    }

    public static String getFile(String filePath, String fileName) {
        String content = null;
        FileInputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            File file = new File(filePath, fileName);
            // Returns null when the file is missing, over the size limit, or fails to read,
            // because content starts out as null.
            if (!file.exists()) {
                return null;
            }
            if (file.length() > MAX_FILE_SIZE) {
                return null;
            }

            inputStream = new FileInputStream(file);

            byte[] buf = new byte[1024];
            int len = 0;

            byteArrayOutputStream = new ByteArrayOutputStream();
            // Copies the file in 1024-byte chunks into memory until read reports end of stream.
            while ((len = inputStream.read(buf)) != -1) {
                byteArrayOutputStream.write(buf, 0, len);
            }

            byte[] readBuf = byteArrayOutputStream.toByteArray();

            // Bytes are decoded with the platform default charset, matching how saveFile encodes
            // them.
            content = new String(readBuf);

        } catch (Throwable e) {
            INTLLog.e(Log.getStackTraceString(e));
        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (Throwable e) {
                    INTLLog.e(Log.getStackTraceString(e));
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable e) {
                    INTLLog.e(Log.getStackTraceString(e));
                }
            }
        }
        return content;
    }
}
