/*
 * Empty public interface that declares no methods or constants.
 */
package com.priledor.style.picscollage;

public interface ByteStringMarker {
}
