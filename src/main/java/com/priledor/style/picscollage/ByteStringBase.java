/*
 * Empty public class; declares no fields, methods or explicit constructors.
 */
package com.priledor.style.picscollage;

public class ByteStringBase {
}
