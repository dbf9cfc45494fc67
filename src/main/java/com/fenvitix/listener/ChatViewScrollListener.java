/*
 * Declares one void, argument-free callback for implementers to handle scroll-end.
 */
package com.fenvitix.listener;

public interface ChatViewScrollListener {
    /**
     * 滑动到底部的 事件
     */
    void onScrollEnd();
}
