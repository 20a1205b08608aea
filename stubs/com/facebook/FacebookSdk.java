/*
 * Stand-in for the Facebook SDK (a sign-in and analytics service, shipped only as AARs that Maven
 * cannot resolve): only the members FacebookManager calls.
 */
package com.facebook;

/** There is no SDK here to configure: these settings have nothing to act on. */
public class FacebookSdk {
    /**
     * Stores nothing here, unlike the SDK, which uses the id for its server calls.
     */
    public static void setApplicationId(String appId) {
    }

    public static void setIsDebugEnabled(boolean enabled) {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
