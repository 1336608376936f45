package com.priledor.style.picscollage;

import java.util.Map;

public final class Analytics {

	public static void logEvent(String name, String... fields) {
		buildAndSend(name, fields);
		Analytics3.logEventWithPairs(name, fields);
	}

	public static void logEventMap(String name, Map<String, String> fields) {
		String[] pairs = new String[fields.size() * 2];
		int i = 0;
		for (Map.Entry<String, String> entry : fields.entrySet()) {
			pairs[i++] = entry.getKey();
			pairs[i++] = entry.getValue();
		}
		logEvent(name, pairs);
	}

	public static void buildAndSend(String name, String... fields) {
		EventBuilder builder = new EventBuilder(name);
		// fields alternate key, value, key, value...
		String key = null;
		for (String field : fields) {
			if (key == null) {
				key = field;
			}
			else {
				builder.putAttribute(key, field);
				key = null;
			}
		}
		if (DebugConfig.isEnabled()) {
			EventDispatcher.getInstance().dispatch(builder);
		}
	}

}
