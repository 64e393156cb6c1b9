// Stand-in for Tencent MMKV (com.tencent:mmkv): its native library cannot load on the JVM, so this
// keeps each instance's values in a properties file under the root directory given to initialize.
// Single process only: content-change notifications from other processes never arrive.
package com.tencent.mmkv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MMKV {
    public interface LibLoader {
        void loadLibrary(String libName);
    }

    private static final String DEFAULT_ID = "mmkv.default";
    private static String rootDir;
    private static MMKVLogLevel logLevel = MMKVLogLevel.LevelInfo;
    private static MMKVHandler handler;
    private static final Map<String, MMKV> instances = new HashMap<>();

    private final String mmapID;
    private final File file;
    private final Properties values = new Properties();

    private MMKV(String mmapID) {
        this.mmapID = mmapID;
        this.file = new File(rootDir, mmapID);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                // An unreadable file is only logged, and the instance keeps whatever values were
                // read.
                log(MMKVLogLevel.LevelError, "load", "fail to read " + mmapID + ": " + e);
            }
        }
        log(MMKVLogLevel.LevelInfo, "load", "loaded [" + mmapID + "] with " + values.size() + " values");
    }

    /** No native library is loaded, so the loader goes unused. */
    public static synchronized String initialize(String rootDir, LibLoader loader, MMKVLogLevel logLevel) {
        new File(rootDir).mkdirs();
        MMKV.rootDir = rootDir;
        MMKV.logLevel = logLevel;
        instances.clear();
        return rootDir;
    }

    public static synchronized MMKV defaultMMKV() {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        MMKV kv = instances.get(DEFAULT_ID);
        if (kv == null) {
            kv = new MMKV(DEFAULT_ID);
            instances.put(DEFAULT_ID, kv);
        }
        return kv;
    }

    public static void setLogLevel(MMKVLogLevel level) {
        logLevel = level;
    }

    /**
     * Only wantLogRedirecting and mmkvLog are ever called here; the CRC and file-length recovery
     * callbacks, which MMKV makes for a damaged file, never come.
     */
    public static void registerHandler(MMKVHandler h) {
        handler = h;
    }

    public static void registerContentChangeNotify(MMKVContentChangeNotification notify) {
    }

    public static synchronized void onExit() {
        instances.clear();
    }

    private static void log(MMKVLogLevel level, String function, String message) {
        MMKVHandler h = handler;
        if (level.ordinal() >= logLevel.ordinal() && h != null && h.wantLogRedirecting()) {
            h.mmkvLog(level, "MMKV.java", 0, function, message);
        }
    }

    public synchronized int getInt(String key, int defValue) {
        String v = values.getProperty(key);
        return v == null ? defValue : Integer.parseInt(v);
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        String v = values.getProperty(key);
        return v == null ? defValue : Boolean.parseBoolean(v);
    }

    public synchronized String getString(String key, String defValue) {
        return values.getProperty(key, defValue);
    }

    public boolean putInt(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public boolean putBoolean(String key, boolean value) {
        return put(key, String.valueOf(value));
    }

    public boolean putString(String key, String value) {
        return put(key, value);
    }

    private synchronized boolean put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, value);
        }
        // Every put rewrites the whole file at once, unlike MMKV's memory-mapped appends.
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
            return true;
        } catch (IOException e) {
            log(MMKVLogLevel.LevelError, "put", "fail to write " + mmapID + ": " + e);
            return false;
        }
    }
}
