/*
 * Orders ranges longest first and breaks ties by the smaller start.
 */
package com.priledor.style.picscollage;

import java.util.Comparator;

public final class LengthComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        Range r1 = (Range) o1;
        Range r2 = (Range) o2;
        // Swapped operands give descending length: for 1:10 (length 10) and 3:5 (length 3) this is
        // 3 - 10 = -7, so 1:10 sorts first.
        int c = r2.getLength() - r1.getLength();
        if (c == 0) {
            c = r1.getStart() - r2.getStart();
        }
        return c;
    }
}
