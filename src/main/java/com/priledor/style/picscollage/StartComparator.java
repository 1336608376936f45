/*
 * Orders ranges by ascending start only, so ranges with equal starts compare as equal; the sign
 * comes from subtracting the starts.
 */
package com.priledor.style.picscollage;

import java.util.Comparator;

public final class StartComparator  implements Comparator {

    @Override
    public final int compare(Object a, Object b) {
        Range rangeA = (Range) a;
        Range rangeB = (Range) b;
        return rangeA.getStart() - rangeB.getStart();
    }
}
