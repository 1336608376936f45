/*
 * Stores a view together with the property values captured for it, keyed by property name, and the
 * transitions that refer to these values. Two instances are equal when they hold the same view
 * object and equal value maps. hashCode combines the same two fields, which keeps it consistent
 * with equals.
 */
package com.priledor.style.picscollage;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Transition捕获的属性值
 */
public final class TransitionValues {
    public View view;
    public final Map<String, Object> values = new HashMap<String, Object>();
    final ArrayList<com.priledor.style.picscollage.SceneTransition> transitions = new ArrayList<com.priledor.style.picscollage.SceneTransition>();

    /**
     * The view is compared by identity, and the maps by their entries.
     */
    public final boolean equals(Object other) {
        if (other instanceof com.priledor.style.picscollage.TransitionValues) {
            return this.view == ((com.priledor.style.picscollage.TransitionValues) other).view && this.values.equals(((com.priledor.style.picscollage.TransitionValues) other).values);
        } else {
            return false;
        }
    }


    public final int hashCode() {
        // Computed as the view's hash times 31 plus the map's hash, using the two fields equals
        // compares.
        return view.hashCode() * 31 + this.values.hashCode();
    }


    public final String toString() {
        // Each map entry is appended as "key: value" on its own line, following the identity hash
        // and the view.
        String result = "TransitionValues@" + Integer.toHexString(this.hashCode()) + ":\n";
        result = result + "    view = " + this.view + "\n";
        result = result + "    values:";
        Iterator<String> iterator = this.values.keySet().iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            result = result + "    " + key + ": " + this.values.get(key) + "\n";
        }

        return result;
    }
}
