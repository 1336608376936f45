/*
 * Holds two shared static defaults, a CleanDefaults and a ValueDispatcher, plus four
 * package-visible ValueDispatcher slots that start as null.
 */
package com.priledor.style.picscollage;

public final class ItemRegistry {
    private static final CleanDefaults defaultCleanDefaults = new CleanDefaults();
    private static final ValueDispatcher defaultValueDispatcher = new ValueDispatcher();

    ValueDispatcher holderA;
    ValueDispatcher holderB;
    ValueDispatcher holderC;
    ValueDispatcher holderD;
}
