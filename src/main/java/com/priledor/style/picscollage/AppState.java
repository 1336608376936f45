/*
 * A single mutable static string, shared process-wide.
 */
package com.priledor.style.picscollage;

public final class AppState {
    public static String value;
}
