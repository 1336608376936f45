/*
 * Final class; the public byte constructor calls the private no-argument constructor and does
 * nothing more.
 */
package com.priledor.style.picscollage;

public final class ByteValueWrapper {
    private ByteValueWrapper() {
    }

    public ByteValueWrapper(byte newValue) {
        this();
    }
}
