/*
 * Holds a double-precision segment for the point-in-polygon test. The constructor precomputes the
 * line y = slope*x + intercept so that intersections can be solved directly. A vertical segment,
 * whose two x values are equal, keeps slope and intercept as NaN and sets the vertical flag
 * instead.
 */
package com.priledor.style.picscollage;

public final class LineSegment {
    final DoublePoint start;
    double slope = Double.NaN;
    double intercept = Double.NaN;
    boolean vertical = false;
    private final DoublePoint end;

    public LineSegment(DoublePoint startPoint,DoublePoint endPoint){
        this.start = startPoint;
        this.end = endPoint;
        if(this.end.x - this.start.x != 0.0 ){
            // Example: (0,0) to (2,4) gives slope 2 and intercept 0 - 0*2 = 0.
            this.slope = (this.end.y - this.start.y) / (this.end.x - this.start.x);
            this.intercept = this.start.y - (this.start.x * this.slope);
        }else{
            this.vertical = true;
        }
    }

    // Checks whether the point lies within the segment's bounding box
    public final boolean containsOnSegment(DoublePoint doublePoint) {
        double maxX = (this.start.x > this.end.x?this.start:this.end).x;
        double minX = (this.start.x < this.end.x?this.start:this.end).x;
        double maxY = (this.start.y > this.end.y?this.start:this.end).y;
        double minY = (this.start.y < this.end.y?this.start:this.end).y;
        // The comparisons are inclusive, so a point on the box's border counts as contained.
        if(doublePoint.x >= minX && doublePoint.x <= maxX && doublePoint.y >= minY && doublePoint.y <= maxY) {
            return true;
        } else {
            return false;
        }
    }

    public final String toString() {
        return String.format("%s-%s", new Object[]{this.start.toString(), this.end.toString()});
    }
}
