/*
 * Callback that hands one HttpResult to the caller through onBack.
 */
package com.android.packagelib.http;

/**
 * 请求结果回调.
 */
public interface HttpCallBackListener {
    void onBack(HttpResult httpResult);
}
