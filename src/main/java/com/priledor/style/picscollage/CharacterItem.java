/*
 * List item of type 0 that carries a single character, null until assigned.
 */
package com.priledor.style.picscollage;

/**
 * 字符型的条目
 */
public final class CharacterItem implements ItemTyped {
    public Character value;

    @Override
    public final int getType() {
        return 0;
    }
}
