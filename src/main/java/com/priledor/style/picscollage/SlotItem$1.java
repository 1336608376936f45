package com.priledor.style.picscollage;

import java.util.Comparator;

/**
 * Orders slot prizes by ascending value, as the reels show them.
 */
public final class SlotItem$1 implements Comparator<SlotItem> {
    @Override
    public final int compare(SlotItem first, SlotItem second) {
        return first.value - second.value;
    }
}
