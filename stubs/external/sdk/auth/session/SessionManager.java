// Stands for the sign-in SDK's session (Google sign-in): the stand-in is never signed in.
package external.sdk.auth.session;

public final class SessionManager {

    private SessionManager() {
    }

    public static boolean isSignedIn() {
        return false;
    }
}
