/*
 * Abstract zzdl subclass that requires subclasses to implement matches against another zzdl over
 * an offset and length.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.internal.firebase_perf.zzdl;

public abstract class ByteStringMatcher extends zzdl {
    protected abstract boolean matches(zzdl other, int offset, int length);

    protected ByteStringMatcher() {
    }
}
