/*
 * Logs the token results under the tag QuickPrepare and does nothing else; success and failure
 * both pass the raw result text.
 */
package com.mx.user.quick;

import android.util.Log;

import com.umeng.umverify.listener.UMTokenResultListener;

/** Listener given to UMVerifyHelper.getInstance; the login itself listens through UserManager's own token listener. */
public class QuickPrepare implements UMTokenResultListener {
    @Override
    public void onTokenSuccess(String ret) {
        Log.d("QuickPrepare", "onTokenSuccess: " + ret);
    }

    @Override
    public void onTokenFailed(String ret) {
        Log.d("QuickPrepare", "onTokenFailed: " + ret);
    }
}
