/*
 * Writes timestamped debug lines to logcat and to a per-session text file under the app's external
 * files directory, plus a separate append-only file in app-private storage. Init opens the session
 * file and marks the logger ready, SetLogLevel decides whether LogDebug does anything, and
 * CloseLog closes the writer so a later Init starts a new file. All state is static and shared,
 * and one StringBuilder is reused for every entry.
 */
package com.tencent.dressup.util;

import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Calendar;

public class DGMLogUtil {
    /**
     * Level thresholds: LogDebug writes only when m_nlogLevel is at least DEBUG, so every other
     * level, including the default NOLOG, silences it.
     */
    static final int NOLOG = 0;
    static final int KEYLOG = 290;
    static final int KEYTIMEPRO = 295;
    static final int TIMEPRO = 296;
    static final int PROFILE = 300;
    static final int ERROR = 400;
    static final int WARNING = 500;
    static final int INFO = 700;
    static final int DEBUG = 800;
    static String m_strPath = "";
    static FileWriter m_FileWriter;
    static boolean m_bInited;
    /**
     * Reused for every entry: LogDebug trims it before appending the next line, and
     * LogDebugPrivate writes its whole contents.
     */
    static StringBuilder m_strBuilder = new StringBuilder("");
    static Calendar m_cld = null;
    static DateFormat m_sdFormatter = null;
    static String m_strLogToken = "qqx5";
    static int m_nStartTickCount,m_nUsedTicks;
    static int m_nlogLevel = 0;

    static Context mContext = null;
    /**
     * Only the first call with a non-null context opens the file; later calls keep the existing
     * path and writer until CloseLog. A null context is logged and leaves the logger uninitialised.
     */
    public static void Init(Context context) {
        mContext = context;
        if (mContext == null) {
            Log.e("qqx5", "LogUtil.Init context is null");
            return;
        }
        if (!m_bInited) {
            m_cld = Calendar.getInstance();
            // File.mkdir creates only the last directory, so the external files directory itself
            // has to exist already.
            String rootPath = mContext.getExternalFilesDir(null) + "/logs/";
            File pathFile = new File(rootPath);
            if (!pathFile.exists()) {
                pathFile.mkdir();
            }
            // The name is token_year_month_day_hour_minute_second_native.txt; Calendar.MONTH is
            // zero-based, hence the +1, so January gives 1.
            m_strPath = String.format("%s%s_%s_%s_%s_%s_%s_%s_%s.txt",
                    rootPath, //写在sd卡
                    m_strLogToken,
                    m_cld.get(Calendar.YEAR),
                    m_cld.get(Calendar.MONTH) + 1,
                    m_cld.get(Calendar.DATE),
                    m_cld.get(Calendar.HOUR_OF_DAY),
                    m_cld.get(Calendar.MINUTE),
                    m_cld.get(Calendar.SECOND),
                    "native"
            );
            File file = new File(m_strPath);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            m_sdFormatter = DateFormat.getTimeInstance();
            try {
                m_FileWriter = new FileWriter(m_strPath, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
            m_strBuilder.ensureCapacity(2048);
            // Only an open file counts; a failed open is tried again on the next Init.
            m_bInited = m_FileWriter != null;
        }
    }

    /**
     * Works independently of Init and the log level. Each call opens dgmAndroidLog.txt in the
     * app-private files directory in append mode, writes one line and closes it again. An
     * IOException is only reported to logcat.
     */
    public static void WriteLogToSDCard(String strlog)
    {
        if (mContext == null) {
            mContext = UnityPlayer.currentActivity; //防止init初始化未知等问题，再尝试重新获取一次等问题
        }

        OutputStreamWriter outputStream;
        try {
            outputStream = new OutputStreamWriter(mContext.openFileOutput("dgmAndroidLog.txt", Context.MODE_APPEND));
            try {
                outputStream.write(strlog + "\n");
            } catch (Throwable e) {
                // Closes the stream before rethrowing a write failure; the outer catch turns an
                // IOException into a logcat error.
                try {
                    outputStream.close();
                } catch (Throwable ignored) {

                }
                throw e;
            }
            outputStream.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Matching ignores case, so "debug" selects DEBUG. An unknown name is only reported through
     * LogDebug, which writes nothing unless the level is already DEBUG.
     */
    public static void SetLogLevel(String strLevel)
    {
        if (strLevel.toUpperCase().equals("DEBUG")) {
            m_nlogLevel = DEBUG;
        } else if (strLevel.toUpperCase().equals("INFO")) {
            m_nlogLevel = INFO;
        } else if (strLevel.toUpperCase().equals("WARNING")) {
            m_nlogLevel = WARNING;
        } else if (strLevel.toUpperCase().equals("ERROR")) {
            m_nlogLevel = ERROR;
        } else if (strLevel.toUpperCase().equals("PROFILE")) {
            m_nlogLevel = PROFILE;
        } else if (strLevel.toUpperCase().equals("TIMEPRO")) {
            m_nlogLevel = TIMEPRO;
        } else if (strLevel.toUpperCase().equals("KEYTIMEPRO")) {
            m_nlogLevel = KEYTIMEPRO;
        } else if (strLevel.toUpperCase().equals("KEYLOG")) {
            m_nlogLevel = KEYLOG;
        } else if (strLevel.toUpperCase().equals("NOLOG")) {
            m_nlogLevel = NOLOG;
        } else {
            LogDebug(String.format("Invalid LogLevel: %s", strLevel));
        }
    }

    public static void LogDebug(String strlog)
    {
        if (m_nlogLevel < DEBUG) {
            return;
        }

        if (!m_bInited) {
            return;
        }

        if (m_strBuilder.length() != 0)
        {
            // Length never exceeds capacity, so min is length minus one and the delete keeps only
            // the final character, the previous entry's newline. Example: a 40-character entry is
            // cut down to just its "\n" before the new text is appended.
            int min = Min(m_strBuilder.length(), m_strBuilder.capacity()) - 1;
            m_strBuilder.delete(0, min);
        }

        // The time of day and the token run together, with no separator, before " Debug - ".
        m_strBuilder.append(String.format("%s%s Debug - ", m_sdFormatter.format(Calendar.getInstance().getTime()), m_strLogToken));
        // Caps the message at 2000 characters; the capped text is also what goes to logcat.
        if (strlog.length() > 2000)
        {
            strlog = strlog.substring(0, 2000);
        }
        m_strBuilder.append(strlog);
        m_strBuilder.append("\n");

        LogDebugPrivate(strlog);
    }

    public static void LogProfile(String strlog)
    {
    }

    /**
     * Clearing m_bInited makes LogDebug a no-op until Init opens a new timestamped file.
     */
    public static void CloseLog()
    {
        if (m_FileWriter != null) {
            try {
                m_FileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            m_FileWriter = null;
        }
        m_bInited = false;
    }

    static int Min(int a, int b)
    {
        return a < b ? a : b;
    }
    /**
     * Sends only the message to logcat, but writes the builder to the file with its prefix and
     * newline included, flushing after each entry.
     */
    private static void LogDebugPrivate(String strlog) {
        android.util.Log.d(m_strLogToken, strlog);
        try {
            m_FileWriter.write(m_strBuilder.toString());
            m_FileWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
