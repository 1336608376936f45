package com.priledor.style.picscollage;

/**
 * Parameters of a broadcast.
 */
public final class Broadcast extends Params {
}
