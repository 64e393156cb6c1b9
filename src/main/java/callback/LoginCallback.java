/*
 * Receives the outcome of a login: the user on success, or a message on failure.
 */
package callback;

import com.mx.user.data.UserInfo;

public interface LoginCallback {
    void onSuccess(UserInfo userInfo);

    void onFailure(String message);
}
