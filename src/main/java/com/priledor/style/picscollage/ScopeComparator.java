/*
 * Comparator that orders Scope objects by comparing their a fields with compareTo.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

/**
 * 范围比较
 *
 */
public final class ScopeComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        // Both arguments must be Scope instances.
        return ((Scope) obj).a.compareTo(((Scope) obj2).a);
    }
}
