/*
 * Routes customer-SDK replies to callbacks. Each request method calls INTLCustomer, gets back a
 * request id and stores the caller's listener under that id. onNetWorkNotify then delivers the
 * matching reply once and removes the entry. Chat socket events go to the single message listener
 * that initWebSocket stores before it opens the socket.
 */
package com.fenvitix;

import com.fenvitix.api.customer.INTLCustomer;
import com.fenvitix.api.customer.INTLCustomerNetWorkObserver;
import com.fenvitix.common.CustomerUtil;
import com.fenvitix.listener.IMessageListener;
import com.fenvitix.listener.INetWorkListener;

import java.util.HashMap;

public class CustomerManager implements INTLCustomerNetWorkObserver {

    public static final String CONFIG_KEY_CUSTOMER_H5_ENABLE = "CUSTOMER_H5_ENABLE";

    /**
     * Pending listeners keyed by request id; an entry lives from the request until its reply
     * arrives.
     */
    private HashMap<String, INetWorkListener> mNetWorkListenerList;
    private IMessageListener mMessageListener;

    /**
     * The holder class creates the shared instance on first use of getInstance.
     */
    private static class InstanceHolder {
        static CustomerManager instance = new CustomerManager();
    }

    public CustomerManager() {
        mNetWorkListenerList = new HashMap<String, INetWorkListener>();
        // Each instance registers itself as the SDK's network observer and initializes
        // CustomerUtil with null.
        INTLCustomer.setCustomerNetWorkObserver(this);
        CustomerUtil.initialize(null);
    }

    // the listener registered for the request id gets the data once, then is dropped
    @Override
    public void onNetWorkNotify(String data, String request_id) {
        INetWorkListener networkListener = mNetWorkListenerList.get(request_id);
        if (networkListener != null) {
            networkListener.onNetWorkNotify(data);
            mNetWorkListenerList.remove(request_id);
        }
    }

    @Override
    public void OnCustomerConnectNotify() {
        mMessageListener.onMessageConnect();
    }

    @Override
    public void OnCustomerReceiveText(String request_id) {
        mMessageListener.OnCustomerReceiveText(request_id);
    }

    @Override
    public void OnCustomerReceiveBinary(String request_id) {
        /* do nothing */
    }

    @Override
    public void OnCustomerClose() {
        mMessageListener.onClose();

    }

    public static CustomerManager getInstance() {
        return InstanceHolder.instance;
    }

    public void queryUserInfo(INetWorkListener networkListener) {
        String request_id = INTLCustomer.queryCustomerUserInfo();

        mNetWorkListenerList.put(request_id, networkListener);
    }

    public void reQueryUserInfo() {
        // No listener is stored for this request id, so onNetWorkNotify finds nothing for its
        // reply and drops it.
        INTLCustomer.queryCustomerUserInfo();
    }

    // Faq Start
    public void queryFaqList(INetWorkListener listener) {
        String request_id = INTLCustomer.queryFaqList();
        mNetWorkListenerList.put(request_id, listener);
    }

    public void queryFaqContent(String faq_id, INetWorkListener listener) {
        String id = INTLCustomer.queryFaqContent(faq_id);

        mNetWorkListenerList.put(id, listener);
    }
    //  Faq End

    public void reportSatisfy(String faq_id, String rating, String text, INetWorkListener listener) {
        String request_id = INTLCustomer.reportSatisfy(faq_id, rating, text);

        mNetWorkListenerList.put(request_id, listener);
    }

    public void queryHistory(String id, INetWorkListener listener) {
        String request_id = INTLCustomer.queryHistory(id);

        mNetWorkListenerList.put(request_id, listener);
    }

    public void sendTextMsg(String message, INetWorkListener listener) {
        String request_id = INTLCustomer.sendTextMsg(message);

        mNetWorkListenerList.put(request_id, listener);
    }

    public void sendPicMsg(String message, INetWorkListener listener) {
        String request_id = INTLCustomer.sendPicMsg(message);
        mNetWorkListenerList.put(request_id, listener);
    }

    public void uploadFile(String filePath, INetWorkListener listener) {
        String request_id = INTLCustomer.uploadFile(filePath);
        mNetWorkListenerList.put(request_id, listener);
    }

    public void initWebSocket(IMessageListener listener) {
        // The listener is stored before the socket starts, so the connect, text and close
        // callbacks have a target.
        this.mMessageListener = listener;
        INTLCustomer.initWebSocket();
    }

}
