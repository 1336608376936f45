/*
 * Property named imageMatrixProperty that reads and writes an ImageView's image matrix; set hands
 * the given Matrix directly to setImageMatrix.
 */
package com.priledor.style.picscollage;

import android.graphics.Matrix;
import android.util.Property;
import android.widget.ImageView;

public final class ImageMatrixProperty extends Property<ImageView, Matrix> {
    private final Matrix matrixHolder = new Matrix();

    public ImageMatrixProperty() {
        super(Matrix.class, "imageMatrixProperty");
    }

    @Override
    public final Matrix get(ImageView object) {
        // Copies into one reused Matrix, so every get returns the same instance and a caller
        // keeping it sees later reads overwrite it.
        matrixHolder.set(object.getImageMatrix());
        return matrixHolder;
    }

    @Override
    public final void set(ImageView object, Matrix value) {
        object.setImageMatrix(value);
    }
}
