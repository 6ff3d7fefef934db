package app.api;

import net.soltarel.littlefairy.core.data.User;

/**
 * Reports a user lookup; user is paired with the success flag.
 */
public interface AccountCallback {
    void onAccountResult(boolean success, User user);
}
