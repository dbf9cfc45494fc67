/*
 * Sends and receives data as sound: text is encoded into tones and played, and a recognizer
 * decodes heard tones and reports them to Unity. init builds a player and a recognizer on one
 * shared set of frequencies and leaves the recognizer started but paused. Their listener callbacks
 * post messages to a Handler, which forwards them to the Unity object named by funString.
 * stopRecog stops the recognizer on a background thread and waits briefly, and startRecog starts
 * it again.
 */
package com.tencent.dressup.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.atomic.AtomicBoolean;

import voice.SSIDWiFiInfo;
import voice.decoder.DataDecoder;
import voice.decoder.VoiceRecognizer;
import voice.decoder.VoiceRecognizerListener;
import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

public class VoicePlayerIns {
    /**
     * Name of the Unity GameObject that receives the UpdateReceiveState and OnReceive calls.
     */
    public static String funString = "_ImmortalObjects";

    private static String TAG = "VoicePlayerManager";

    private static final int MSG_RECG_TEXT = 1;
    private static final int MSG_RECG_START = 2;
    private static final int MSG_PLAY_START = 3;
    private static final int MSG_PLAY_END = 4;
    private static final int MSG_PLAY_STEP = 5;
    static VoicePlayer player;
    static VoiceRecognizer recognizer;
    static Handler handler;
    /**
     * True while a background stop of the recognizer is running; stopRecog polls it and
     * getStopState reports it.
     */
    private static AtomicBoolean isInDestroy = new AtomicBoolean(false);
    static {
        System.loadLibrary("voiceRecog");
    }

    /**
     * Runs once: a later call returns early because player is already set. freqStart must parse as
     * an integer, or Integer.valueOf throws.
     */
    public static void init(final String freqStart){
        if(player!=null){
            return;
        }

        // Nineteen values 150 apart from the start value, e.g. "4000" gives 4000, 4150 up to 6700;
        // player and recognizer must share them to understand each other.
        final int []freqs = new int[19];
        int startRan = Integer.valueOf(freqStart);
        for(int i=0;i<freqs.length;i++){
            freqs[i] = i*150+startRan;
        }

        player = new VoicePlayer();
        player.setFreqs(freqs);

        player.setListener(new VoicePlayerListener() {
            @Override
            public void onPlayStart(VoicePlayer src) {
                System.out.println("recognizer:setListener:onPlayStart");
                handler.sendMessage(handler.obtainMessage(MSG_PLAY_START));
            }

            @Override
            public void onPlayEnd(VoicePlayer src) {
                System.out.println("recognizer:setListener:onPlayEnd");
                handler.sendMessage(handler.obtainMessage(MSG_PLAY_END));
            }
        });

        recognizer = new VoiceRecognizer(44100);
        recognizer.setFreqs(freqs);
        recognizer.setListener(new VoiceRecognizerListener() {
            @Override
            public void onRecognizeStart(float time) {
                System.out.println("recognizer:onRecognizeStart:"+time);
                handler.sendMessage(handler.obtainMessage(MSG_RECG_START));
            }

            @Override
            public void onRecognizeEnd(float time, int _result, String data) {
                System.out.println("recognizer:_result:"+_result);
                String text = "";
                // Only a zero result is decoded; any other result sends an empty string to Unity.
                if(_result==0){
                    byte []bytes = data.getBytes();
                    int type = DataDecoder.decodeInfoType(bytes);
                    // 3: string payload, 1: Wi-Fi SSID/password payload
                    if(type == 3){
                        text = DataDecoder.decodeString(_result,bytes);
                    }else if(type == 1){
                        SSIDWiFiInfo info = DataDecoder.decodeSSIDWiFi(_result,bytes);
                        text="ssid:"+info.ssid+",pwd:"+info.pwd;
                    }else{
                        text = "未知数据";
                    }
                }
                handler.sendMessage(handler.obtainMessage(MSG_RECG_TEXT,text));
            }
        });

        // The no-argument constructor binds it to the calling thread's Looper, so init must run on
        // a thread that has one. It is assigned before recognizer.start so that recognizer
        // callbacks find it set.
        handler = new MyHandler();
        recognizer.start();
        recognizer.pause(10000000);
    }

    /**
     * Requires init first, since player is created there.
     */
    public static void sendVoice(String text){
        String code = DataEncoder.encodeString(text);
        Log.i(TAG,text+"recognizer: encode to :" + code);
        player.play(code);
    }

    /**
     * The flag is raised before the thread starts and lowered only after recognizer.stop returns,
     * which lets callers poll for completion.
     */
    private static void StartDestroyThread(){
        if(isInDestroy.get()){
            System.out.println("yy---in lock!!!!!");
            return;
        }

        isInDestroy.set(true);
        System.out.println("yy---start stop");
        new Thread(new Runnable() {
            public void run() {
                System.out.println("yy---run start stop");
                recognizer.stop();
                System.out.println("yy---stop suc:");
                isInDestroy.set(false);

            }
        }).start();
    }
    public static boolean getStopState() {
        System.out.println("yy---isInDestroy.get():"+isInDestroy.get());
        return isInDestroy.get();
    }
    /**
     * Waits at most 31 polls of 20 ms, about 620 ms, then returns even if the stop is still
     * running. If a stop is already in progress, it returns at once without waiting.
     */
    public static void stopRecog(){
        System.out.println("yy---recognizer:stop:"+isInDestroy.get());
        if(!isInDestroy.get()){
            StartDestroyThread();
            int sl=0;
            System.out.println("yy---begin sleep");
            while(isInDestroy.get()){
                sl++;
                SystemClock.sleep(20);
                if(sl>30){
                    System.out.println("yy---sleep count:"+sl);
                    break;
                }
            }
            System.out.println("yy---sleep over!!");
        }
    }

    public static void startRecog(){
        System.out.println("yy---recognizer:start");
        recognizer.start();
    }

    /**
     * Probes microphone access by building a 44.1 kHz mono 16-bit AudioRecord with twice the
     * minimum buffer, without recording. A negative minimum size, an uninitialised recorder or any
     * exception yields false.
     */
    public static boolean hasAudioRecordPermission(){
        int RECORDER_SAMPLERATE = 44100;
        int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
        int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
        try{


            int recBufSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE,
                    RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);

            System.out.println("yy-recBufSize:"+(recBufSize));

            if(recBufSize<0){
                return false;
            }

            AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING, recBufSize*2);

            int state = audioRecord.getState();
            System.out.println("yy-audioRecord.getState():"+(state));
            if(state != AudioRecord.STATE_INITIALIZED){
                audioRecord.release();
                return false;
            }

            audioRecord.release();

        }catch(Exception e){
            System.out.println("yy-Exception:"+e);
            return false;
        }

        return true;
    }

    /**
     * Every message passes its numeric code as text to UpdateReceiveState; recognized-text
     * messages also pass their string to OnReceive.
     */
    static class MyHandler extends Handler{
        public void handleMessage(Message msg) {
            System.out.println("recognizer:handleMessage:msg.what:"+msg.what+"  msg.obj:"+msg.obj);

            UnityPlayer.UnitySendMessage(VoicePlayerIns.funString,"UpdateReceiveState",msg.what+"");

            if(msg.what==MSG_RECG_TEXT){
                String text = (String)msg.obj;
                UnityPlayer.UnitySendMessage(VoicePlayerIns.funString,"OnReceive",text);
            }

            super.handleMessage(msg);

        };
    }
}
