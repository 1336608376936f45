/*
 * Orders two zzdl values by walking both zzds iterators in step and comparing each byte pair by
 * the int that zzdl.zzb returns for it.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.internal.firebase_perf.zzdl;
import com.google.android.gms.internal.firebase_perf.zzds;

import java.util.Comparator;

public final class ByteStringComparator implements Comparator {
    public ByteStringComparator() {
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        zzdl left = (zzdl) obj;
        zzdl right = (zzdl) obj2;
        zzds it = (zzds) left.iterator();
        zzds it2 = (zzds) right.iterator();
        while (it.hasNext() && it2.hasNext()) {
            int compare = Integer.compare(zzdl.zzb(it.nextByte()), zzdl.zzb(it2.nextByte()));
            if (compare != 0) {
                return compare;
            }
        }
        // Reached only when every shared position matched, so the shorter value sorts first, e.g.
        // size 2 before size 3.
        return Integer.compare(left.size(), right.size());
    }
}
