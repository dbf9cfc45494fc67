/*
 * Holds one found audio file's absolute path and name, both empty by default.
 */
package com.tencent.dressup;

public class AudioFileInfo {
    public String absolute_path;
    public String file_name;

    public AudioFileInfo() {
        absolute_path = "";
        file_name = "";
    }
}
