/*
 * ExtensionSchema for objects of type zzep.zzc, whose extension set is their zzrf field.
 * hasExtensionFor tests only the instance type. getExtensionSet returns zzrf as it stands,
 * makeImmutable calls zzgl on it, and getMutableExtensionSet first replaces an immutable zzrf with
 * a clone. Passing an object that is not a zzep.zzc to the getters throws ClassCastException.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.internal.firebase_perf.zzei;
import com.google.android.gms.internal.firebase_perf.zzep;
import com.google.android.gms.internal.firebase_perf.zzfy;

import java.util.Map;

public final class LiteExtensionSchema extends ExtensionSchema {
    public LiteExtensionSchema() {
    }

    @Override
    public final boolean hasExtensionFor(zzfy message) {
        return message instanceof zzep.zzc;
    }

    @Override
    public final zzei<Object> getExtensionSet(Object obj) {
        return ((zzep.zzc) obj).zzrf;
    }

    @Override
    public final zzei<Object> getMutableExtensionSet(Object obj) {
        zzep.zzc extendable = (zzep.zzc) obj;
        // Copy on write: the clone is stored back into zzrf, so later changes go to the copy and
        // not to the frozen set, and later calls return that same copy.
        if (extendable.zzrf.isImmutable()) {
            extendable.zzrf = (zzei) extendable.zzrf.clone();
        }
        return extendable.zzrf;
    }

    @Override
    public final void makeImmutable(Object obj) {
        getExtensionSet(obj).zzgl();
    }

    @Override
    public final int computeEntrySize(Map.Entry entry) {
        entry.getKey();
        throw new NoSuchMethodError();
    }

    @Override
    public final void serializeEntry(Map.Entry entry) {
        entry.getKey();
        throw new NoSuchMethodError();
    }
}
