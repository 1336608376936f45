/*
 * Declares an empty final class with no fields, constructors or methods of its own.
 */
package com.priledor.style.picscollage;

public final class CleanDefaults {
}
