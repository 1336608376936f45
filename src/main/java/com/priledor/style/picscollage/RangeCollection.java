/*
 * RangeConsumer that also exposes the labeled ranges it has gathered.
 */
package com.priledor.style.picscollage;

import java.util.List;

public interface RangeCollection extends RangeConsumer {

    List<LabeledRange> getRanges();
}
