/*
 * Declares a final class that adds no members to StatusBase.
 */
package com.priledor.style.picscollage;

public final class Status2 extends StatusBase {
}
