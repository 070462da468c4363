/*
 * Stand-in for the com.logger logging library, not the real library: writes to android.util.Log.
 */
package com.logger.log;

public class AppLogger {
    /**
     * Debug messages are written only while this is true.
     */
    public static boolean LEVEL_DEBUG;
    public static boolean REPLACE_SPACE_WITH_UNDERSCORE;

    public static void d(String tag, String message) {
        if (LEVEL_DEBUG) {
            android.util.Log.d(tag, format(message));
        }
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, format(message));
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, format(message));
    }

    private static String format(String message) {
        return REPLACE_SPACE_WITH_UNDERSCORE ? message.replace(' ', '_') : message;
    }
}
