/*
 * Read-only List wrapper used for JSON arrays. Each query delegates to an unmodifiable view of the
 * list it is given, and each mutating List method throws UnsupportedOperationException. Iterators
 * and subLists from that view also refuse changes, though a caller who still holds the original
 * list can change what the view shows. getObject gives typed access to elements, and EMPTY is a
 * shared instance for missing arrays.
 */
package com.priledor.style.picscollage;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class JsonArray implements List<Object> {

	private List<Object> items;

	public JsonArray(List<Object> list) {
		// The view wraps the list without copying it, so later changes made through the original
		// reference show through.
		items = Collections.unmodifiableList(list);
	}

	@Override
	public final int size() {
		return items.size();
	}

	@Override
	public final boolean isEmpty() {
		return items.isEmpty();
	}

	@Override
	public final boolean contains(Object object) {
		return items.contains(object);
	}

	@Override
	public final Iterator<Object> iterator() {
		return items.iterator();
	}

	@Override
	public final Object[] toArray() {
		return items.toArray();
	}

	@Override
	public final <T> T[] toArray(T[] array) {
		// As with any List, an array whose component type cannot hold the elements makes this
		// throw ArrayStoreException.
		return items.toArray(array);
	}

	@Override
	public final boolean add(Object object) {
		// Throwing here and in every other mutator means a JsonArray can never be changed through
		// its own methods.
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean remove(Object object) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean containsAll(Collection<?> collection) {
		return items.containsAll(collection);
	}

	@Override
	public final boolean addAll(Collection<?> collection) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean addAll(int location, Collection<?> collection) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean removeAll(Collection<?> collection) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean retainAll(Collection<?> collection) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final void clear() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final Object set(int location, Object object) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final void add(int location, Object object) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final Object remove(int location) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final int indexOf(Object object) {
		return items.indexOf(object);
	}

	@Override
	public final int lastIndexOf(Object object) {
		return items.lastIndexOf(object);
	}

	@Override
	public final ListIterator<Object> listIterator() {
		return items.listIterator();
	}

	@Override
	public final ListIterator<Object> listIterator(int location) {
		return items.listIterator(location);
	}

	@Override
	public final List<Object> subList(int start, int end) {
		return items.subList(start, end);
	}

	@Override
	public final Object get(int location) {
		return items.get(location);
	}

	public final JsonObject2 getObject(int index) {
		// An index outside 0..size()-1 still throws. A null element or one that is not a
		// JsonObject2 gives EMPTY instead.
		Object item = get(index);
		return item instanceof JsonObject2 ? (JsonObject2) item : JsonObject2.EMPTY;
	}

	/**
	 * One empty instance can be shared because it cannot be changed.
	 */
	static final JsonArray EMPTY = new JsonArray(Collections.emptyList());

}
