/*
 * Holds one ignore rule: a package and a key that together define its identity, plus a list of
 * item names that takes no part in equals or hashCode.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class IgnoreRule {
    private String packageName;
    private String keyName;
    public List<String> items = new ArrayList<>();

    public IgnoreRule(String packageName, String keyName) {
        this.packageName = packageName;
        this.keyName = keyName;
    }

    public final String getPackageName() {
        // Concatenating with "" turns a null packageName into the text "null" instead of returning
        // null.
        return "" + packageName;
    }

    public final String getKeyName() {
        return "" + keyName;
    }

    public final void addItem(String item) {
        if (TextUtils.isEmpty(item)) {
            return;
        }

        items.add(item);
    }

    public final List<String> getItems() {
        return new ArrayList<>(items);
    }

    @Override
    public final boolean equals(Object other){
        if (other == this) {
            return true;
        }
        if (!(other instanceof IgnoreRule)) {
            return false;
        }

        IgnoreRule another = (IgnoreRule) other;
        return TextUtils.equals(packageName, another.packageName) && TextUtils.equals(keyName, another.keyName);
    }

    @Override
    public final int hashCode() {
        // The hash is computed lazily and cached in the volatile field. Zero marks "not yet
        // computed", so a hash that really is zero is recomputed on every call.
        int h = hash;
        if (h == 0) {
            h = 17;
            h = 31 * h + packageName.hashCode();
            h = 31 * h + keyName.hashCode();
            hash = h;
        }
        return h;
    }

    private volatile int hash;

    @Override
    public final String toString() {
        return getPackageName() + getKeyName();
    }
}
