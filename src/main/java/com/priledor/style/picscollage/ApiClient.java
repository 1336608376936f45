/*
 * Process-wide state behind ServerRequest: a cache of parsed replies by key, a map from key to the
 * requests waiting on one shared call, and a handler on a background thread named AcbService where
 * request work runs.
 */
package com.priledor.style.picscollage;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class ApiClient {

	static final ApiClient INSTANCE = new ApiClient();

	LruCache<String, Response> responseCache = new LruCache<String, Response>(100) {
		@Override
		protected int sizeOf(String key, Response value) {
			// Each entry weighs 1, so the cache holds at most 100 replies before dropping the
			// least recently used one.
			return 1;
		}
	};

	Map<String, ArrayList<ServerRequest>> pendingCallbacks = new HashMap<>();

	Handler handler;

	private ApiClient() {
		HandlerThread thread = new HandlerThread("AcbService");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

}
