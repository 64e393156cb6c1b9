package com.mx.user.callback;

/** Retrofit callback of the login calls. */
public interface RequestCallback<T> extends retrofit2.Callback<T> {
}
