/*
 * Stand-in for the com.logger logging library, not the real library: writes to android.util.Log.
 */
package com.logger.log;

public class Log {

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }
}
