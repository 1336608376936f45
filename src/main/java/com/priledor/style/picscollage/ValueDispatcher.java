package com.priledor.style.picscollage;

/**
 * The value slot type ItemRegistry holds; its callers use no members of it.
 */
public final class ValueDispatcher {
}
