/*
 * Answers GmsClientEventManager's state queries for a zaaw, taking connectivity from the manager's
 * d() result.
 */
package com.priledor.style.picscollage;

import android.os.Bundle;

import com.google.android.gms.common.api.internal.zaaw;
import com.google.android.gms.common.internal.GmsClientEventManager;

public final class ClientEventState implements GmsClientEventManager.GmsClientEventState {
    private final zaaw manager;

    public ClientEventState(zaaw manager) {
        this.manager = manager;
    }

    @Override
    public final boolean isConnected() {
        return manager.d();
    }

    @Override
    public final Bundle getConnectionHint() {
        // Always null, so no connection hint Bundle is ever supplied from this state.
        return null;
    }
}
