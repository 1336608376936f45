/*
 * Defines a handler for one tip type: it names the type, decides how a request is shown, checks
 * whether it can take a request, and shows or dismisses it.
 */
package com.priledor.style.picscollage;

public interface TipHandler {
    TipManager.TipType type();

    TipManager.ShowMode resolve(TipManager.TipRequest request);

    boolean accepts(TipManager.TipRequest request);

    void show(TipManager.TipRequest request);

    void dismiss();
}
