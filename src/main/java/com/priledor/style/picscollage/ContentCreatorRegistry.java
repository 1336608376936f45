/*
 * Owns an id-keyed map of creators, created empty at construction.
 */
package com.priledor.style.picscollage;

import java.util.HashMap;

public final class ContentCreatorRegistry<T extends ContentCreator> {
    private HashMap<String, T> creators;

    public ContentCreatorRegistry() {
        this.creators = new HashMap<>();
    }
}
