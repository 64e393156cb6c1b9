/*
 * Keeps one app-wide login session and runs several sign-in routes: device id, a server quick
 * login, a WeChat OAuth code exchange, and the Umeng verify one-tap flow. init must run first. It
 * stores the application context and creates the WeChat API, the verify helper, the Retrofit
 * LoginApi and the token listener, and every other method reads these. Each login route posts a
 * JSON body through LoginApi. On a zero error code with data, the route replaces userInfo,
 * notifies a listener, saves the token in TokenStore and persists USER_ID and USERINFO through
 * SpUtils. Logout undoes that state, and loadUserInfo restores it from storage after a restart.
 */
package app.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.agile.frame.network.NetworkApi;
import com.agile.frame.utils.GsonUtils;
import com.mx.user.callback.RequestCallback;
import com.mx.user.data.KeyPage;
import com.mx.user.data.UserInfo;
import com.mx.user.quick.LoginResp;
import com.mx.user.quick.LogoutResp;
import com.mx.user.quick.QuickPrepare;
import com.mx.user.quick.QuickResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;

import util.SpUtils;
import util.ToastUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import tracking.EventTracker;

import token.TokenStore;

import api.LoginApi;

import callback.LoginCallback;

import callback.LogoutCallback;

/**
 * OkHttp callbacks in exchangeWeChatCode run on a worker thread, so every toast except the one in
 * requestWeChatLogin goes through showErrorToast, which posts to the main looper.
 */
public class UserManager {
    private static final String TAG = "b";
    private LoginApi api;
    private Context context;
    /**
     * Used by doTokenLogin, loginWithDeviceId and loginWithWeChat, while quickLogin takes its own
     * callback instead. It may be null, and every call site checks it first.
     */
    public LoginCallback loginListener;
    /**
     * wxAppId and wxAppSecret are filled from KeyPage in init and are sent in the code-exchange
     * query string.
     */
    public String wxAppId;
    public String wxAppSecret;
    public IWXAPI wxApi;
    /**
     * Starts as an empty UserInfo rather than null. It is replaced on each successful login and
     * reset to an empty instance on logout, so loadUserInfo treats an empty token as signed out.
     */
    private UserInfo userInfo = new UserInfo();
    /**
     * Null until init. dismissVerifyPage checks for that, but preloadLoginPage and startVerify use
     * it directly, so they must follow init.
     */
    private UMVerifyHelper verifyHelper;
    /**
     * Built in init, but attached to the helper only when startVerify runs.
     */
    private UMTokenResultListener tokenListener;

    /**
     * The instance is created when this holder class is first loaded, and class initialization
     * runs once, so only one UserManager exists.
     */
    public static class SingletonHolder {
        private static UserManager INSTANCE = new UserManager();

        private SingletonHolder() {
        }

        public static UserManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Sends the one-tap token from onTokenSuccess to the backend. Network failures and empty
     * bodies toast and close the verify page; a nonzero error code only toasts. Success updates
     * userInfo, tells loginListener, stores the token and the USER_ID/USERINFO pair, then closes
     * the page.
     */
    private void doTokenLogin(String token) {
        HashMap params = new HashMap();
        params.put("token", token);
        this.api.loginWithToken(new JSONObject(params)).enqueue(new RequestCallback<LoginResp>() {

            @Override
            public void onFailure(retrofit2.Call<LoginResp> call, Throwable t) {
                Log.e(TAG, "onResponse: " + t.toString());
                showErrorToast("");
                UserManager.this.dismissVerifyPage();
            }

            @Override
            public void onResponse(retrofit2.Call<LoginResp> call, Response<LoginResp> response) {
                // A missing body is handled like a failed request, and the empty message makes
                // showErrorToast use its generic retry text.
                if (response == null || response.body() == null) {
                    EventTracker.INSTANCE.onEvent("fv_f");
                    showErrorToast("");
                    UserManager.this.dismissVerifyPage();
                    return;
                }
                LoginResp body = response.body();
                if (body.getError_code() != 0 || body.getData() == null) {
                    EventTracker.INSTANCE.onEvent("fv_f");
                    showErrorToast(body.getError_message());
                    return;
                }
                EventTracker.INSTANCE.onEvent("fv_ss");
                // userInfo is replaced before the listener runs, so loadUserInfo called inside
                // onSuccess already returns the new user; TokenStore is updated only after the
                // callback returns.
                UserManager.this.userInfo = body.getData();
                LoginCallback loginCallback = UserManager.this.loginListener;
                if (loginCallback != null) {
                    loginCallback.onSuccess(UserManager.this.userInfo);
                }
                TokenStore.setToken(UserManager.this.userInfo.getToken());
                SpUtils spUtils = SpUtils.INSTANCE;
                spUtils.put(UserManager.this.context, "USER_ID", UserManager.this.userInfo.getId());
                spUtils.put(UserManager.this.context, "USERINFO", UserManager.this.userInfo.toJSON());
                UserManager.this.dismissVerifyPage();
            }
        });
    }

