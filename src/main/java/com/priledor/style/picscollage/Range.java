/*
 * Integer range contract giving start, end and length; the Comparable bound is what lets
 * RangeFilter keep ranges in a TreeSet.
 */
package com.priledor.style.picscollage;

public interface Range extends Comparable {

    int getStart();
    int getEnd();
    int getLength();
}
