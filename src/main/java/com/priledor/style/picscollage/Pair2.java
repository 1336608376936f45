package com.priledor.style.picscollage;

import android.support.v4.util.Pair;

/** A pair of values; first and second as in the support library's Pair. */
public class Pair2<F, S> extends Pair<F, S> {
    public Pair2(F first, S second) {
        super(first, second);
    }
}
