// Stand-in for Tencent MMKV's recovery choice (com.tencent:mmkv); see MMKV.java.
package com.tencent.mmkv;

public enum MMKVRecoverStrategic {
    OnErrorDiscard, OnErrorRecover
}
