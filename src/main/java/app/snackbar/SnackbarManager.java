/*
 * Coordinates timed messages so that at most one is shown and at most one waits. Each Record holds
 * a weak reference to its Callback, a duration and a paused flag; mCurrent is the shown one and
 * mNext the queued one. Showing a new callback queues it and asks the current one to dismiss. The
 * queued record is promoted only when its owner reports onDismissed, and its timeout is armed only
 * after onShown. Timeouts are main-looper messages whose object is the Record, so removing
 * messages by Record cancels them.
 */
package app.snackbar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class SnackbarManager {
    public static final int MSG_TIMEOUT = 0;
    private static final int LONG_DURATION_MS = 2750;
    private static final int SHORT_DURATION_MS = 1500;
    private static SnackbarManager sInstance;
    @NonNull
    private final Handler mHandler;
    /**
     * Guards mCurrent, mNext and the Record fields. handleTimeout, reached from handler messages,
     * takes it too.
     */
    @NonNull
    private final Object mLock;
    @Nullable
    private Record mCurrent;
    @Nullable
    private Record mNext;

    public interface Callback {
        void onDismissed(int event);

        void onShown();
    }

    /**
     * The weak reference lets a callback whose owner is gone be collected. dismissRecord and
     * showNext then treat that record as absent.
     */
    public static class Record {
        @NonNull
        public final WeakReference<Callback> callbackRef;
        public int duration;
        public boolean paused;

        public Record(int duration, Callback callback) {
            this.callbackRef = new WeakReference<>(callback);
            this.duration = duration;
        }

        public boolean matches(@Nullable Callback callback) {
            // Identity comparison, so a null argument or a cleared reference never matches.
            return callback != null && this.callbackRef.get() == callback;
        }
    }

    private SnackbarManager() {
        this.mLock = new Object();
        this.mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override 
            public boolean handleMessage(@NonNull Message message) {
                // Only MSG_TIMEOUT is consumed; any other message returns false and is left to
                // default handling.
                if (message.what != MSG_TIMEOUT) {
                    return false;
                }
                SnackbarManager.this.handleTimeout((Record) message.obj);
                return true;
            }
        });
    }

    /**
     * Returns false when the callback has been collected, so show promotes the next record at once
     * instead of waiting for an onDismissed that cannot arrive. Pending timeouts are removed
     * before the callback is notified.
     */
    private boolean dismissRecord(@NonNull Record record, int event) {
        Callback callback = record.callbackRef.get();
        if (callback != null) {
            this.mHandler.removeCallbacksAndMessages(record);
            callback.onDismissed(event);
            return true;
        }
        return false;
    }

    public static SnackbarManager getInstance() {
        if (sInstance == null) {
            sInstance = new SnackbarManager();
        }
        return sInstance;
    }

    private boolean isCurrent(Callback callback) {
        Record record = this.mCurrent;
        return record != null && record.matches(callback);
    }

    private boolean isNext(Callback callback) {
        Record record = this.mNext;
        return record != null && record.matches(callback);
    }

    // -2 never times out, -1 uses the short delay, other non-positive values the long one
    private void scheduleTimeout(@NonNull Record record) {
        // Example: duration 4000 posts the timeout after 4000 ms, while 0 or -3 fall through to
        // 2750 ms.
        int duration = record.duration;
        if (duration == -2) {
            return;
        }
        if (duration > 0) {
            this.mHandler.removeCallbacksAndMessages(record);
            this.mHandler.sendMessageDelayed(Message.obtain(this.mHandler, MSG_TIMEOUT, record), duration);
        } else if (duration == -1) {
            this.mHandler.removeCallbacksAndMessages(record);
            this.mHandler.sendMessageDelayed(Message.obtain(this.mHandler, MSG_TIMEOUT, record), SHORT_DURATION_MS);
        } else {
            this.mHandler.removeCallbacksAndMessages(record);
            this.mHandler.sendMessageDelayed(Message.obtain(this.mHandler, MSG_TIMEOUT, record), LONG_DURATION_MS);
        }
    }

    /**
     * If the promoted record's callback is gone, mCurrent is reset to null and nothing is shown.
     */
    private void showNext() {
        Record record = this.mNext;
        if (record != null) {
            this.mCurrent = record;
            this.mNext = null;
            Callback callback = record.callbackRef.get();
            if (callback != null) {
                callback.onShown();
            } else {
                this.mCurrent = null;
            }
        }
    }

    public void dismiss(Callback callback, int event) {
        synchronized (this.mLock) {
            if (isCurrent(callback)) {
                dismissRecord(this.mCurrent, event);
            } else if (isNext(callback)) {
                dismissRecord(this.mNext, event);
            }
        }
    }

    public void handleTimeout(@NonNull Record record) {
        synchronized (this.mLock) {
            // A timeout for a record that has since left both slots is ignored; otherwise the
            // record is dismissed with event 2.
            if (this.mCurrent == record || this.mNext == record) {
                dismissRecord(record, 2);
            }
        }
    }

    public boolean isCurrentCallback(Callback callback) {
        synchronized (this.mLock) {
            return isCurrent(callback);
        }
    }

    public boolean isCurrentOrNextCallback(Callback callback) {
        synchronized (this.mLock) {
            return isCurrent(callback) || isNext(callback);
        }
    }

    /**
     * Only the current owner can clear mCurrent, and the waiting record is promoted here.
     */
    public void onDismissed(Callback callback) {
        synchronized (this.mLock) {
            if (isCurrent(callback)) {
                this.mCurrent = null;
                if (this.mNext != null) {
                    showNext();
                }
            }
        }
    }

    public void onShown(Callback callback) {
        synchronized (this.mLock) {
            if (isCurrent(callback)) {
                scheduleTimeout(this.mCurrent);
            }
        }
    }

    public void pause(Callback callback) {
        synchronized (this.mLock) {
            if (isCurrent(callback)) {
                Record record = this.mCurrent;
                if (!record.paused) {
                    record.paused = true;
                    this.mHandler.removeCallbacksAndMessages(record);
                }
            }
        }
    }

    /**
     * Re-arms the full duration, not the time left. Example: a 2750 ms message paused after 2000
     * ms stays up another 2750 ms after resume.
     */
    public void resume(Callback callback) {
        synchronized (this.mLock) {
            if (isCurrent(callback)) {
                Record record = this.mCurrent;
                if (record.paused) {
                    record.paused = false;
                    scheduleTimeout(record);
                }
            }
        }
    }

    /**
     * For a new callback, the record becomes mNext, or the existing mNext is reused, and the
     * current one is asked to dismiss with event 4. With no current record, or a collected one,
     * the next is shown at once. Example: show(-1, a) with nothing current calls a.onShown, and
     * a's onShown then arms 1500 ms.
     */
    public void show(int duration, Callback callback) {
        synchronized (this.mLock) {
            if (isCurrent(callback)) {
                Record record = this.mCurrent;
                record.duration = duration;
                // Needed because scheduleTimeout returns early for -2 without cancelling the old
                // timer.
                this.mHandler.removeCallbacksAndMessages(record);
                scheduleTimeout(this.mCurrent);
            } else {
                if (isNext(callback)) {
                    this.mNext.duration = duration;
                } else {
                    this.mNext = new Record(duration, callback);
                }
                Record record2 = this.mCurrent;
                if (record2 == null || !dismissRecord(record2, 4)) {
                    this.mCurrent = null;
                    showNext();
                }
            }
        }
    }
}
