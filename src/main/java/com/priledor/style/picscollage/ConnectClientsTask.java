/*
 * Decides, under the LockedTask lock, whether a set of clients may start connecting, using one
 * GoogleApiAvailabilityCache for every check. The group chosen below yields one status code. On 0,
 * each client either connects with its callback or, if its own recheck fails, gets a
 * NotifyCallbackTask queued on zaak.d(manager). On any other code, a single ReportErrorTask
 * carrying that code is queued instead.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.zaak;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.GoogleApiAvailabilityCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ConnectClientsTask extends LockedTask {
    final zaak manager;
    private final Map<Api.Client, ConnectionReportCallback> clientCallbacks;

    public ConnectClientsTask(zaak manager, Map clientCallbacks) {
        super(manager, (byte) 0);
        this.manager = manager;
        this.clientCallbacks = clientCallbacks;
    }

    @Override
    public final void execute() {
        GoogleApiAvailabilityCache cached = new GoogleApiAvailabilityCache(zaak.b(manager));
        List<Api.Client> nonConnectedClients = new ArrayList();
        List<Api.Client> clientsConnectingToLegacyListeners = new ArrayList();
        // A client that needs Play services goes to the legacy list when its callback has
        // signInRequired set; every other client that needs Play services is checked strictly
        // below.
        for (Api.Client api : clientCallbacks.keySet()) {
            if (!api.requiresGooglePlayServices() || ((ConnectionReportCallback) clientCallbacks.get(api)).signInRequired) {
                clientsConnectingToLegacyListeners.add(api);
            } else {
                nonConnectedClients.add(api);
            }
        }
        // Stays -1 only if the chosen list is empty, which happens only when the map itself is
        // empty; then result2 is -1 and the error branch reports ConnectionResult(-1).
        int result = -1;
        int result2;
        Iterator iterator;
        Api.Client client;
        // Clients needing Play services stop at the first failure; otherwise the others stop at the first success.
        if (nonConnectedClients.isEmpty()) {
            iterator = clientsConnectingToLegacyListeners.iterator();
            while (iterator.hasNext()) {
                client = (Api.Client) iterator.next();
                // Example: legacy codes 2 then 0 stop at 0 and connect; codes 2 then 9 end with 9,
                // the last code seen, and that code is reported.
                result = cached.a(zaak.a(manager), client);
                if (result == 0) {
                    break;
                }
            }
            result2 = result;
        } else {
            iterator = nonConnectedClients.iterator();
            while (iterator.hasNext()) {
                client = (Api.Client) iterator.next();
                result = cached.a(zaak.a(manager), client);
                if (result != 0) {
                    break;
                }
            }
            result2 = result;
        }
        if (result2 == 0) {
            if (zaak.e(manager)) {
                zaak.f(manager).b();
            }
            iterator = this.clientCallbacks.keySet().iterator();
            while (iterator.hasNext()) {
                client = (Api.Client) iterator.next();
                BaseGmsClient.ConnectionProgressReportCallbacks callback = this.clientCallbacks.get(client);
                // Checked again per client, because in the legacy case a single 0 was enough to
                // pass the group test.
                if (!client.requiresGooglePlayServices() || cached.a(zaak.a(manager), client) == 0) {
                    client.connect(callback);
                } else {
                    zaak.d(manager).a(new NotifyCallbackTask(manager, callback));
                }
            }
            return;
        }
        ConnectionResult result3 = new ConnectionResult(result2, null);
        zaak.d(manager).a(new ReportErrorTask(this, manager, result3));
    }
}
