package com.priledor.style.picscollage;

/**
 * Both ends are inclusive, so 3:5 has length 3.
 */
public class IntRange implements Range {

    /** The start of this range (inclusive). */
    public final int start;
    /** The end of this range (inclusive). */
    public final int end;
    /**
     * Constructs a Range object covering the given start and (inclusive) end.
     * @param start the start of this range (inclusive).
     * @param end the end of this range (inclusive).
     */
    public IntRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public final int getStart() {
        return start;
    }
    @Override
    public final int getEnd() {
        return end;
    }
    @Override
    public final int getLength() {
        return (end - start) + 1;
    }

    @Override
    public boolean equals(Object other) {
        // Only start and end are compared, so this equals any Range with the same bounds,
        // including a LabeledRange with any label.
        if (!(other instanceof Range)) {
            return false;
        }
        Range range = (Range) other;
        return start == range.getStart() && end == range.getEnd();
    }

    @Override
    public int hashCode() {
        // Uses start and end modulo 100 only; 3:5 and 103:105 both hash to 8. Equal ranges always
        // share a hash.
        return (start % 100) + (end % 100);
    }

    @Override
    public int compareTo(Object o) {
        // Orders by start, then by end. An argument that is not a Range makes this range sort
        // first.
        if (!(o instanceof Range)) {
            return -1;
        }
        Range range = (Range) o;
        int compare = start - range.getStart();
        if (compare != 0) {
            return compare;
        }
        return end - range.getEnd();
    }

    @Override
    public String toString() {
        return start + ":" + end;
    }
}
