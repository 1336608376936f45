/*
 * Generic tree node that holds a value and an ordered list of children, which is created up front
 * so addChild never meets null. Two nodes are equal when their values are equal, even if their
 * children differ, so value must be non-null for equals and hashCode.
 */
package com.priledor.style.picscollage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class FeatureNode<T> implements Serializable {

    FeatureNode(T v) {
        this.value = v;
        ensureChildren();
    }

    private void ensureChildren() {
        if (children == null) {
            children = new ArrayList<>();
        }
    }

    T value;
    List<FeatureNode<T>> children;

    final void addChild(FeatureNode<T> child) {
        ensureChildren();
        children.add(child);
    }

    final boolean isLeaf() {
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

        FeatureNode<T> typedOther = (FeatureNode<T>) other;
        return value.equals(typedOther.value);
    }

    @Override
    public final int hashCode() {
        return value.hashCode();
    }
}
