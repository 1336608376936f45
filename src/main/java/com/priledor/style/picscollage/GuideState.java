package com.priledor.style.picscollage;

/**
 * Whether one of the album's guides (tips and prompts) is on screen, so a second one waits.
 */
public final class GuideState {
    public static boolean isShowing;

    private GuideState() {
    }
}
