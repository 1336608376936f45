/*
 * Final class whose public byte constructor only delegates to the private no-argument constructor.
 */
package com.priledor.style.picscollage;

public final class ByteValueHolder {
    private ByteValueHolder() {
    }

    public ByteValueHolder(byte newValue) {
        this();
    }
}
