/*
 * Specializes BeautyStickerPanel with ImageFilter models: createModel makes a fresh one and
 * cloneModel copies one through ImageFilter's copy constructor.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.os.Bundle;

public final class ToolPanel extends BeautyStickerPanel {

    public ToolPanel(Activity activity, Bundle extraParams) {
        super(activity, extraParams);
    }

    @Override
    protected FilterBase createModel() {
        return new ImageFilter();
    }

    @Override
    protected FilterBase cloneModel(FilterBase item) {
        // The cast throws ClassCastException for any FilterBase that is not an ImageFilter.
        return new ImageFilter((ImageFilter) item);
    }

}
