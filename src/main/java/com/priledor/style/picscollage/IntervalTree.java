/*
 * Centered interval tree over inclusive Range values, built once in the constructor and then
 * queried for overlaps. Each node picks a center midway between the smallest start and largest end
 * of its list. It keeps the ranges that contain that center and recurses with the ranges lying
 * wholly left or right of it. findOverlaps walks down the tree and collects the stored ranges that
 * overlap the query, leaving out any range equal to the query. RangeFilter uses it this way to
 * find the other ranges that collide with a given one.
 */
package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class IntervalTree {
    /**
     * Ranges with start <= center <= end.
     */
    private List<Range> intervals = new ArrayList();
    private IntervalTree left;
    private IntervalTree right;
    private int center;

    public IntervalTree(List<Range> list) {
        // Example: for 2:5 and 8:12 the center is (2+12)/2 = 7; 2:5 ends before 7 and goes left,
        // 8:12 starts after 7 and goes right, and this node keeps neither.
        center = computeCenter(list);
        List<Range> lList = new ArrayList();
        List<Range> rList = new ArrayList();
        for (Range interval : list) {
            if (interval.getEnd() < center) {
                lList.add(interval);
            } else if (interval.getStart() > center) {
                rList.add(interval);
            } else {
                intervals.add(interval);
            }
        }
        // Children are created only for non-empty sides, so a null child means nothing lies on
        // that side.
        if (lList.size() > 0) {
            left = new IntervalTree(lList);
        }
        if (rList.size() > 0) {
            right = new IntervalTree(rList);
        }
    }

    private static int computeCenter(List<Range> ranges) {
        int min = -1;
        int max = -1;
        for (Range range : ranges) {
            int left = range.getStart();
            int right = range.getEnd();
            // -1 means not yet set, so the first range seeds both bounds; an empty list gives a
            // center of -1.
            if ((min == -1 || left < min)) {
                min = left;
            }
            if (max == -1 || right > max) {
                max = right;
            }
        }
        return (min + max) / 2;
    }

    public final List<Range> findOverlaps(Range range) {
        List result = new ArrayList();
        // The query lies right of center, so the left subtree cannot overlap it, and the intervals
        // held here start at or before center, so only their ends need checking.
        if (center < range.getStart()) {
            appendExcept(range, result, queryChild(right, range));
            appendExcept(range, result, filterBySide(range, Side.RIGHT));
        } else if (center > range.getEnd()) {
            appendExcept(range, result, queryChild(left, range));
            appendExcept(range, result, filterBySide(range, Side.LEFT));
        } else {
            appendExcept(range, result, intervals);
            appendExcept(range, result, queryChild(left, range));
            appendExcept(range, result, queryChild(right, range));
        }
        return result;
    }

    /**
     * Uses equals, so every range with the same start and end as the query is skipped, not only
     * the query object itself.
     */
    private static void appendExcept(Range excluded, List<Range> out, List<Range> children) {
        for (Range range : children) {
            if (!range.equals(excluded)) {
                out.add(range);
            }
        }
    }

    private List<Range> filterBySide(Range range, Side side) {
        List<Range> out = new ArrayList();
        for (Range interval : intervals) {
            switch (side) {
                case LEFT:
                    // The query ends before center and these intervals reach center, so an
                    // interval overlaps only if it starts by the query's end.
                    if (interval.getStart() <= range.getEnd()) {
                        out.add(interval);
                        break;
                    } else {
                        break;
                    }
                case RIGHT:
                    if (interval.getEnd() >= range.getStart()) {
                        out.add(interval);
                        break;
                    } else {
                        break;
                    }
                default:
                    break;
            }
        }
        return out;
    }

    private static List<Range> queryChild(IntervalTree child, Range range) {
        return child == null ? Collections.emptyList() : child.findOverlaps(range);
    }

    enum Side {
        LEFT,
        RIGHT
    }
}
