/*
 * Abstract contract, typed on a zzek, for the extension sets that message objects hold. It covers
 * fetching the current or a mutable zzei, freezing it, testing whether a zzfy has extensions, and
 * sizing or writing single entries. Its package-private constructor limits subclasses to this
 * package.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.internal.firebase_perf.zzei;
import com.google.android.gms.internal.firebase_perf.zzek;
import com.google.android.gms.internal.firebase_perf.zzfy;

import java.util.Map;

public abstract class ExtensionSchema<T extends zzek<T>> {
    ExtensionSchema() {
    }

    public abstract int computeEntrySize(Map.Entry<?, ?> entry);

    public abstract zzei<T> getExtensionSet(Object obj);

    public abstract zzei<T> getMutableExtensionSet(Object obj);

    public abstract boolean hasExtensionFor(zzfy message);

    public abstract void makeImmutable(Object obj);

    public abstract void serializeEntry(Map.Entry<?, ?> entry);
}
