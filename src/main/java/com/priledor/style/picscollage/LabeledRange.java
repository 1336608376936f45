/*
 * Inclusive integer range carrying a string label; equality, hashing and ordering come from
 * IntRange, so the label plays no part in them.
 */
package com.priledor.style.picscollage;

public final class LabeledRange extends IntRange implements Range {

    public final String label;

    public LabeledRange(int start, int end, String label) {
        super(start, end);
        this.label = label;
    }

    @Override
    public final String toString() {
        return super.toString() + "=" + label;
    }
}
