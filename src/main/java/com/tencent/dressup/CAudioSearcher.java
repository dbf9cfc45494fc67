/*
 * Walks a directory tree on a background thread for files with a given extension and reports each
 * hit, then the end of the search, to Unity. The worker adds an AudioFileInfo to a concurrent
 * queue and posts ONE_AUDIO_FOUND to m_handler. The handler polls one entry per message, turns it
 * into JSON and sends it through DGMMainActivity.SendJsonToUnity. m_has_search_task allows one
 * search at a time, and StopSearch sets m_need_stop, which the worker checks before each directory
 * and each entry.
 */
package com.tencent.dressup;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class CAudioSearcher {

    /**
     * Message codes the worker posts to m_handler; each maps to one Unity callback.
     */
    private static final int ONE_AUDIO_FOUND = 0;
    private static final int NORMAL_SEARCH_OVER = 1;
    private static final int REQUIRE_STOP = 2;

    /**
     * Set by StopSearch, cleared by StartSearch and polled by the worker thread.
     */
    private boolean m_need_stop = false;
    private boolean m_has_search_task = false;
    private File m_working_file;
    private String m_search_suffix = "";
    /**
     * Concurrent because the worker adds to it while the handler's thread polls it.
     */
    private Queue<AudioFileInfo> m_found_audio_list = new ConcurrentLinkedQueue<AudioFileInfo>();

    /**
     * Returns -1 when a search is already running; otherwise 0, even if DoSearchWork then reports
     * that the root is not a directory.
     */
    public int StartSearch(String search_root, String suffix)
    {
        if(m_has_search_task)
        {

            String ret_json = "[CAudioSearcher][StartSearch] now has another search task";
            ErrorLog("[CAudioSearcher][StartSearch] now has one search_task");
            SendJsonToUnity("OnSearchOver",ret_json);

            return -1;
        }

        DebugLog("[CAudioSearcher][StartSearch] para path:" + search_root + " para suffix:" + suffix);

        // A null or empty root falls back to a fixed folder under external storage.
        if(search_root == null || search_root.isEmpty())
            search_root = Environment.getExternalStorageDirectory().getPath() + "/H3d_karaoke_music/";

        DebugLog("[CAudioSearcher][StartSearch] work_dir:"+search_root);
        // Cleared before starting, so a stop request left over from the last search does not end
        // this one at once.
        m_need_stop = false;
        DoSearchWork( search_root,suffix);

        return  0;
    }

    /**
     * Wraps the path and name as JSON; String.valueOf turns a null field into "null", and a
     * JSONException yields "".
     */
    public String GetWrapperJson(AudioFileInfo afi)
    {
        JSONObject json_ret = new JSONObject();

        try
        {
            json_ret.put("absolute_path", String.valueOf(afi.absolute_path));
            json_ret.put("file_name", String.valueOf(afi.file_name));
        }catch (JSONException e)
        {
            String ret_json = "";
            ErrorLog("[CAudioSearcher][GetWrapperJson] throw exception:" + e.toString());
            return ret_json;
        }

        String ret_json = json_ret.toString();

        return ret_json;
    }

    /**
     * Built without a looper argument, so it binds to the looper of the thread that constructs
     * this object, and worker messages are handled there.
     */
    private Handler m_handler =  new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case ONE_AUDIO_FOUND:
                    // The worker posts one message after each add, so each poll here finds the
                    // entry that message stands for.
                    if(!m_found_audio_list.isEmpty())
                    {
                        AudioFileInfo afi = m_found_audio_list.poll();
                        String json = GetWrapperJson(afi);
                        SendJsonToUnity("OnOnAuidoFound",json);
                    }
                    break;
                case NORMAL_SEARCH_OVER:
                SendJsonToUnity("OnSearchOver","normal complete");
                    break;
                case REQUIRE_STOP:
                SendJsonToUnity("OnSearchOver", "required stopped");
                   break;
            }
        }
    };

    /**
     * Creates the root if it is missing; a path that is still not a directory is reported to Unity
     * without starting a thread.
     */
    public void DoSearchWork(String search_root, final String suffix)
    {
            File fileDir = new File(search_root);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            if (!fileDir.isDirectory()) {
                String ret_json = "[CAudioSearcher][StartSearch] search_root is not dir";
                ErrorLog("[CAudioSearcher][DoSearchWork] dir:" + search_root);
                SendJsonToUnity("OnSearchOver",ret_json);
                return;
            }

            // Kept in fields that the worker thread reads.
            m_working_file = fileDir;
            m_search_suffix = suffix;
            // Set before the worker starts, which clears it when it ends.
            m_has_search_task = true;

            // Breadth-first walk of the directory tree on a worker thread
            new Thread(new Runnable() {
                public void run() {
                    LinkedList<File> queue = new LinkedList<File>();
                    queue.add(m_working_file);

                    while (!queue.isEmpty()) {
                        DebugLog("[CAudioSearcher] thread working");
                        if (m_need_stop) {
                            m_handler.sendEmptyMessage(REQUIRE_STOP);
                            m_has_search_task = false;
                            return;
                        }

                        File file = queue.removeFirst();
                        File[] temp_files = file.listFiles();
                        // listFiles returns null for unreadable paths, which are skipped.
                        if(temp_files==null)
                            continue;

                        for (int i=0;i< temp_files.length;++i)
                        {
                            if (m_need_stop) {
                                m_handler.sendEmptyMessage(REQUIRE_STOP);
                                m_has_search_task = false;
                                return;
                            }

                            File f = temp_files[i];
                            // Subdirectories go to the tail of the queue, so the walk is
                            // breadth-first.
                            if (f.isDirectory()) {
                                queue.add(f);
                            } else {
                                String temp_suffix = GetFileSuffix(f);
                                // Case-insensitive and without the dot: suffix "mp3" matches
                                // "Song.MP3".
                                if (temp_suffix.toLowerCase().equals(m_search_suffix.toLowerCase())) {
                                    AudioFileInfo afi = new AudioFileInfo();
                                    afi.absolute_path = f.getAbsolutePath();
                                    afi.file_name = f.getName();
                                    m_found_audio_list.add(afi);
                                    m_handler.sendEmptyMessage(ONE_AUDIO_FOUND);
                                }
                            }
                        }


                    }

                    // Posted after the last hit, and the handler runs messages in order, so
                    // OnSearchOver reaches Unity after every found file.
                    m_handler.sendEmptyMessage(NORMAL_SEARCH_OVER);
                    m_has_search_task = false;
                }
            }).start();
    }


    /**
     * Text after the last dot: "a.b.mp3" gives "mp3". With no dot, lastIndexOf gives -1 and
     * substring(0) returns the whole name.
     */
    private String GetFileSuffix(File f)
    {
        int pos = f.getName().lastIndexOf(".");

        return f.getName().substring(pos + 1);
    }

    /**
     * Only sets the flag; a running worker posts REQUIRE_STOP at its next check, and with no
     * search running it has no effect.
     */
    public void StopSearch()
    {
        DebugLog("[CAudioSearcher][StopSearch] called");
        m_need_stop = true;
    }

    private   void SendJsonToUnity(String unity_fun, String json_ret)
    {
        DGMMainActivity.SendJsonToUnity(unity_fun,json_ret);
        DebugLog("[CAudioSearcher][StartSearch] unity_fun:" + unity_fun + "  json_ret:" + json_ret);
    }

    private void DebugLog(String message)
    {
        Log.d("CAudioSearcher", "-------"+ message);
    }

    private void ErrorLog(String message)
    {
        Log.e("CAudioSearcher", "-------"+ message);
    }
}
