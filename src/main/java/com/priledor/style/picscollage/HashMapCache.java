/*
 * Adds a HashMap index to WeakLinkedMap, so findNode and contains resolve keys through the hash
 * map. putIfAbsent and remove keep that index in step with the inherited nodes.
 */
package com.priledor.style.picscollage;

import java.util.HashMap;

public final class HashMapCache<K, V> extends WeakLinkedMap<K, V> {
    public HashMap<K, Node<K, V>> map = new HashMap<>();

    @Override
    protected final Node<K, V> findNode(K key) {
        return map.get(key);
    }

    @Override
    public final V putIfAbsent(K key, V value) {
        Node<K, V> node = findNode(key);
        // An existing key keeps its old value and the new value is dropped.
        if (node != null) {
            return node.value;
        }
        map.put(key, addNode(key, value));
        return null;
    }

    @Override
    public final V remove(K key) {
        V oldValue = super.remove(key);
        this.map.remove(key);
        return oldValue;
    }

    public final boolean contains(K key) {
        return this.map.containsKey(key);
    }
}
