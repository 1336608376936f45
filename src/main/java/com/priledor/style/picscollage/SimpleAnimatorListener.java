package com.priledor.style.picscollage;

import android.animation.AnimatorListenerAdapter;

/** An animator listener whose callbacks all do nothing until overridden. */
public abstract class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
