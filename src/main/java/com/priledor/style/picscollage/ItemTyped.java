/*
 * Lets mixed list items report their kind: CharacterItem returns 0 and AppInfoItem returns 1.
 */
package com.priledor.style.picscollage;

/**
 * 带类型的条目
 */
public interface ItemTyped {
    int getType();
}
