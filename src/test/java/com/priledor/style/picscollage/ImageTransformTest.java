package com.priledor.style.picscollage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ImageTransformTest {

    @Test
    public void flipsAndTurnsCompose() {
        ImageTransform t = ImageTransform.NORMAL;
        // Two left-right flips and four quarter turns each give back the start.
        assertEquals(ImageTransform.NORMAL, t.apply(1).apply(1));
        assertEquals(ImageTransform.NORMAL, t.apply(90).apply(90).apply(90).apply(90));
        // Left-right then upside-down flip is a half turn.
        assertEquals(ImageTransform.fromRotation(180), t.apply(1).apply(2));
        // A turn after a mirror goes the other way: mirror, turn 90, mirror = turn 270.
        assertEquals(ImageTransform.fromRotation(270), t.apply(1).apply(90).apply(1));
        assertEquals(270, ImageTransform.create(450 + 180).rotation);
    }

    @Test
    public void inverseUndoesEveryTransform() {
        ImageTransform turned = ImageTransform.fromRotation(90);
        ImageTransform mirrored = ImageTransform.fromRotation(90).withMirror(1);
        assertEquals(ImageTransform.NORMAL, turned.combine(turned.inverse()));
        assertEquals(ImageTransform.NORMAL, mirrored.combine(mirrored.inverse()));
        assertEquals(ImageTransform.NORMAL, mirrored.inverse().combine(mirrored));
        assertTrue(turned.swapsWidthHeight());
        assertFalse(ImageTransform.fromInt(2).swapsWidthHeight());
    }

    @Test
    public void textureCoordsFollowTheTransform() {
        // Corners: bottom-left, bottom-right, top-left, top-right.
        assertArrayEquals(new float[]{0, 0, 1, 0, 0, 1, 1, 1}, ImageTransform.NORMAL.getTextureCoords(), 0f);
        assertArrayEquals(new float[]{0, 1, 1, 1, 0, 0, 1, 0}, ImageTransform.fromInt(2).getTextureCoords(), 0f);
        assertArrayEquals(new float[]{1, 0, 0, 0, 1, 1, 0, 1}, ImageTransform.fromInt(1).getTextureCoords(), 0f);
        assertArrayEquals(new float[]{1, 0, 1, 1, 0, 0, 0, 1}, ImageTransform.fromRotation(90).getTextureCoords(), 0f);
    }
}
