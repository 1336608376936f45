/*
 * On the sign-out callback, posts a DisconnectTask to the handler from GoogleApiManager.a of the
 * connection's outer manager, so the disconnect happens on that handler's thread.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.common.api.internal.GoogleApiManager;
import com.google.android.gms.common.internal.BaseGmsClient;

public final class SignOutCallback implements BaseGmsClient.SignOutCallbacks {
    final GoogleApiManager.zaa connection;

    public SignOutCallback(GoogleApiManager.zaa connection) {
        this.connection = connection;
    }

    @Override
    public final void a() {
        GoogleApiManager.a(this.connection.this$0).post(new DisconnectTask(this));
    }
}
