package com.mx.user.quick;

import org.json.JSONException;
import org.json.JSONObject;

/** The one-click login result JSON ({"code":..,"msg":..,"token":..}); fields stay null when absent or unreadable. */
public class QuickResp {
    private String code;
    private String msg;
    private String token;

    /**
     * A null ret makes JSONObject throw NullPointerException, which is caught like a parse error.
     * For {"code":1}, code becomes "1" while msg and token stay null.
     */
    public QuickResp(String ret) {
        try {
            JSONObject json = new JSONObject(ret);
            code = json.optString("code", null);
            msg = json.optString("msg", null);
            token = json.optString("token", null);
        } catch (JSONException | NullPointerException e) {
            // not JSON: nothing known
        }
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
