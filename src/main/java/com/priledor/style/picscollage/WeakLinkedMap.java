package com.priledor.style.picscollage;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Insertion-ordered map on a doubly linked list. New nodes go at tail; walking from head along
 * prev visits entries oldest to newest, and next points back toward older ones. Lookups are linear
 * scans.
 */
public class WeakLinkedMap<K, V> implements Iterable<Map.Entry<K, V>> {

    public Node<K, V> head;
    public Node<K, V> tail;

    // references to all the iterators we've handed out.
    public WeakHashMap<RemovalListener<K, V>, Boolean> iterators = new WeakHashMap<>();
    /**
     * Counts linked nodes. addNode raises it, and remove lowers it only when the key was found.
     */
    public int size = 0;

    /**
     * Given the Key, find the node this key is associated with.
     *
     * @return null if doesn't exist
     */
    protected Node<K, V> findNode(K key) {
        // Scans from the oldest entry, so cost grows with size. Keys are compared with the stored
        // key's equals.
        Node<K, V> node = head;
        while (node != null && !node.key.equals(key)) {
            node = node.prev;
        }
        return node;
    }

    /**
     * Never replaces an existing value: it returns that value untouched, or returns null after
     * appending a new entry.
     */
    public V putIfAbsent(K key, V value) {
        Node<K, V> entry = findNode(key);
        if (entry != null) {
            return entry.value;
        }
        addNode(key, value);
        return null;
    }

    /**
     * Does not check for an existing key; callers that need unique keys go through putIfAbsent.
     */
    protected final Node<K, V> addNode(K key, V value) {
        Node<K, V> newNode = new Node<>(key, value);
        size++;
        if (tail == null) {
            head = tail = newNode;
            return newNode;
        }
        // Attach to tail node
        tail.prev = newNode;
        newNode.next = tail;
        tail = newNode;
        return newNode;
    }

    public V remove(K key) {
        Node<K, V> node = findNode(key);
        if (node == null) {
            return null;
        }
        size--;
        // send removal notifications
        if (!iterators.isEmpty()) {
            // Listeners are told before the node is unlinked, because iterators step off it
            // through its prev and next links, which are cleared below.
            for (Iterator<RemovalListener<K, V>> iter = iterators.keySet().iterator(); iter.hasNext(); ) {
                RemovalListener<K, V> listener = iter.next();
                listener.onEntryRemoved(node);
            }
        }

        // if was first - adjust head
        if (node.next != null) {
            node.next.prev = node.prev;
        } else {
            head = node.prev;
        }

        // if was last - adjust tail
        if (node.prev != null) {
            node.prev.next = node.next;
        } else {
            tail = node.next;
        }
        // Clearing the links detaches the removed node so it no longer reaches live entries.
        node.next = null;
        node.prev = null;
        return node.value;
    }

    public Iterator<Map.Entry<K, V>> iterator() {
        // also register each created iterator, so we can reset it's
        // 'end' pointer if this pointer is removed.
        ForwardIterator<K, V> it = new ForwardIterator<>(head, tail);
        // Held weakly: an iterator no longer referenced elsewhere drops out and stops getting
        // notifications. The Boolean value is not read.
        iterators.put(it, Boolean.FALSE);
        return it;
    }

