// Stand-in for the Facebook SDK's LoggingBehavior (its services cannot be reached from here).
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
