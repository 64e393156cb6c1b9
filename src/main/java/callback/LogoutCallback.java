/*
 * Receives whether a logout succeeded, as a single flag.
 */
package callback;

public interface LogoutCallback {
    void onResult(boolean success);
}
