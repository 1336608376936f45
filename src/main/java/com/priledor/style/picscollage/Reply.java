/*
 * Declares a final class that adds no members to ContentProviderUtils.
 */
package com.priledor.style.picscollage;

public final class Reply extends ContentProviderUtils {
}
