/*
 * Mutable pair of a zai holder and a Boolean TaskCompletionSource; both public fields start null
 * until a caller sets them.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.common.api.internal.zai;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ListenerTaskHolder {
    public zai<?> listenerHolder;
    public TaskCompletionSource<Boolean> taskSource;

    public ListenerTaskHolder() {
    }
}
