/*
 * Tells whether a path names an existing regular file; directories and null give false.
 */
package com.tencent.vmp.utils;

import java.io.File;

public class FileUtils {
    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }
}
