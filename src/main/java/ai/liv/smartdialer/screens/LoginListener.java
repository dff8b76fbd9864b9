/*
 * Implemented by the activity hosting LoginFragment, and called once the server confirms a new
 * user.
 */
package ai.liv.smartdialer.screens;

public interface LoginListener {
    void onLoggedIn();
}
