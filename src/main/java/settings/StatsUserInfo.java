/*
 * The no-argument constructor gives a user whose uid and ls are both null; neither value can
 * change after construction.
 */
package settings;

/** The user whose uid and ls are added to every statistics event. */
public class StatsUserInfo {
    private final String uid;
    private final String ls;

    public StatsUserInfo() {
        this(null, null);
    }

    public StatsUserInfo(String uid, String ls) {
        this.uid = uid;
        this.ls = ls;
    }

    public String getUid() {
        return uid;
    }

    public String getLs() {
        return ls;
    }
}