    /**
     * Not bounded by the tail at creation time, so entries added while iterating are still
     * visited.
     */
    public final WeakLinkedMap<K, V>.LiveIterator liveIterator() {
        LiveIterator it = new LiveIterator();
        iterators.put(it, Boolean.FALSE);
        return it;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof WeakLinkedMap)) {
            return false;
        }
        WeakLinkedMap<?, ?> m = (WeakLinkedMap<?, ?>) obj;
        // Sizes first, then pairwise comparison in insertion order. Node.equals compares key and
        // value only.
        if (size != m.size) {
            return false;
        }
        Iterator<Map.Entry<K, V>> thisIterator = this.iterator();
        Iterator<?> anotherIterator = m.iterator();
        while (thisIterator.hasNext() && anotherIterator.hasNext()) {
            Map.Entry<K, V> thisIteratorNext = thisIterator.next();
            Object anotherIteratorNext = anotherIterator.next();
            if ((thisIteratorNext == null && anotherIteratorNext != null)
                    || (thisIteratorNext != null && !thisIteratorNext.equals(anotherIteratorNext))) {
                return false;
            }
        }
        return !thisIterator.hasNext() && !anotherIterator.hasNext();
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator<Map.Entry<K, V>> it = iterator();
        while (it.hasNext()) {
            builder.append(it.next().toString());
            if (it.hasNext()) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Entries are immutable: key and value are final and setValue always throws.
     */
    public static final class Node<K, V> implements Map.Entry<K, V> {
        final K key;
        final V value;
        Node<K, V> prev;
        public Node<K, V> next;

        Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        public final K getKey() {
            return key;
        }

        public final V getValue() {
            return value;
        }

        public final V setValue(V newValue) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        public final String toString() {
            return key + "=" + value;
        }

        public final boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Node)) {
                return false;
            }
            Node<?, ?> e = (Node<?, ?>) o;
            // Links are ignored, so nodes from different maps are equal when key and value match.
            return key.equals(e.key) && value.equals(e.value);
        }
    }

    interface RemovalListener<K, V> {
        // notify that specified entry is being removed
        void onEntryRemoved(Node<K, V> e);
    }

    /**
     * Visits cursor through end inclusive. end is fixed at creation, so entries appended later are
     * never visited.
     */
    static abstract class BaseIterator<K, V> implements RemovalListener<K, V>, Iterator {
        Node<K, V> cursor; // current node (next to be returned)
        Node<K, V> end; // end of iteration

        BaseIterator(Node<K, V> head, Node<K, V> tail) {
            this.end = tail;
            this.cursor = head;
        }

        abstract Node<K, V> nextOf(Node<K, V> node);

        abstract Node<K, V> prevOf(Node<K, V> node);

        // handling of removals, updating of current "next" if
        // it was removed
        public final void onEntryRemoved(Node<K, V> e) {
            // the entry that is both cursor and end is removed: nothing is left to visit
            if (end == e && e == cursor) {
                end = null;
                cursor = null;
            }
            // end steps back toward the start before cursor moves, so advance compares against the
            // updated end.
            if (end == e) {
                end = prevOf(end);
            }
            // A removed cursor moves to its successor, read from links that remove leaves intact
            // until every listener has run.
            if (cursor == e) {
                cursor = advance();
            }
        }

        private Node<K, V> advance() {
            // A null end means the range became empty, and returning null makes hasNext false.
            if (cursor == end || end == null) {
                return null;
            }
            return nextOf(cursor);
        }

        public boolean hasNext() {
            return cursor != null;
        }

        public Object next() {
            Node<K, V> e = cursor;
            cursor = advance();
            return e;
        }
    }

    /**
     * Walks along prev, from oldest to newest.
     */
    static final class ForwardIterator<K, V> extends BaseIterator<K, V> {

        ForwardIterator(Node<K, V> head, Node<K, V> tail) {
            super(head, tail);
        }

        Node<K, V> nextOf(Node<K, V> node) {
            return node.prev;
        }

        Node<K, V> prevOf(Node<K, V> node) {
            return node.next;
        }
    }

    public final class LiveIterator implements RemovalListener<K, V>, Iterator {
        private Node<K, V> current;
        /**
         * True until head has been returned, so the first next() starts at whatever head is then.
         */
        private boolean started = true;

        public final void onEntryRemoved(Node<K, V> e) {
            if (e == current) {
                // Stepping back to the already-visited older neighbour lets the next call continue
                // with the node after the removed one. If the removed node was the oldest,
                // iteration restarts from the new head.
                current = current.next;
                started = (current == null);
            }
        }

        public final boolean hasNext() {
            if (started) {
                return head != null;
            }
            return current != null && current.prev != null;
        }

        public final Object next() {
            if (started) {
                started = false;
                current = head;
            } else {
                current = (current != null) ? current.prev : null;
            }
            return current;
        }

    }

    /**
     * Walks along next, from newer to older entries. The first constructor argument is the start
     * node and the second the last one visited.
     */
    public static final class ReverseIterator<K, V> extends BaseIterator<K, V> {
        public ReverseIterator(Node<K,V> head, Node<K,V> tail) {
            super(head, tail);
        }

        Node<K, V> nextOf(Node<K, V> node) {
            return node.next;
        }

        Node<K, V> prevOf(Node<K, V> node) {
            return node.prev;
        }
    }
}
