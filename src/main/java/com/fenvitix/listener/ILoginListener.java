/*
 * Declares one callback receiving the login result object; implementers decide its handling.
 */
package com.fenvitix.listener;

import com.fenvitix.api.customer.INTLCustomerLoginResult;

public interface ILoginListener {

    /**
     * 登录结果通知
     */
    void onLoginResultNotify(INTLCustomerLoginResult customerLoginResult);
}
