package com.priledor.style.picscollage;

import java.util.Comparator;

/**
 * One prize of the slot machine: its kind ("coin", or "empty" for a placeholder), its value and
 * the percent of spins that win it.
 */
public final class SlotItem {
    public final String type;
    public final int value;
    public final int percent;

    public SlotItem(String type, int value, int percent) {
        this.type = type;
        this.value = value;
        this.percent = percent;
    }

    @Override
    public String toString() {
        return type + ":" + value + "(" + percent + "%)";
    }

    /**
     * Orders slot prizes by ascending value, as the reels show them.
     */
    static final class ValueComparator implements Comparator<SlotItem> {
        @Override
        public final int compare(SlotItem first, SlotItem second) {
            return first.value - second.value;
        }
    }
}
