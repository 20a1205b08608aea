/*
 * Stand-in for the Facebook SDK (a sign-in and analytics service, shipped only as AARs that Maven
 * cannot resolve): only the members FacebookManager calls.
 */
package com.facebook;

/** A login token and the time (ms since the epoch) it expires. */
public class AccessToken {
    /**
     * Held only in memory here, unlike the SDK, which also keeps it across app restarts.
     */
    private static AccessToken current;
    private final String token;
    private final long expires;

    public AccessToken(String token, long expires) {
        this.token = token;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    public String getToken() {
        return token;
    }
}
