/*
 * Character trie node used to build keyword paths. insertPath walks or creates one child per
 * character from this node and returns the last node, where addKeyword and addKeywords record
 * keywords in a sorted set. A node made by the public constructor has depth 0 and is its own root.
 * When a lookup is not strict, a miss at a depth-0 node falls back to that node itself; a miss at
 * any deeper node returns null.
 */
package com.priledor.style.picscollage;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class Trie {
    private final Trie root;
    private Set<String> keywords;
    Trie link;
    final Map<Character, Trie> children;
    final int depth;

    private Trie(int depth) {
        children = new HashMap();
        this.depth = depth;
        root = depth == 0 ? this : null;
    }

    public Trie() {
        this(0);
    }

    final Trie findChild(Character c, boolean isStrict) {
        Trie found = (Trie) children.get(c);
        // Only depth-0 nodes have a non-null root, so the fallback applies only there.
        return !isStrict && found == null && root != null ? root : found;
    }

    public final Trie insertPath(String path) {
        char[] chars = path.toCharArray();
        Trie parent = this;
        int i = 0;
        for (int length = chars.length; i < length; i++) {
            Character c = chars[i];
            // A strict lookup gives null on a miss, so a new child one level deeper is created
            // instead of reusing the root.
            Trie child = parent.findChild(c, true);
            if (child == null) {
                child = new Trie(parent.depth + 1);
                parent.children.put(c, child);
            }
            parent = child;
        }
        return parent;
    }

    public final void addKeyword(String k) {
        if (keywords == null) {
            keywords = new TreeSet();
        }
        keywords.add(k);
    }

    public final void addKeywords(Collection<String> collection) {
        for (String keyword : collection) {
            addKeyword(keyword);
        }
    }

    public final Collection<String> getKeywords() {
        // Gives an empty immutable list until the first keyword is added, and the live sorted set
        // afterwards.
        return keywords == null ? Collections.emptyList() : keywords;
    }
}
