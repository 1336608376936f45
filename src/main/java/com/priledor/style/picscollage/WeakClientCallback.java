/*
 * A zabr callback that holds its zaaw only weakly; a() calls zaaw.a on it if the manager is still
 * reachable, and otherwise does nothing.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.common.api.internal.zaaw;
import com.google.android.gms.common.api.internal.zabr;

import java.lang.ref.WeakReference;

public final class WeakClientCallback extends zabr {
    private WeakReference<zaaw> managerRef;

    public WeakClientCallback(zaaw manager) {
        this.managerRef = new WeakReference(manager);
    }

    @Override
    public final void a() {
        zaaw manager = (zaaw) this.managerRef.get();
        if (manager != null) {
            zaaw.a(manager);
        }
    }
}
