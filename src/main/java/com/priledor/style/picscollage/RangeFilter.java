/*
 * Keeps the ranges of a list that no longer range overlaps, using an IntervalTree built once over
 * the constructor's ranges.
 */
package com.priledor.style.picscollage;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class RangeFilter {
    private final IntervalTree tree;

    public RangeFilter(List<Range> labeledRanges) {
        tree = new IntervalTree(labeledRanges);
    }

    public final List<Range> removeOverlaps(List<Range> list) {
        // Sorts the caller's list in place, longest first. For 1:10, 3:5 and 12:14, 1:10 marks 3:5
        // and 3:5 is then skipped, so 1:10 and 12:14 are returned.
        Collections.sort(list, new LengthComparator());
        Set<Range> overlapsToRemove = new TreeSet();
        for (Range range : list) {
            // A range already marked cannot mark others, so the longer range of an overlapping
            // pair survives.
            if (!overlapsToRemove.contains(range)) {
                List<Range> interval = tree.findOverlaps(range);
                overlapsToRemove.addAll(interval);
            }
        }
        for (Range interval : overlapsToRemove) {
            // List.remove uses equals, so each call drops the first element with the same start
            // and end.
            list.remove(interval);
        }
        Collections.sort(list, new StartComparator());
        return list;
    }
}
