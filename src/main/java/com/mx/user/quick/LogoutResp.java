/*
 * Gson fills the fields by name, and any missing key stays 0 or null.
 */
package com.mx.user.quick;

/** Logout answer: {"error_code":0,"error_message":""}. */
public class LogoutResp {
    private int error_code;
    private String error_message;

    public int getError_code() {
        return error_code;
    }

    public String getError_message() {
        return error_message;
    }
}
