/*
 * Stand-in for the KTPlay account manager: showLoginView signs in a local guest and says so to
 * the listener and to the login-status listener.
 */
package com.ktplay.open;

public class KTAccountManager {

    private static KTUser account;
    private static OnLoginStatusChangedListener statusListener;

    public interface KTLoginListener {
        void onLoginResult(boolean success, KTUser user, KTError error);
    }

    public interface OnLoginStatusChangedListener {
        void onLoginStatusChanged(boolean loggedIn, KTUser user);
    }

    public static boolean isLoggedIn() {
        return account != null;
    }

    public static KTUser currentAccount() {
        return account;
    }

    public static void setLoginStatusChangedListener(OnLoginStatusChangedListener listener) {
        statusListener = listener;
    }

    public static void showLoginView(boolean closeable, KTLoginListener listener) {
        account = new KTUser("guest", "");
        listener.onLoginResult(true, account, null);
        if (statusListener != null) {
            statusListener.onLoginStatusChanged(true, account);
        }
    }
}
