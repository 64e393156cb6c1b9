// Stand-in for the Umeng one-click login (umverify) SDK, which is not on Maven Central.
// No carrier sign-in service is reachable here, so every request answers "not available" through its
// listener, unless a test's own call sets loginTokenAnswer (the JSON handed to onTokenSuccess).
package com.umeng.umverify;

import android.content.Context;

import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;

public class UMVerifyHelper {
    public static final String NOT_AVAILABLE = "{\"code\":\"600011\",\"msg\":\"one-click login not available\"}";
    /** Set by tests only: the next getLoginToken answers onTokenSuccess with this JSON. */
    public static String loginTokenAnswer;

    private static UMVerifyHelper instance;
    private UMTokenResultListener authListener;

    public static synchronized UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        if (instance == null) {
            instance = new UMVerifyHelper();
        }
        instance.authListener = listener;
        return instance;
    }

    /**
     * The secret is ignored, while the SDK needs it before it can sign in.
     */
    public void setAuthSDKInfo(String secret) {
    }

    public void setAuthListener(UMTokenResultListener listener) {
        authListener = listener;
    }

    public void accelerateLoginPage(int timeout, UMPreLoginResultListener listener) {
        listener.onTokenFailed("600011", "one-click login not available");
    }

    public void getLoginToken(Context context, int timeout) {
        if (authListener == null) {
            return;
        }
        // The answer comes at once on the calling thread, and no login page is shown.
        String answer = loginTokenAnswer;
        loginTokenAnswer = null;
        if (answer != null) {
            authListener.onTokenSuccess(answer);
        } else {
            authListener.onTokenFailed(NOT_AVAILABLE);
        }
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }
}
