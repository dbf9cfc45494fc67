package com.fenvitix.listener;

public interface IMessageListener {

    //接受Customer 消息，主要是SDK 提供给游戏客服 聊天消息，只有用于纯客服面板
    void OnCustomerReceiveText( String content);

    //连接服 service
    void onMessageConnect();

    //客服会话关闭
    void onClose();

}
