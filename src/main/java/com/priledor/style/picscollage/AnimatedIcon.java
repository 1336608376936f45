/*
 * An Animatable type that adds no members of its own.
 */
package com.priledor.style.picscollage;

import android.graphics.drawable.Animatable;

public interface AnimatedIcon extends Animatable {
}
