/*
 * Callback that receives the selected TemplateItem.
 */
package com.priledor.style.picscollage;

public interface TemplateSelectionListener {
    void onSelected(TemplateItem item);
}
