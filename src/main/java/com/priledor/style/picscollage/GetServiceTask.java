/*
 * Under the LockedTask lock, copies zaak.g(manager2) into the m.c field of zaak.d(manager2). It
 * then asks each listed client for its remote service, passing zaak.h(manager2) and that same
 * value.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.zaak;

import java.util.ArrayList;
import java.util.Iterator;

public final class GetServiceTask extends LockedTask {
    private final ArrayList<Api.Client> clients;
    private final zaak manager2;

    public GetServiceTask(zaak client, ArrayList clients) {
        super(client, (byte) 0);
        this.manager2 = client;
        this.clients = clients;
    }

    @Override
    public final void execute() {
        // Assigned before the loop so that every client receives the same stored value.
        zaak.d(this.manager2).m.c = zaak.g(this.manager2);
        Iterator iterator = this.clients.iterator();
        while (iterator.hasNext()) {
            ((Api.Client) iterator.next()).getRemoteService(zaak.h(this.manager2), zaak.d(this.manager2).m.c);
        }
    }
}
