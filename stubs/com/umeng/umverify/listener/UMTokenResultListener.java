// Stand-in for the Umeng one-click login (umverify) SDK, which is not on Maven Central: listener of login-token results.
package com.umeng.umverify.listener;

public interface UMTokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
