/*
 * Gson fills the fields by name from the login answer, and toJSON writes the same names back.
 * Stored text therefore reads back into the same field values.
 */
package com.mx.user.data;

import com.agile.frame.utils.GsonUtils;

/** The signed-in user as the login answers carry it; stored as JSON (toJSON) and read back with Gson. */
public class UserInfo {
    private String id;
    private String token;
    private boolean is_svip;
    private boolean is_real;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public boolean isIs_svip() {
        return is_svip;
    }

    public boolean isIs_real() {
        return is_real;
    }

    public String toJSON() {
        return GsonUtils.Companion.getGson().toJson(this);
    }
}
