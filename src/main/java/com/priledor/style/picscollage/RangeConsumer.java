/*
 * Receives labeled ranges one at a time and returns a boolean, which RangeCollector always sets to
 * true.
 */
package com.priledor.style.picscollage;

public interface RangeConsumer {

    boolean accept(LabeledRange labeledRange);
}
