/*
 * Works through a bound local service: bindToService starts the binding, and BinderConnection
 * stores or clears the LocalBinder that getLevel, registerCallback and sendData read. Each of
 * those copies the volatile binder into a local first, so a disconnect between the null check and
 * the use cannot leave them holding null. isAvailable is separate and only tests whether a named
 * local socket accepts a connection. One instance is shared through getInstance.
 */
package com.tencent.vmp.sdkproxy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.IBinder;
import android.os.SystemClock;

import com.tencent.vmp.GCallBack;
import com.tencent.vmp.report.ErrorCode;
import com.tencent.vmp.utils.Logger;

import java.io.IOException;

public class ServiceProxy extends BaseSdkProxy{
    private static final String TAG = ServiceProxy.class.getSimpleName();
    private static volatile ServiceProxy instance = null;

    /**
     * Written by the connection callbacks and read from caller threads, hence volatile; it is null
     * before connection and after a disconnect.
     */
    private volatile VivoService.LocalBinder binder;
    /**
     * Result of the most recent bindService call.
     */
    private boolean bound;
    /**
     * A new connection object is made on every bindToService call.
     */
    private BinderConnection connection;

    private ServiceProxy() {
        binder = null;
        bound = false;
        connection = null;
    }

    public static ServiceProxy getInstance() {
        if (instance == null) {
            synchronized (ServiceProxy.class) {
                if (instance == null) {
                    instance = new ServiceProxy();
                }
            }
        }
        return instance;
    }

    @Override
    public int getLevel() {
        // Returns -1 while no binder is connected; otherwise returns the service's getTemperature
        // value.
        VivoService.LocalBinder localBinder = binder;
        if (localBinder == null) {
            return -1;
        }
        int temp = localBinder.getService().getTemperature();
        Logger.info(TAG, "getPhoneTemp: temp: " + temp);
        return temp;
    }

    public ErrorCode registerCallback(GCallBack callback) {
        // A missing binder gets one 100 ms wait and a second read, so a binding that takes longer
        // ends in the timeout code.
        if (binder == null) {
            Logger.info(TAG, "registerGame: mMsgBinder is still null.");
            SystemClock.sleep(100);
        }
        VivoService.LocalBinder localBinder = binder;
        if (localBinder == null) {
            Logger.info(TAG, "registerGame: get mMsgBinder failed.");
            return ErrorCode.VIVO2_GET_Service_BINDER_TIMEOUT;
        }
        localBinder.getService().setCallBack(callback);
        return ErrorCode.VMP_SUCCESS;
    }

    public void sendData(String data) {
        VivoService.LocalBinder localBinder = binder;
        // While no binder is connected the data is dropped, with only a log line.
        if (localBinder == null) {
            Logger.info(TAG, "sendDataByService: failed. MsgBinder is null.");
            return;
        }
        localBinder.getService().sendData(data);
    }

    /**
     * Returns as soon as bindService accepts the request, but the binder only arrives later in
     * onServiceConnected, so callers may still find it null just after this.
     */
    public boolean bindToService(Context context) {
        Logger.info(TAG, "startService: ");

        Intent intent = new Intent(context, VivoService.class);
        connection = new BinderConnection();
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (!bound) {
            Logger.info(TAG, "startService: bind failed.");
            return false;
        }
        Logger.info(TAG, "startService: service create success.");
        return true;
    }

    public ErrorCode isAvailable() {

        // The socket is opened only to test the connection and then closed; any IOException,
        // including a refused connect, gives the not-available code.
        LocalSocket localSocket = new LocalSocket();
        boolean result = false;
        try {
            localSocket.connect(new LocalSocketAddress("perfsdkmon"));
            result = localSocket.isConnected();
            localSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
            Logger.info(TAG, "isAvailable: connect localsocket exception.");
        }
        if (result) {
            Logger.info(TAG, "isAvailable: local socket connect success.");
            return ErrorCode.VMP_SUCCESS;
        } else {
            return ErrorCode.VIVO2_LOCALSOCKET_NOT_AVAILABLE;
        }
    }

    /**
     * Links the binding lifecycle to the binder field; the cast needs the returned IBinder to be a
     * VivoService.LocalBinder.
     */
    private class BinderConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.info(TAG, "onServiceConnected: ");
            binder = (VivoService.LocalBinder)service;
            if (binder.getService() == null) {
                Logger.info(TAG, "onServiceConnected: service null.");
            } else {
                Logger.info(TAG, "onServiceConnected: service is not null.");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Logger.info(TAG, "onServiceDisconnected: ");
            // Clearing the field sends later calls down their no-binder paths until a new
            // connection arrives.
            binder = null;
        }
    }
}
