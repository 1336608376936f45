/*
 * Receives the whiten, eye-enlarge and face-lift levels as integer values.
 */
package com.priledor.style.picscollage;

public interface LayoutListener {

    public void setWhiten(int value);

    public void setEyeEnlarge(int value);

    public void setFaceLift(int value);

}
