/*
 * Read-only Map wrapper used for JSON objects. Queries delegate to an unmodifiable view of the
 * given map, and put, remove, putAll and clear throw UnsupportedOperationException. Typed getters
 * read a key leniently. getBoolean and getArray return false or JsonArray.EMPTY when the value is
 * missing or of the wrong type, while getDouble and getString pass the raw value to
 * ValueConverter. EMPTY stands in for missing objects.
 */
package com.priledor.style.picscollage;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public final class JsonObject2 implements Map<String, Object> {

	private Map<String, Object> values;

	public JsonObject2(Map<String, Object> map) {
		// The view wraps the map without copying it, so changes made through the original map
		// still show through.
		values = Collections.unmodifiableMap(map);
	}

	@Override
	public final Set<String> keySet() {
		return values.keySet();
	}

	@Override
	public final Collection<Object> values() {
		return values.values();
	}

	@Override
	public final Set<Map.Entry<String, Object>> entrySet() {
		return values.entrySet();
	}

	@Override
	public final int size() {
		return values.size();
	}

	@Override
	public final boolean isEmpty() {
		return values.isEmpty();
	}

	@Override
	public final boolean containsKey(Object object) {
		return values.containsKey(object);
	}

	@Override
	public final boolean containsValue(Object object) {
		return values.containsValue(object);
	}

	@Override
	public final Object get(Object object) {
		return values.get(object);
	}

	@Override
	public final Object put(String key, Object value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final Object remove(Object object) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final void putAll(Map<? extends String, ? extends Object> map) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final void clear() {
		throw new UnsupportedOperationException();
	}

	public final double getDouble(Object key) {
		Object item = get(key);
		return ValueConverter.asDouble(item);
	}

	public final boolean getBoolean(Object key) {
		// A Boolean is returned as is, and "true" or "false" in any letter case is parsed.
		// Anything else gives false: "yes", 1 and a missing key all give false.
		Object item = get(key);
		if (item instanceof Boolean) {
			return (Boolean) item;
		}
		if (item instanceof String) {
			String string = (String) item;
			if ("true".equalsIgnoreCase(string)) return true;
			if ("false".equalsIgnoreCase(string)) return false;
		}
		return false;
	}

	public final String getString(Object key) {
		Object item = get(key);
		return ValueConverter.asString(item);
	}

	public final JsonArray getArray(Object key) {
		Object item = get(key);
		// A missing key or a value that is not a JsonArray gives the shared empty array, so
		// callers can iterate without a null check.
		return item instanceof JsonArray ? (JsonArray) item : JsonArray.EMPTY;
	}

	static final JsonObject2 EMPTY = new JsonObject2(Collections.emptyMap());

}
