/*
 * Declares one callback delivering an upload notification type as plain string.
 */
package com.fenvitix.listener;

public interface IUploadListener {

    /**
     * 上传结果通知
     */
    void onCustomerUploadNotify(String notificationType);
}
