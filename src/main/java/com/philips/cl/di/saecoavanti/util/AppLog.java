/*
 * Every public method funnels into write, which drops calls below minLevel and otherwise hands the
 * level straight to Log.println. The many short names are aliases only: d, log and logDebug go to
 * debug, i and logInfo to info, warning to warn, logVerbose to verbose and logError to error.
 */
package com.philips.cl.di.saecoavanti.util;

import android.util.Log;

/**
 * The app's log: static (tag, message) calls over android.util.Log. A release build logs
 * warnings and errors only; a debug build logs every level.
 */
public final class AppLog {
    /**
     * Starts at VERBOSE, so every call is logged until configureForRelease raises it; it is a
     * plain static field, not volatile and with no locking.
     */
    private static int minLevel = Log.VERBOSE;

    private AppLog() {
    }

    public static void configureForDebug() {
        minLevel = Log.VERBOSE;
    }

    public static void configureForRelease() {
        minLevel = Log.WARN;
    }

    /**
     * Android levels rise from VERBOSE to ERROR, so with minLevel at WARN a DEBUG call is dropped
     * while WARN and ERROR pass. String.valueOf turns a null tag or message into the text "null"
     * instead of failing.
     */
    private static void write(int level, String tag, String message) {
        if (level >= minLevel) {
            Log.println(level, String.valueOf(tag), String.valueOf(message));
        }
    }

    public static void verbose(String tag, String message) {
        write(Log.VERBOSE, tag, message);
    }

    public static void logVerbose(String tag, String message) {
        verbose(tag, message);
    }

    public static void debug(String tag, String message) {
        write(Log.DEBUG, tag, message);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void logDebug(String tag, String message) {
        debug(tag, message);
    }

    public static void info(String tag, String message) {
        write(Log.INFO, tag, message);
    }

    public static void i(String tag, String message) {
        info(tag, message);
    }

    public static void logInfo(String tag, String message) {
        info(tag, message);
    }

    public static void warn(String tag, String message) {
        write(Log.WARN, tag, message);
    }

    public static void warning(String tag, String message) {
        warn(tag, message);
    }

    public static void error(String tag, String message) {
        write(Log.ERROR, tag, message);
    }

    public static void logError(String tag, String message) {
        error(tag, message);
    }
}
