// Stand-in for the X5 engine's com.tencent.smtt.sdk.ValueCallback (extends the system ValueCallback, as X5's does).
package com.tencent.smtt.sdk

interface ValueCallback<T> : android.webkit.ValueCallback<T>
