package com.priledor.style.picscollage;

/**
 * 带有 id 的 ContentCreator。
 *
 * @see ContentCreatorRegistry
 */
public interface ContentCreator {

    /**
     * Returns the id this creator is known by.
     */
    public String getId();
}
