// Stand-in for the Umeng one-click login (umverify) SDK, which is not on Maven Central: listener of the pre-fetch (accelerate) result.
package com.umeng.umverify.listener;

public interface UMPreLoginResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String code, String message);
}