    public static UserManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Can be called from any thread because it posts to the main looper. A null or empty message
     * falls back to the generic one-tap failure text, which is why several callers pass an empty
     * string.
     */
    private void showErrorToast(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                String text;
                ToastUtils toastUtils;
                Context toastContext;
                if (TextUtils.isEmpty(message)) {
                    toastUtils = ToastUtils.INSTANCE;
                    toastContext = UserManager.this.context;
                    text = "一键登录失败，请重试";
                } else {
                    toastUtils = ToastUtils.INSTANCE;
                    toastContext = UserManager.this.context;
                    text = message;
                }
                toastUtils.show(toastContext, text);
            }
        });
    }

    /**
     * Hides the loading indicator before leaving the page. Before init it does nothing, since the
     * helper is still null.
     */
    public void dismissVerifyPage() {
        UMVerifyHelper helper = this.verifyHelper;
        if (helper != null) {
            helper.hideLoginLoading();
            this.verifyHelper.quitLoginPage();
        }
    }

    public IWXAPI getWxApi() {
        return this.wxApi;
    }

    /**
     * Returns the in-memory user when it has a token. Otherwise, once init has supplied a context,
     * it parses the USERINFO JSON a login saved. Example: after a restart userInfo is a fresh
     * UserInfo with no token, so the saved JSON is read and cached in the field. If nothing is
     * saved, the field is returned unchanged; if Gson yields null, the field is set to null and
     * null is returned.
     */
    public UserInfo loadUserInfo() {
        UserInfo current = this.userInfo;
        if (current == null || TextUtils.isEmpty(current.getToken())) {
            Context appContext = this.context;
            if (appContext != null) {
                String json = (String) SpUtils.INSTANCE.get(appContext, "USERINFO", "");
                if (!TextUtils.isEmpty(json)) {
                    UserInfo stored = GsonUtils.Companion.getGson().fromJson(json, UserInfo.class);
                    this.userInfo = stored;
                    if (stored != null) {
                        return stored;
                    }
                }
            }
        }
        return this.userInfo;
    }

    /**
     * Logs in by device id, sent under the body key "udi". Network failures and empty bodies go
     * only to loginListener, without a toast. A server error message goes to both the listener and
     * a toast, and success also closes the verify page.
     */
    public void loginWithDeviceId(String deviceId) {
        HashMap params = new HashMap();
        params.put("udi", deviceId);
        this.api.loginWithDeviceId(new JSONObject(params)).enqueue(new RequestCallback<LoginResp>() {

            @Override
            public void onFailure(retrofit2.Call<LoginResp> call, Throwable t) {
                Log.e(TAG, "onResponse: " + t.toString());
                LoginCallback loginCallback = UserManager.this.loginListener;
                if (loginCallback != null) {
                    loginCallback.onFailure(t.toString());
                }
            }

            @Override
            public void onResponse(retrofit2.Call<LoginResp> call, Response<LoginResp> response) {
                if (response != null && response.body() != null) {
                    LoginResp body = response.body();
                    if (body.getError_code() != 0 || body.getData() == null) {
                        LoginCallback loginCallback = UserManager.this.loginListener;
                        if (loginCallback != null) {
                            loginCallback.onFailure("" + body.getError_message());
                        }
                        showErrorToast(body.getError_message());
                        return;
                    }
                    UserManager.this.userInfo = body.getData();
                    LoginCallback loginCallback = UserManager.this.loginListener;
                    if (loginCallback != null) {
                        loginCallback.onSuccess(UserManager.this.userInfo);
                    }
                    TokenStore.setToken(UserManager.this.userInfo.getToken());
                    SpUtils spUtils = SpUtils.INSTANCE;
                    spUtils.put(UserManager.this.context, "USER_ID", UserManager.this.userInfo.getId());
                    spUtils.put(UserManager.this.context, "USERINFO", UserManager.this.userInfo.toJSON());
                    UserManager.this.dismissVerifyPage();
                } else if (UserManager.this.loginListener != null) {
                    UserManager.this.loginListener.onFailure("服务器通信异常");
                }
            }
        });
    }

    /**
     * Trades an authorization code for an openid and access_token, then passes both to
     * loginWithWeChat. The host is localServer() when that returns non-null, otherwise the public
     * endpoint, and app id, secret and code are appended into one query string.
     */
    public void exchangeWeChatCode(String code) {
        HttpUrl.Builder newBuilder = HttpUrl.parse(new StringBuffer((app.config.ApiUrlsKt.localServer() != null ? app.config.ApiUrlsKt.localServer() : "https://api.weixin.qq.com") + "/sns/oauth2/access_token?").append("appid=").append(this.wxAppId).append("&secret=").append(this.wxAppSecret).append("&code=").append(code).append("&grant_type=authorization_code").toString()).newBuilder();
        // A new OkHttpClient is built for each call. Its callbacks run off the main thread, so
        // every failure path here reports through showErrorToast.
        new OkHttpClient().newCall(new Request.Builder().url(newBuilder.build()).get().build()).enqueue(new Callback() {

            @Override // okhttp3.Callback
            public void onFailure(Call call, IOException e) {
                showErrorToast("登录失败，请求微信错误");
                EventTracker.INSTANCE.onEvent("wx_f");
            }

            @Override // okhttp3.Callback
            public void onResponse(Call call, okhttp3.Response response) {
                // Only an HTTP 200 with a body is parsed, and reading it with string() consumes
                // and closes the body. Every other response is closed explicitly in the else
                // branch.
                if (response.body() != null && response.code() == 200) {
                    try {
                        JSONObject result = new JSONObject(response.body().string());
                        // getString throws JSONException when a key is absent, which lands in the
                        // catch below. The isEmpty check covers keys that are present with empty
                        // values.
                        String openId = result.getString("openid");
                        String accessToken = result.getString("access_token");
                        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
                            EventTracker.INSTANCE.onEvent("wx_f");
                            showErrorToast("登录失败，请求微信错误");
                        } else {
                            UserManager.this.loginWithWeChat(openId, accessToken);
                        }
                    } catch (JSONException | IOException e) {
                        EventTracker.INSTANCE.onEvent("wx_f");
                        showErrorToast("登录失败，请求微信错误");
                        e.printStackTrace();
                    }
                } else {
                    response.close();
                    EventTracker.INSTANCE.onEvent("wx_f");
                    showErrorToast("登录失败，请求微信错误");
                }
            }
        });
    }

    /**
     * On success it clears the stored token, resets userInfo to an empty instance and wipes all
     * SpUtils data for the context, not just the two login keys. logoutCallback is called without
     * a null check, so it must not be null, and each path reports exactly one result.
     */
    public void logout(final LogoutCallback logoutCallback) {
        this.api.logout().enqueue(new RequestCallback<LogoutResp>() {

            @Override
            public void onFailure(retrofit2.Call<LogoutResp> call, Throwable t) {
                logoutCallback.onResult(false);
                showErrorToast("请求失败");
            }

            @Override
            public void onResponse(retrofit2.Call<LogoutResp> call, Response<LogoutResp> response) {
                if (response != null && response.body() != null) {
                    LogoutResp body = response.body();
                    if (body.getError_code() == 0) {
                        TokenStore.setToken("");
                        UserManager.this.userInfo = new UserInfo();
                        SpUtils.INSTANCE.clear(UserManager.this.context);
                        logoutCallback.onResult(true);
                        return;
                    }
                    logoutCallback.onResult(false);
                    showErrorToast(body.getError_message());
                    return;
                }
                logoutCallback.onResult(false);
                showErrorToast("服务器通信异常");
            }
        });
    }

    /**
     * Starts the helper's accelerate step with a 5000 ms timeout. Both outcomes are only logged,
     * and the method always returns an empty string.
     */
    public String preloadLoginPage() {
        this.verifyHelper.accelerateLoginPage(5000, new UMPreLoginResultListener() {

            @Override // com.umeng.umverify.listener.UMPreLoginResultListener
            public void onTokenFailed(String code, String message) {
                Log.e(TAG, "预取号失败：, " + message);
            }

            @Override // com.umeng.umverify.listener.UMPreLoginResultListener
            public void onTokenSuccess(String result) {
                Log.e(TAG, "预取号成功: " + result);
            }
        });
        return "";
    }

    public UMVerifyHelper getVerifyHelper() {
        return this.verifyHelper;
    }

    /**
     * Calls the quick-login endpoint with no body and reports to the callback passed in, not
     * loginListener. Success stores the token and user like the other routes but neither toasts
     * nor closes the verify page. Every failure goes only to the callback, which may be null.
     */
    public void quickLogin(final LoginCallback loginCallback) {
        this.api.quickLogin().enqueue(new RequestCallback<LoginResp>() {

            @Override
            public void onFailure(retrofit2.Call<LoginResp> call, Throwable t) {
                Log.e(TAG, "onResponse: " + t.toString());
                if (loginCallback != null) {
                    loginCallback.onFailure(t.toString());
                }
            }

            @Override
            public void onResponse(retrofit2.Call<LoginResp> call, Response<LoginResp> response) {
                if (response != null && response.body() != null) {
                    LoginResp body = response.body();
                    if (body.getError_code() == 0 && body.getData() != null) {
                        UserManager.this.userInfo = body.getData();
                        LoginCallback callback = loginCallback;
                        if (callback != null) {
                            callback.onSuccess(UserManager.this.userInfo);
                        }
                        TokenStore.setToken(UserManager.this.userInfo.getToken());
                        SpUtils spUtils = SpUtils.INSTANCE;
                        spUtils.put(UserManager.this.context, "USER_ID", UserManager.this.userInfo.getId());
                        spUtils.put(UserManager.this.context, "USERINFO", UserManager.this.userInfo.toJSON());
                    } else if (loginCallback != null) {
                        loginCallback.onFailure("" + body.getError_message());
                    }
                } else if (loginCallback != null) {
                    loginCallback.onFailure("服务器通信异常");
                }
            }
        });
    }

    /**
     * The listener is attached before the token request, so this request's result reaches
     * onTokenFailed or onTokenSuccess from init; the request uses a 5000 ms timeout.
     */
    public void startVerify() {
        this.verifyHelper.setAuthListener(this.tokenListener);
        this.verifyHelper.getLoginToken(this.context, 5000);
    }

    /**
     * Mirrors logout step for step, against the logoutQuick endpoint, including the full SpUtils
     * wipe on success.
     */
    public void logoutQuick(final LogoutCallback logoutCallback) {
        this.api.logoutQuick().enqueue(new RequestCallback<LogoutResp>() {

            @Override
            public void onFailure(retrofit2.Call<LogoutResp> call, Throwable t) {
                logoutCallback.onResult(false);
                showErrorToast("请求失败");
            }

            @Override
            public void onResponse(retrofit2.Call<LogoutResp> call, Response<LogoutResp> response) {
                if (response != null && response.body() != null) {
                    LogoutResp body = response.body();
                    if (body.getError_code() == 0) {
                        TokenStore.setToken("");
                        UserManager.this.userInfo = new UserInfo();
                        SpUtils.INSTANCE.clear(UserManager.this.context);
                        logoutCallback.onResult(true);
                        return;
                    }
                    logoutCallback.onResult(false);
                    showErrorToast(body.getError_message());
                    return;
                }
                logoutCallback.onResult(false);
                showErrorToast("服务器通信异常");
            }
        });
    }

    /**
     * Must run before every other method. The application context is kept for storage and toasts,
     * so the singleton never holds the caller's context. The WeChat API, Umeng and the verify
     * helper are set up from the KeyPage values, and the Retrofit service is created against
     * baseUrl.
     */
    public void init(Context context, KeyPage keyPage, String baseUrl, String channel) {
        this.context = context.getApplicationContext();
        this.wxAppId = keyPage.wxKey;
        this.wxAppSecret = keyPage.wxSecret;
        this.wxApi = WXAPIFactory.createWXAPI(context, this.wxAppId, true);
        this.wxApi.registerApp(this.wxAppId);
        UMConfigure.init(context, keyPage.umKey, channel, 1, "");
        this.verifyHelper = UMVerifyHelper.getInstance(context.getApplicationContext(), new QuickPrepare());
        this.verifyHelper.setAuthSDKInfo(keyPage.umSecret);
        this.api = NetworkApi.Companion.getInstance().createService(LoginApi.class, baseUrl);
        this.tokenListener = new UMTokenResultListener() {

            @Override // com.umeng.umverify.listener.UMTokenResultListener
            public void onTokenFailed(String ret) {
                Log.e(TAG, "onTokenFailed: " + ret);
                QuickResp quickResp = new QuickResp(ret);
                String code = quickResp.getCode();
                // 700000 is not reported as an error
                if (code == null || !code.equals("700000")) {
                    showErrorToast(quickResp.getMsg());
                    UserManager.this.dismissVerifyPage();
                }
            }

            @Override // com.umeng.umverify.listener.UMTokenResultListener
            public void onTokenSuccess(String ret) {
                QuickResp quickResp = new QuickResp(ret);
                String code = quickResp.getCode();
                if (code != null) {
                    code.equals("600015");
                    if (code.equals("600001")) {
                        EventTracker.INSTANCE.onEvent("f_s");
                    } else if (!code.equals("600000") || quickResp.getToken() == null) {
                        showErrorToast("");
                    } else {
                        EventTracker.INSTANCE.onEvent("fb_c");
                        UserManager.this.doTokenLogin(quickResp.getToken());
                    }
                }
            }
        };
    }

    /**
     * Replaces any earlier listener; passing null stops reporting for the routes that read this
     * field.
     */
    public void setLoginListener(LoginCallback loginCallback) {
        this.loginListener = loginCallback;
    }

    /**
     * Backend login with the openid and access token from exchangeWeChatCode. Network failures
     * only record an event and log, and empty bodies do nothing. The listener hears only server
     * errors and successes. On success the verify page is closed before the token and user are
     * saved.
     */
    public void loginWithWeChat(String openId, String accessToken) {
        HashMap params = new HashMap();
        params.put("open_id", openId);
        params.put("access_token", accessToken);
        this.api.loginWithWeChat(new JSONObject(params)).enqueue(new RequestCallback<LoginResp>() {

            @Override
            public void onFailure(retrofit2.Call<LoginResp> call, Throwable t) {
                EventTracker.INSTANCE.onEvent("wx_f");
                Log.e(TAG, "onResponse: " + t.toString());
            }

            @Override
            public void onResponse(retrofit2.Call<LoginResp> call, Response<LoginResp> response) {
                if (response != null && response.body() != null) {
                    LoginResp body = response.body();
                    if (body.getError_code() != 0 || body.getData() == null) {
                        EventTracker.INSTANCE.onEvent("wx_f");
                        LoginCallback loginCallback = UserManager.this.loginListener;
                        if (loginCallback != null) {
                            loginCallback.onFailure("" + body.getError_message());
                        }
                        showErrorToast(body.getError_message());
                        return;
                    }
                    EventTracker.INSTANCE.onEvent("wx_s");
                    UserManager.this.userInfo = body.getData();
                    LoginCallback listener = UserManager.this.loginListener;
                    if (listener != null) {
                        listener.onSuccess(UserManager.this.userInfo);
                    }
                    UserManager.this.dismissVerifyPage();
                    TokenStore.setToken(UserManager.this.userInfo.getToken());
                    SpUtils spUtils = SpUtils.INSTANCE;
                    spUtils.put(UserManager.this.context, "USER_ID", UserManager.this.userInfo.getId());
                    spUtils.put(UserManager.this.context, "USERINFO", UserManager.this.userInfo.toJSON());
                }
            }
        });
    }

    /**
     * Private, so SingletonHolder holds the only instance; all fields stay unset until init.
     */
    private UserManager() {
    }

    /**
     * Checks that the WeChat client is installed, then sends a SendAuth request with the userinfo
     * scope and a fixed state. Its response is not handled in this class.
     */
    public void requestWeChatLogin() {
        if (!this.wxApi.isWXAppInstalled()) {
            EventTracker.INSTANCE.onEvent("wx_f");
            // Shown directly rather than through showErrorToast, so this method must be called on
            // the main thread.
            Toast.makeText(this.context, "您还未安装微信客户端", 0).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "app_3d";
        this.wxApi.sendReq(req);
    }
}
