/*
 * Stand-in for the Facebook SDK (a sign-in and analytics service, shipped only as AARs that Maven
 * cannot resolve): only the members FacebookManager calls.
 */
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
