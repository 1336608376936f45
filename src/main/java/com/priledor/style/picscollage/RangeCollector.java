/*
 * Collects each accepted LabeledRange in arrival order and never rejects one.
 */
package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.List;

public final class RangeCollector implements RangeCollection {
    private final List<LabeledRange> ranges = new ArrayList();

    @Override
    public final boolean accept(LabeledRange labeledRange) {
        RangeCollector.this.ranges.add(labeledRange);
        return true;
    }

    @Override
    public final List<LabeledRange> getRanges() {
        // Hands out the backing list itself, so changes made by the caller show up here.
        return ranges;
    }
}
