/*
 * A bound Android service that polls a device temperature over the local socket "perfsdkmon".
 * onCreate connects, then starts a reader thread and a timer thread. The reader parses the "1"
 * field of each response into the volatile temperature. The timer sends the GETTEMP command every
 * five seconds. Both threads start only if the connection succeeded. Clients bind, take the
 * service from LocalBinder.getService and poll getTemperature, which stays -1 until a reply
 * arrives. onDestroy tears both threads down.
 */
package com.tencent.vmp.sdkproxy;

import android.app.Service;
import android.content.Intent;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import com.tencent.vmp.GCallBack;
import com.tencent.vmp.GPicQuality;
import com.tencent.vmp.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class VivoService extends Service {
    public enum Command {
        /**
         * Request body that the timer thread writes as-is, with no delimiter.
         */
        GETTEMP("{\"10\": \"1\"}");

        private String command;

        private Command(String command) {
            this.command = command;
        }

        public String getContent() {
            return this.command;
        }
    }

    /**
     * Lets same-process clients reach this instance directly from the binder returned by onBind.
     */
    public class LocalBinder extends Binder {
        public VivoService getService() {
            return VivoService.this;
        }
    }

    private static final String TAG = VivoService.class.getSimpleName();

    private GCallBack callBack;

    private LocalSocket socket = null;
    private boolean connected = false;

    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private PrintWriter writer = null;

    private Thread readerThread = null;
    private Thread timerThread = null;
    /**
     * Volatile because onDestroy writes it on the main thread while the timer thread reads it.
     */
    private volatile boolean stopped = false;

    private volatile int temperature = -1;
    private GPicQuality quality = null;

    // Set temperature synchronously.
    synchronized private void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    // Reads the temperature from the "1" field of the socket response.
    private void parseContent(String content) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(content);
        } catch (JSONException e) {
            Logger.log(TAG, "parseContent: exception.");
            return;
        }
        try {
            // A non-numeric "1" value throws NumberFormatException, which is not caught here and
            // so ends the reader thread through its Throwable handler.
            setTemperature(Integer.parseInt(jsonObject.getString("1")));
        } catch (JSONException e) {
            Logger.log(TAG, "parseContent: get temp exception.");
        }
    }

    private void connectLocalSocket() {
        socket = new LocalSocket();
        try {
            socket.connect(new LocalSocketAddress("perfsdkmon"));
            // connected is the only gate for startReader and startTimer; a connect failure, or
            // either failure below, leaves it false.
            connected = socket.isConnected();
        } catch (IOException e) {
            connected = false;
            Logger.log(TAG, "connectLocalSocket: exception.");
        }
        // Buffer sizes are 500 * 1000 = 500,000 bytes each; the PrintWriter autoflushes on
        // println, while sendData writes to outputStream directly.
        try {
            socket.setReceiveBufferSize(500 * 1000);
            socket.setSendBufferSize(500 * 1000);
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
            writer = new PrintWriter(outputStream, true);
        } catch (IOException e) {
            connected = false;
            Logger.log(TAG, "connectLocalSocket: get io exception.");
        }
    }

    /**
     * Timer thread is a producer to send "get temperature" command every 5s on the device.
     */
    private void startTimer() {
        if (!connected) {
            return;
        }
        timerThread = new Thread(new Runnable() {
            public void run() {
                try {
                    while (!stopped) {
                        // Sleeps first, so the first request goes out five seconds after onCreate,
                        // and stopped is checked only once per cycle.
                        SystemClock.sleep(5000);
                        sendData(Command.GETTEMP.getContent());
                    }
                } catch (Throwable e) {
                    Logger.log(TAG, "run: startLocalSocketClientTimer exception.");
                }
            }
        });
        timerThread.start();
    }

    /**
     * Reader thread is a consumer to fetch temperature from the device socket.
     */
    private void startReader() {
        if (!connected) {
            return;
        }
        readerThread = new Thread(new Runnable() {
            public void run() {
                try {
                    String content;
                    byte[] buffer = new byte[1024];
                    int length = 0;
                    // Each read of up to 1024 bytes is decoded as UTF-8 and parsed as one complete
                    // JSON object.
                    while (-1 != length) {
                        length = inputStream.read(buffer);
                        content = new String(buffer, 0, length, "UTF-8");
                        parseContent(content);
                    }
                } catch (Throwable throwable) {
                    // Any throwable, including the IOException raised when onDestroy closes the
                    // socket, ends the thread after this log line.
                    Logger.log(TAG, "run: IOException.");
                }
            }
        });
        readerThread.start();
    }

    public int getTemperature() {
        return temperature;
    }

    public void setCallBack(GCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Writes raw UTF-8 bytes with no terminator; within this class only the timer thread calls it,
     * and it needs connectLocalSocket to have set outputStream.
     */
    public void sendData(String content) {
        try {
            outputStream.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            Logger.log(TAG, "sendDataToLocalSocketServer: exception.");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        connectLocalSocket();
        startReader();
        startTimer();
    }

    @Override
    public void onDestroy() {
        // Ends the timer's loop, and closing the socket ends the reader's read.
        stopped = true;
        try {
            socket.close();
        } catch (IOException e) {
            Logger.log(TAG, "onDestroy: close exception.");
        }
        super.onDestroy();
    }
}
