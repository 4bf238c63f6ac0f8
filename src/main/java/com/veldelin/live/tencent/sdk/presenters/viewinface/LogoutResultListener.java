/*
 * Callback for the success or failure of a logout.
 */
package com.veldelin.live.tencent.sdk.presenters.viewinface;

public interface LogoutResultListener {
    void logoutSucc();
    void logoutFail();
}
