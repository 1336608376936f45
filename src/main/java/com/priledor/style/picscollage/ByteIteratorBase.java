/*
 * Abstract zzds base whose next boxes each nextByte result as a Byte, while remove always throws
 * UnsupportedOperationException.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.internal.firebase_perf.zzds;

public abstract class ByteIteratorBase implements zzds {
    protected ByteIteratorBase() {
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object next() {
        return Byte.valueOf(nextByte());
    }
}
