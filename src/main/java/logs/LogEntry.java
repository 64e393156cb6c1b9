/*
 * An immutable value: the constructor sets the three fields once and they never change.
 */
package logs;

/** One event row waiting to be stored: type, the Base64 of the event JSON, and its md5. */
public class LogEntry {
    public final int type;
    public final String msg;
    public final String md5;

    public LogEntry(int type, String msg, String md5) {
        this.type = type;
        this.msg = msg;
        this.md5 = md5;
    }
}
