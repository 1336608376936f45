package com.priledor.style.picscollage;

/**
 * Readies the done page alert placement before a done page tries it: the placement and its
 * content holder are created here, so the try that follows reads a settled placement.
 */
public final class DonePageAlertPreparer {

    private DonePageAlertPreparer() {
    }

    public static void prepare() {
        DonePageAlertPlacement.SingletonHolder.getInstance();
    }
}
