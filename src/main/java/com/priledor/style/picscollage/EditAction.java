package com.priledor.style.picscollage;

/**
 * An action on the selected collage piece. id: 1 replace, 2 rotate, 3 flip, 4 mirror.
 */
public final class EditAction {
    public final int id;
    public final int iconRes;
    public final int title;

    public EditAction(int id, int iconRes, int title) {
        this.id = id;
        this.iconRes = iconRes;
        this.title = title;
    }
}
