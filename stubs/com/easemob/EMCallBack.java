// Stand-in for the IM SDK's result callback (no SDK is served to this build).
package com.easemob;

/**
 * Result of an asynchronous call of the IM stand-in; it may be called on any thread.
 */
public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
