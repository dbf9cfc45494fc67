/*
 * Persists customer messages as text lines under basePath, one log per fileName, each line being a
 * message id, a comma and the message JSON with its payload field passed through AESCipher. getMsg
 * reads them back, decrypts, sorts by id and keeps the newest MAX_FILE_LENGTH. A fileName uses up
 * to three files: the active .txt log, one rotated _old.txt generation, and a .seq file holding
 * the last saved id, read by getLocalMaxSeq. setBasePath must be called with a non-blank path
 * first, or the save and read methods return false, an empty string or an empty list.
 */
package com.fenvitix;

import android.util.Log;

import com.fenvitix.api.customer.INTLCustomerMessage;
import com.fenvitix.foundation.INTLLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MsgUtil {

    /**
     * Key passed to every AESCipher call here; lines are decrypted with whatever value is set when
     * getMsg runs, not the one set when they were written.
     */
    public static String aes_key = "your_aes_key_16b";

    private static final MsgUtil INSTANCE = new MsgUtil();
    /**
     * Line count at which the active log is rotated, and the number of messages getMsg keeps.
     */
    private static final Integer MAX_FILE_LENGTH = 1000;
    private String basePath;

    public MsgUtil getInstance() {
        return INSTANCE;
    }

    public void setBasePath(String path) {
        basePath = path;
    }

    /**
     * Counts line terminators by skipping through the whole file with LineNumberReader and adds
     * one, so a file of 999 newline-ended lines reports 1000 and triggers rotation. Returns -1 for
     * a missing or unreadable file, which never reaches the limit.
     */
    private int getFileLineSize(File file) {

        if (!file.exists()) {
            return -1;
        }

        try {

            LineNumberReader rf = new LineNumberReader(new FileReader(file));
            rf.skip(Long.MAX_VALUE);
            int lines = rf.getLineNumber();
            rf.close();
            return lines + 1;
        }catch (Exception e){
            INTLLog.e(Log.getStackTraceString(e));
            return -1;
        }
    }

    /**
     * Replaces only the field matching MsgType (Content, KfPicUrl, KfVoiceUrl or KfVideoUrl) with
     * its AESCipher output; other types pass through unchanged. A null MsgType or field, or a
     * cipher failure, is logged and leaves the field as it was.
     */
    private void encryptMsg(INTLCustomerMessage msg) {
        try {
            if(msg.MsgType.equals("text")) {
                msg.Content = AESCipher.encryptAES(msg.Content.toString(), aes_key);
            }else if(msg.MsgType.equals("image")) {
                msg.KfPicUrl = AESCipher.encryptAES(msg.KfPicUrl.toString(), aes_key);
            }else if(msg.MsgType.equals("voice")) {
                msg.KfVoiceUrl = AESCipher.encryptAES(msg.KfVoiceUrl.toString(), aes_key);
            }else if(msg.MsgType.equals("video")) {
                msg.KfVideoUrl = AESCipher.encryptAES(msg.KfVideoUrl.toString(), aes_key);
            }
        }catch (Throwable e){
            INTLLog.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Reverse of encryptMsg, on the same field chosen by MsgType, with the same failure handling.
     */
    private void decryptMsg(INTLCustomerMessage msg) {
        try {
            if(msg.MsgType.equals("text")) {
                msg.Content = AESCipher.decryptAES(msg.Content.toString(),aes_key);
            }else if(msg.MsgType.equals("image")) {
                msg.KfPicUrl = AESCipher.decryptAES(msg.KfPicUrl.toString(),aes_key);
            }else if(msg.MsgType.equals("voice")) {
                msg.KfVoiceUrl = AESCipher.decryptAES(msg.KfVoiceUrl.toString(),aes_key);
            }else if(msg.MsgType.equals("video")) {
                msg.KfVideoUrl = AESCipher.decryptAES(msg.KfVideoUrl.toString(),aes_key);
            }
        }catch (Throwable e) {
            INTLLog.e(Log.getStackTraceString(e));
        }
    }

    /**
     * The caller's message is encrypted in place before it is serialized.
     */
    public boolean saveMsg(String fileName, INTLCustomerMessage msg) {

        String seqId = msg.MsgId;
        encryptMsg(msg);

        String value = "";
        try {
            value = msg.toJSONString();
        }catch (Throwable e){
            INTLLog.e(Log.getStackTraceString(e));
            return false;
        }

        if(isEmpty(basePath)) {
            return false;
        }

        // Normalizing the shared field here also prepares it for writeSeq, which appends the file
        // name without adding a separator.
        if (!basePath.endsWith("/")) {
            basePath = basePath + "/";
        }

        String path = basePath + fileName + ".txt";
        String old = basePath + fileName + "_old.txt";
        File file = new File(path);
        File oldFile = new File(old);

        // Once the active log reaches MAX_FILE_LENGTH lines, the previous _old.txt is deleted and
        // the active log renamed over it, so at most two generations exist and doSave starts a new
        // active file.
        if (getFileLineSize(file) >= MAX_FILE_LENGTH) {
            if (oldFile.exists()){
                oldFile.delete();
            }
            file.renameTo(oldFile);
        }

        // The .seq file is overwritten before the line is appended, so it holds this id even if
        // doSave then fails.
        writeSeq(fileName, seqId);

        return doSave(path, seqId, value);
    }

    /**
     * Appends a batch to the active log and returns the MsgId of the last message written, in list
     * order, or an empty string when nothing was written.
     */
    public String saveMsgs(String fileName, List<INTLCustomerMessage> msgs) {

        if (isEmpty(basePath)) {
            return "";
        }

        if (!basePath.endsWith("/")) {
            basePath = basePath + "/";
        }

        String path = basePath + fileName + ".txt";
        String old = basePath + fileName + "_old.txt";
        File file = new File(path);
        File oldFile = new File(old);

        // Rotation is checked once per batch, so a large batch can leave the active log well above
        // MAX_FILE_LENGTH lines.
        if (getFileLineSize(file) >= MAX_FILE_LENGTH) {
            if (oldFile.exists()) {
                oldFile.delete();
            }
            file.renameTo(oldFile);
        }

        String maxSeqId = "";

        try {
            PrintWriter writer = new PrintWriter(new FileWriter(path, true));
            for (int i = 0; i < msgs.size(); i++) {
                INTLCustomerMessage msg = msgs.get(i);
                if (msg ==  null) {
                    continue;
                }

                String seqId = msg.MsgId;
                // Field-by-field copy so encryption alters only the copy; unlike saveMsg, the
                // caller's messages are left as passed in.
                INTLCustomerMessage copy = new INTLCustomerMessage();
                copy.MsgId = msg.MsgId;
                copy.MsgTime = msg.MsgTime;
                copy.GroupId = msg.GroupId;
                copy.FromType = msg.FromType;
                copy.MsgType = msg.MsgType;
                copy.From = msg.From;
                copy.To = msg.To;
                copy.Content = msg.Content;
                copy.KfPicUrl = msg.KfPicUrl;
                copy.KfVoiceUrl = msg.KfVoiceUrl;
                copy.KfVideoUrl = msg.KfVideoUrl;
                copy.MediaId = msg.MediaId;
                copy.Event = msg.Event;

                encryptMsg(copy);

                try {
                    String value = copy.toJSONString();
                    writer.println(seqId + "," + value);
                    maxSeqId = seqId;
                } catch (Throwable e1) {
                    INTLLog.e(Log.getStackTraceString(e1));
                }
            }
            writer.close();

        } catch (Throwable e1) {
        }

        if (maxSeqId != null && maxSeqId.length() != 0) {
            writeSeq(fileName, maxSeqId);
        }

        return maxSeqId;
    }

    private boolean writeSeq(String fileName, String seqId) {

        String path = basePath + fileName + ".seq";
        boolean rt = false;
        FileWriter writer = null;
        try {
            // Opened without append, so the file holds just the latest id.
            writer = new FileWriter(path);
            writer.write(seqId);
            writer.close();
            rt = true;
        } catch (Throwable e) {
            rt = false;
        }
        return rt;
    }

    private boolean doSave(String path, String seqId, String value) {
        boolean rt = false;
        PrintWriter writer;
        try {
            writer = new PrintWriter(new FileWriter(path, true));
            writer.println(seqId + "," + value);
            writer.close();
            rt = true;
        } catch (IOException e1) {
            rt = false;
        }
        return rt;
    }

    public List<INTLCustomerMessage> getMsg(String fileName) {

        List<INTLCustomerMessage> msgs = new ArrayList<INTLCustomerMessage>();

        if(isEmpty(basePath)) {
            return msgs;
        }

        if (!basePath.endsWith("/")) {
            basePath = basePath + "/";
        }

        List<String> paths = new ArrayList<String>();
        // Active log first, then the rotated one; the order does not matter because all messages
        // are sorted afterwards.
        paths.add(basePath + fileName + ".txt");
        paths.add(basePath + fileName + "_old.txt");

        for (String path : paths) {
            File file = new File(path);
            if (!file.exists()) {
                continue;
            }

            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                String tmp = null;
                while ((tmp = reader.readLine()) != null) {
                    tmp = tmp.trim();

                    if(isEmpty(tmp)) {
                        continue;
                    }

                    // Limit 2 splits only at the first comma, so commas inside the JSON stay in
                    // the value; lines with no comma are dropped, and sorting uses the parsed
                    // message's id rather than this prefix.
                    String[] strs = tmp.split(",", 2);
                    if (strs != null && strs.length > 1) {

                        String value = strs[1];

                        INTLCustomerMessage msg = null;
                        try {
                            msg = new INTLCustomerMessage(value);
                        }catch (Throwable e){
                            INTLLog.e(Log.getStackTraceString(e));
                        }

                        // Lines whose JSON fails to parse are logged and skipped without ending
                        // the read.
                        if (msg == null) {
                            continue;
                        }

                        decryptMsg(msg);
                        msgs.add(msg);
                    }
                }

            }catch (Throwable e){
                INTLLog.e(Log.getStackTraceString(e));
             }finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Throwable e1) {
                    INTLLog.e(Log.getStackTraceString(e1));
                }
            }

        }

        try {
            Collections.sort(msgs, new Comparator<INTLCustomerMessage>() {
                @Override
                public int compare(INTLCustomerMessage o1, INTLCustomerMessage o2) {
                    // Plain string comparison, so ids sort lexicographically: "10" comes before
                    // "9".
                    return o1.getMsgId().compareTo(o2.getMsgId());
                }
            });

            // drop the oldest messages so that at most MAX_FILE_LENGTH remain
            int idx = 1;
            // For example, 1200 messages give needRemove 200: the loop removes the first 200
            // (lowest ids) and breaks when idx reaches 201. With 1000 or fewer, needRemove is zero
            // or negative and the loop breaks at once.
            int needRemove = msgs.size() - MAX_FILE_LENGTH;
            Iterator<INTLCustomerMessage> it = msgs.iterator();
            while (it.hasNext()) {
                if (idx++ > needRemove) {
                    break;
                } else {
                    it.next();
                    it.remove();
                }
            }
        }catch (Throwable e){
            INTLLog.e(Log.getStackTraceString(e));
        }
        return msgs;
    }

    /**
     * Returns the trimmed first line of the .seq file written by saveMsg or saveMsgs, or an empty
     * string when basePath is blank, the file is missing or empty, or reading fails.
     */
    public String getLocalMaxSeq(String fileName) {
        if(isEmpty(basePath)) {
            return "";
        }

        if (!basePath.endsWith("/")) {
            basePath = basePath + "/";
        }

        String path = basePath + fileName + ".seq";

        try {
            File file = new File(path);
            if (!file.exists()) {
                return "";
            }

            FileReader freader = new FileReader(file);
            BufferedReader reader = new BufferedReader(freader);
            String value = reader.readLine();
            reader.close();
            return value == null ? "" : value.trim();
        }catch (Exception e) {
            INTLLog.e(Log.getStackTraceString(e));
            return "";
        }
    }

    /**
     * True for null, anything equal to the string "null", a string that is blank after trimming,
     * or a zero-length array; any other object counts as non-empty.
     */
    private boolean isEmpty(Object obj) {

        if (obj == null || obj.equals("null")) {
            return true;
        }

        if (obj instanceof String) {
            return ((String)obj).trim().length() == 0;
        }

        if (obj.getClass().isArray()){
            int len = Array.getLength(obj);
            return len == 0;
        }
        return false;
    }
}
