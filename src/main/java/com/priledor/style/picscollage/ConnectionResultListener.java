/*
 * Completion listener that, while holding the owner's lock, turns an availability check into a map
 * from each API key to a ConnectionResult and stores it on the owner through zax.b. On success,
 * every API in zax.n gets RESULT_SUCCESS. An AvailabilityException yields either per-API results
 * or the exception's own map. Any other failure yields an empty map. If owner.d() then holds, the
 * map is copied into zax.d, and when zax.f is null, waiters on zax.m are signalled.
 */
package com.priledor.style.picscollage;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.AvailabilityException;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.zai;
import com.google.android.gms.common.api.internal.zaw;
import com.google.android.gms.common.api.internal.zax;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Connection Result监听类
 *
 */

public final class ConnectionResultListener implements OnCompleteListener<Map<zai<?>, String>> {
	/**
	 * 所属的zax
	 */
	private zax owner;

	@Override
	public final void onComplete(Task<Map<zai<?>, String>> task) {
		// The unlock sits in the finally block, so every exit, including the early return below,
		// releases the lock.
		zax.a(this.owner).lock();
		try {
			// When zax.b(owner) is false, the task outcome is dropped without touching any maps.
			if (!zax.b(this.owner)) {
				return;
			}
			if (task.b()) {
				Map results;
				zax owner = this.owner;
				// A fresh SceneMap sized to the API count replaces the previous result map before
				// it is filled through zax.g.
				zax.b(owner, new SceneMap(zax.n(this.owner).size()));
				Iterator it = zax.n(this.owner).values().iterator();
				while (it.hasNext()) {
					GoogleApi api = (zaw) it.next();
					zai apiKey = api.b;
					results = zax.g(this.owner);
					ConnectionResult connectionResult = ConnectionResult.RESULT_SUCCESS;
					results.put(apiKey, connectionResult);
				}
			} else {
				Map emptyMap;
				if (task.getException() instanceof AvailabilityException) {
					AvailabilityException availabilityException = (AvailabilityException) task.getException();
					if (zax.e(this.owner)) {
						zax owner2 = this.owner;
						zax.b(owner2, new SceneMap(zax.n(this.owner).size()));
						for (zaw api : (Collection<zaw>) zax.n(this.owner).values()) {

							zai apiKey = api.b;
							ConnectionResult connectionResult = availabilityException.getConnectionResult(api);
							if (zax.a(this.owner, api, connectionResult)) {
								// When zax.a approves the API and result, the actual result is
								// replaced by a ConnectionResult with code 16.
								zax.g(this.owner).put(apiKey, new ConnectionResult(16));
							} else {
								zax.g(this.owner).put(apiKey, connectionResult);
							}
						}
					} else {
						zax owner3 = this.owner;
						// When zax.e is false, the exception's own map is stored as is, with no
						// per-API rewriting.
						emptyMap = availabilityException.a;
						zax.b(owner3, emptyMap);
					}
				} else {
					Log.e("ConnectionlessGAC", "Unexpected availability exception", task.getException());
					zax owner4 = this.owner;
					emptyMap = Collections.emptyMap();
					zax.b(owner4, emptyMap);
				}
			}
			if (this.owner.d()) {
				zax.d(this.owner).putAll(zax.g(this.owner));
				if (zax.f(this.owner) == null) {
					zax.i(this.owner);
					zax.j(this.owner);
					zax.m(this.owner).signalAll();
				}
			}
		} finally {

			zax.a(this.owner).unlock();
		}
	}
}
