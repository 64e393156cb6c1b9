/*
 * Chooses the Timber tree planted at startup and keeps a launch counter in the default MMKV store.
 * Debug builds always get a DebugTree. Release builds get one only while a stored switch is on and
 * the counter is below 2. Otherwise they get a tree that discards output. MMKV must be initialized
 * before configure runs.
 */
package app.bootstrap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.mmkv.MMKV;

import timber.log.Timber;

public class LogConfig {

    /**
     * 初始化日志标志
     *
     * @param debug 是否是debug模式
     */
    public static void configure(boolean debug) {
        if (debug) {
            Timber.plant(new Timber.DebugTree());
        } else {
            //如果用户没有打开log开关 则使用默认的配置false
            boolean isLogEnabled = isLogEnabled();
            Timber.plant(isLogEnabled ?
                    new Timber.DebugTree() : new NoOpLogger());

        }
        // The counter advances in debug builds too.
        countLaunch();
    }

    public static class NoOpLogger extends Timber.Tree {
        /**
         * The private constructor means only LogConfig creates instances.
         */
        private NoOpLogger() {
        }

        @Override
        protected void log(int priority, @Nullable String tag, @NonNull String message, @Nullable Throwable t) {
            //do nothing
        }
    }

    /**
     * 启动计数小于2时读取log开关
     */
    private static boolean isLogEnabled() {
        MMKV mmkv = MMKV.defaultMMKV();
        if (mmkv.getInt("log_config_launch", 0) < 2) {
            return mmkv.getBoolean("log_config_open", false);
        }
        return false;
    }

    /**
     * 计数大于2时重置为0
     * 否则计数++
     */
    private static void countLaunch() {
        MMKV mmkv = MMKV.defaultMMKV();
        // Trace after a reset to 0: reads of 0 and 1 enable logging, and the count goes to 1 and
        // then 2. Reads of 2 and 3 disable it, and the count goes to 3 and then back to 0. With
        // the switch still on, the cycle repeats.
        int old = mmkv.getInt("log_config_launch", 0);
        if (old > 2) {
            mmkv.putInt("log_config_launch", 0);
        } else {
            mmkv.putInt("log_config_launch", ++old);
        }
    }

    /**
     * 设置log开关 并重置启动计数
     */
    private void setLogEnabled(boolean isEnable) {
        MMKV mmkv = MMKV.defaultMMKV();
        // The counter is reset here so the new switch value takes effect on the next two launches.
        mmkv.putInt("log_config_launch", 0);
        mmkv.putBoolean("log_config_open", isEnable);
    }

    /**
     * 根据tag获取不同logger
     *
     * @param tag 一般使用类名
     */
    public static Timber.Tree getLogger(String tag) {
        // Timber.tag applies the tag only to the next log call, so callers should log on the
        // returned tree right away.
        return Timber.tag(tag);
    }
}
