/*
 * Stand-in for the Facebook SDK (a sign-in and analytics service, shipped only as AARs that Maven
 * cannot resolve): only the members FacebookManager calls.
 */
package com.facebook;

import java.util.HashSet;
import java.util.Set;

public class FacebookSdk {
    private static String applicationId;
    private static boolean debugEnabled;
    private static final Set<LoggingBehavior> loggingBehaviors = new HashSet<>();

    public static void setApplicationId(String appId) {
        applicationId = appId;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }
}
