package com.priledor.style.picscollage;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

import java.io.Closeable;

public final class PathUtils {
    /**
     * These buffers are shared by every call, so the methods that use them must not run at the
     * same time on different threads.
     */
    private static final PathMeasure pathMeasure = new PathMeasure();
    private static final Path segmentPath = new Path();
    private static final Path extraSegmentPath = new Path();
    private static final float[] pointBuffer = new float[4];
    private static final float sqrt2 = (float) Math.sqrt(2);
    private static float cachedDensity = -1f;

    /**
     * Creates a basic cubic curve path
     *
     * @param fillEndPoint The end point of the curve.
     * @param cp1          Cubic control point 1
     * @param cp2          Cubic control point 2
     */
    public static Path createCurvePath(PointF vertex, PointF fillEndPoint, PointF cp1, PointF cp2) {
        Path curve = new Path();
        curve.moveTo(vertex.x, vertex.y);
        // If the out tangent and the in tangent aren't zero, draw a curve.
        if (cp1 == null || cp2 == null || (cp1.length() == 0 && cp2.length() == 0)) {
            curve.lineTo(fillEndPoint.x, fillEndPoint.y);
        } else {
            // The control points are offsets from the vertex and the end point, not absolute
            // positions.
            curve.cubicTo(vertex.x + cp1.x, vertex.y + cp1.y, fillEndPoint.x + cp2.x, fillEndPoint.y + cp2.y, fillEndPoint.x, fillEndPoint.y);
        }

        return curve;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignored) {
        }
    }

    public static float getMatrixScale(Matrix matrix) {
        pointBuffer[0] = 0;
        pointBuffer[1] = 0;
        // The points (0,0) and (√2,√2) are a distance of 2 apart. With the identity matrix the
        // result is 2 / 2 = 1, and with a uniform scale of 3 it is 6 / 2 = 3.
        pointBuffer[2] = sqrt2;
        pointBuffer[3] = sqrt2;
        matrix.mapPoints(pointBuffer);
        return (float) Math.hypot(pointBuffer[2] - pointBuffer[0], pointBuffer[3] - pointBuffer[1]) / 2f;
    }

    /**
     * Applies the given trim path to the path, if there is one.
     */
    public static void applyTrimPath(Path path, ShapeTrimPath trimPath) {
        if (trimPath == null) {
            return;
        }
        // Start and end arrive as percentages and offset as degrees. For example, 50 becomes 0.5
        // and an offset of 90 becomes a quarter of the length.
        applyTrimPath(path, trimPath.start.getValue().floatValue() / 100f, trimPath.end.getValue().floatValue() / 100f, trimPath.offset.getValue().floatValue() / 360f);
    }

    public static void applyTrimPath(Path path, float start, float end, float progress) {
        TraceUtils.beginSection("applyTrimPathIfNeeded");
        pathMeasure.setPath(path, false);
        float length = pathMeasure.getLength();
        if (start == 1.0f && end == 0f) {
            TraceUtils.endSection("applyTrimPathIfNeeded");
            return;
        }
        // A path under one pixel long, or a trim that covers the whole path, leaves the path as it
        // is.
        if (length < 1f || Math.abs(end - start - 1) < 0.01) {
            TraceUtils.endSection("applyTrimPathIfNeeded");
            return;
        }

        float start2 = start * length;
        float end2 = end * length;
        float newStart = Math.min(start2, end2);
        float newEnd = Math.max(start2, end2);

        float offsetValue = progress * length;
        newStart += offsetValue;
        newEnd += offsetValue;

        // If the trim path has rotated around the path, we need to shift it back.
        if (newStart >= length && newEnd >= length) {
            newStart = MathUtils.floorMod(newStart, length);
            newEnd = MathUtils.floorMod(newEnd, length);
        }

        if (newStart < 0) {
            newStart = MathUtils.floorMod(newStart, length);
        }
        if (newEnd < 0) {
            newEnd = MathUtils.floorMod(newEnd, length);
        }

        // If the start and end are equals, return an empty path.
        if (newStart == newEnd) {
            path.reset();
            TraceUtils.endSection("applyTrimPathIfNeeded");
            return;
        }

        // A start past the end means the segment crosses the path's origin. Start 80 and end 20 on
        // length 100 become -20 to 20.
        if (newStart >= newEnd) {
            newStart -= length;
        }

        segmentPath.reset();
        // PathMeasure clamps a negative start to 0, so this call only draws the part from the
        // origin.
        pathMeasure.getSegment(newStart, newEnd, segmentPath, true);

        // With start 90 and end 130 on length 100, this call adds 0 to 30 and the call above gives
        // 90 to 100.
        if (newEnd > length) {
            extraSegmentPath.reset();
            pathMeasure.getSegment(0, newEnd % length, extraSegmentPath, true);
            segmentPath.addPath(extraSegmentPath);
        } else if (newStart < 0) {
            extraSegmentPath.reset();
            pathMeasure.getSegment(newStart + length, length, extraSegmentPath, true);
            segmentPath.addPath(extraSegmentPath);
        }
        path.set(segmentPath);

        TraceUtils.endSection("applyTrimPathIfNeeded");
    }

    /**
     * @return The device pixel ratio from Resources.getSystem().
     * The density is the scale factor associated with the display, 1.0f is 160dpi.
     */
    public static float getDensity() {
        // Cache the density value.
        if (cachedDensity == -1f) {
            // This is read once and never refreshed; -1 marks "not read yet".
            cachedDensity = Resources.getSystem().getDisplayMetrics().density;
        }
        return cachedDensity;
    }

    /**
     * Generates a hash value from four floats, each non-zero value multiplied in with 31.
     * If all of the values are 0, the hash will be 17.
     */
    public static int computeHash(float scaleX, float scaleY, float anchorX, float anchorY) {
        int result = 17;
        if (scaleX != 0) {
            // The int cast after each step truncates, so scaleX 0.5 gives 17 * 31 * 0.5 = 263.5,
            // which becomes 263. Zero values are skipped so they cannot zero the hash.
            result = (int) (result * 31 * scaleX);
        }
        if (scaleY != 0) {
            result = (int) (result * 31 * scaleY);
        }
        if (anchorX != 0) {
            result = (int) (result * 31 * anchorX);
        }
        if (anchorY != 0) {
            result = (int) (result * 31 * anchorY);
        }
        return result;
    }

    /**
     * Whether the given version is at least 4.4.0.
     */
    public static boolean isVersionSupported(int major, int minor, int patch) {
        // The version 4.4.0 and above is supported.
        if (major < 4) {
            return false;
        }
        if (major > 4) {
            return true;
        }
        if (minor < 4) {
            return false;
        }
        if (minor > 4) {
            return true;
        }
        // At 4.4, any non-negative patch passes.
        return patch >= 0;
    }

}
