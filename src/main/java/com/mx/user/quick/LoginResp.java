/*
 * Read by Gson from the login answer, with field names matching the JSON keys; a missing data key
 * leaves getData null.
 */
package com.mx.user.quick;

import com.mx.user.data.UserInfo;

/** Login answer: {"error_code":0,"error_message":"","data":{user}}. */
public class LoginResp {
    private int error_code;
    private String error_message;
    private UserInfo data;

    public int getError_code() {
        return error_code;
    }

    public String getError_message() {
        return error_message;
    }

    public UserInfo getData() {
        return data;
    }
}
