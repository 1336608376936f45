/*
 * Generic tree node that holds a value, its ordered children and a parent link that addChild sets.
 * Two nodes are equal when their values are equal, whatever their children or parent, so value
 * must be non-null for equals and hashCode.
 */
package com.priledor.style.picscollage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class MenuNode<T> implements Serializable {

    MenuNode(T v) {
        this.value = v;
        ensureChildren();
    }

    private void ensureChildren() {
        if (children == null) {
            children = new ArrayList<>();
        }
    }

    public T value;
    public MenuNode parent;
    List<MenuNode<T>> children;
    final void addChild(MenuNode<T> child) {
        ensureChildren();
        children.add(child);
        // If a child is added to a second parent, it keeps only the last parent here, while both
        // parents' lists still contain it.
        child.parent = this;
    }

    public final boolean isLeaf() {
        return children == null || children.isEmpty();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other == null || getClass() !=  other.getClass()) {
            return false;
        }

        MenuNode<T> typedOther = (MenuNode<T>) other;
        return value.equals(typedOther.value);
    }

    @Override
    public final int hashCode() {
        return value.hashCode();
    }
}
