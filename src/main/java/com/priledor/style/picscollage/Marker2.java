/*
 * Declares an empty interface with no methods for classes to implement.
 */
package com.priledor.style.picscollage;

public interface Marker2 {
}
