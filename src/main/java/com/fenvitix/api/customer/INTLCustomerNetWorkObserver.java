package com.fenvitix.api.customer;

/**
 * Told the customer-service server's replies (by request id) and the live socket's events.
 */
public interface INTLCustomerNetWorkObserver {
    /** The reply to a request: its data, or "" when the server could not be reached. */
    void onNetWorkNotify(String data, String request_id);

    void OnCustomerConnectNotify();

    /** A message the server pushed over the socket, as INTLCustomerMessage JSON. */
    void OnCustomerReceiveText(String json);

    void OnCustomerReceiveBinary(String data);

    void OnCustomerClose();
}
