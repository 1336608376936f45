/*
 * Pair of callbacks through which an implementer is told when a Drawable is attached and later
 * detached.
 */
package com.priledor.style.picscollage;

import android.graphics.drawable.Drawable;

interface DrawableListener {

    void attach(Drawable drawable);

    void detach(Drawable drawable);
}
