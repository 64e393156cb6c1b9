package settings;

/** The user whose uid and ls are added to every statistics event. */
public class UserInfo2 {
    private final String uid;
    private final String ls;

    public UserInfo2() {
        this(null, null);
    }

    public UserInfo2(String uid, String ls) {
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
