/*
 * Thin logging layer over android.util.Log with static switches that gate its output. The priority
 * helpers all go through println, which drops every message while enabled is false.
 * debugWithCaller does not use println; it logs directly under TAG and prefixes each line with the
 * calling frame's file, method and line number. It also splits a multi-line message into indented
 * lines between two separator lines. prettyJsonEnabled is read by JsonFormatter to decide whether
 * to reformat JSON.
 */
package com.priledor.style.picscollage;

import android.util.Log;

public final class DebugLog2 {
    private static boolean enabled = true;
    public static boolean prettyJsonEnabled = true;
    public static boolean stackLogEnabled = true;
    private static String prefix = "";
    public static String TAG = "AcbLog";

    private static void println(int priority, String tag, String msg) {
        if (enabled) {
            Log.println(priority, tag, msg);
        }
    }

    public static void debugWithCaller(String message) {
        if (enabled) {
            try {
                // Frame 0 is this method, so index 1 is the direct caller whose details are
                // printed.
                StackTraceElement stack = new Throwable().getStackTrace()[1];
                String fileName = stack.getFileName();
                // A message with no newline gives one piece and one log line; a message made only
                // of newlines gives an empty array, so neither branch logs anything.
                String[] msgs = message.split("\\n");
                if (msgs.length == 1) {
                    Log.d(TAG, String.format("%s[%s]%s[%s]", new Object[]{fileName, stack.getMethodName(), Integer.valueOf(stack.getLineNumber()), message}));
                } else if (msgs.length > 1) {
                    Log.d(TAG, String.format("%s[%s]%s[%s]", new Object[]{fileName, stack.getMethodName(), Integer.valueOf(stack.getLineNumber()), "-----------------------------------------------------------------------------------------"}));
                    for (String s : msgs) {
                        Log.d(TAG, String.format("    %s", new Object[]{s}));
                    }
                    Log.d(TAG, String.format("%s[%s]%s[%s]", new Object[]{fileName, stack.getMethodName(), Integer.valueOf(stack.getLineNumber()), "-----------------------------------------------------------------------------------------"}));
                }
            } catch (Exception e) {
                Log.d(TAG, String.format("--[%s]", new Object[]{message}));
            }
        }
    }

    public static void debug(String tag, String msg) {
        // Priorities 3, 5 and 6 are the values of Log.DEBUG, Log.WARN and Log.ERROR.
        println(3, tag, msg);
    }

    public static void warn(String tag, String msg) {
        println(5, tag, msg);
    }

    public static void error(String tag, String msg) {
        println(6, tag, msg);
    }

    public static void debug(String msg) {
        println(3, null, msg);
    }

    public static void error(String msg) {
        println(6, null, msg);
    }
}
