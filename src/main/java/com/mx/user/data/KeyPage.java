/*
 * Holds four public mutable fields, which the constructor takes in the order WeChat id, WeChat
 * secret, Umeng key, Umeng secret.
 */
package com.mx.user.data;

/** Keys UserManager.init reads: WeChat app id/secret, Umeng app key and one-click (verify) secret. */
public class KeyPage {
    public String wxKey;
    public String wxSecret;
    public String umKey;
    public String umSecret;

    public KeyPage(String wxKey, String wxSecret, String umKey, String umSecret) {
        this.wxKey = wxKey;
        this.wxSecret = wxSecret;
        this.umKey = umKey;
        this.umSecret = umSecret;
    }
}
