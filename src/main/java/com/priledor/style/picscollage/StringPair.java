/*
 * Immutable pair of strings compared by value, with a lazily cached hash and an equals that
 * tolerates nulls.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

public final class StringPair {
    private String first;
    private String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public final String getFirst() {
        // Returns the text "null" when first is null, so callers never get a null.
        return "" + first;
    }

    public final String getSecond() {
        return "" + second;
    }

    @Override
    public final boolean equals(Object other){
        if (other == this) {
            return true;
        }
        if (!(other instanceof StringPair)) {
            return false;
        }

        StringPair another = (StringPair) other;
        return TextUtils.equals(first, another.first) && TextUtils.equals(second, another.second);
    }

    @Override
    public final int hashCode() {
        // Zero means "not yet computed"; the volatile field lets other threads see the cached
        // value.
        int h = hash;
        if (h == 0) {
            h = 17;
            h = 31 * h + first.hashCode();
            h = 31 * h + second.hashCode();
            hash = h;
        }
        return h;
    }

    private volatile int hash;

    @Override
    public final String toString() {
        // The two parts are joined without a separator, so ("ab","c") and ("a","bc") print the
        // same.
        return getFirst() + getSecond();
    }
}
