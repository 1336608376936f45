/*
 * Immutable key and value pair; the constructor always sets createdAt to 0.
 */
package com.priledor.style.picscollage;

public final class Header {

    public final String key;
    public final String value;
    public final long createdAt;

    public Header(final String key, final String value) {
        this.key = key;
        this.value = value;
        this.createdAt = 0;
    }
}
