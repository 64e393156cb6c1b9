// Stand-in for Tencent MMKV's cross-process change callback (com.tencent:mmkv); see MMKV.java.
package com.tencent.mmkv;

public interface MMKVContentChangeNotification {
    void onContentChangedByOuterProcess(String mmapID);
}
