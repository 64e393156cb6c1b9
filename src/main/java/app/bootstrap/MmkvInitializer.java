/*
 * Sets up MMKV storage under the app files directory, loading its native library through ReLinker.
 * It registers a handler that routes MMKV's own log messages into Timber and asks for recovery on
 * corrupt files. It also listens for changes made by other processes. LogConfig.configure runs
 * only after this, because it reads the default MMKV store. shutdown is the counterpart to call
 * when the app is done with MMKV.
 */
package app.bootstrap;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVHandler;
import com.tencent.mmkv.MMKVLogLevel;
import com.tencent.mmkv.MMKVRecoverStrategic;

import util.Logger;

/**
 * @Description : MMKV.initial
 */
public class MmkvInitializer {

    public static void initialize(Context ctx, boolean debug) {

        final String root = ctx.getFilesDir().getAbsolutePath() + "/mmkv";
        MMKV.LibLoader loader = libName ->
                ReLinker.loadLibrary(ctx, libName);
        MMKV.initialize(root, loader, MMKVLogLevel.LevelInfo);

        // This replaces the level passed to initialize, so release builds silence MMKV logging.
        MMKV.setLogLevel(debug ?
                MMKVLogLevel.LevelInfo : MMKVLogLevel.LevelNone);
        MMKV.registerHandler(new MMKVHandler() {
            @Override
            public boolean wantLogRedirecting() {
                // Returning true sends MMKV's logs to mmkvLog below instead of MMKV's own output.
                return true;
            }

            @Override
            public MMKVRecoverStrategic onMMKVCRCCheckFail(String mmapID) {
                // Recover what can be read rather than discard the file.
                return MMKVRecoverStrategic.OnErrorRecover;
            }

            @Override
            public void mmkvLog(MMKVLogLevel level, String file, int line, String function, String message) {
                StringBuilder path = new StringBuilder();
                path.append("<").append(file).append(":").append(line).append("::").append(function).append("> ").append(message);
                if (level == MMKVLogLevel.LevelDebug) {
                    LogConfig.getLogger("redirect logging MMKV").d(path.toString());
                } else if (level == MMKVLogLevel.LevelNone || level == MMKVLogLevel.LevelInfo) {
                    LogConfig.getLogger("redirect logging MMKV").i(path.toString());
                } else if (level == MMKVLogLevel.LevelWarning) {
                    LogConfig.getLogger("redirect logging MMKV").w(path.toString());
                } else if (level == MMKVLogLevel.LevelError) {
                    LogConfig.getLogger("redirect logging MMKV").e(path.toString());
                } else {
                    //donothing
                }

            }

            @Override
            public MMKVRecoverStrategic onMMKVFileLengthError(String mmapID) {
                return MMKVRecoverStrategic.OnErrorRecover;
            }
        });
        //监听来自其他进程的内容更改
        MMKV.registerContentChangeNotify(mmapID ->
                LogConfig.getLogger("MMKV").i("other process has changed content of : %s", mmapID));
        //初始化log
        LogConfig.configure(debug);

        Logger.setup(debug);
    }

    public static void shutdown() {
        MMKV.onExit();
    }
}
