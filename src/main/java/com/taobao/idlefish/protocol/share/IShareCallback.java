/*
 * Callbacks through one share action: start, success with or without a message, failure, cancel.
 */
package com.taobao.idlefish.protocol.share;

public interface IShareCallback {
    void onShareSuccess();
    void onShareSuccess(String customMsg);
    void onShareFailure(String msg);
    void onShareCancel();
    void onShareStart();
}
