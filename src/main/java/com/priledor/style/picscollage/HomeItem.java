/*
 * A row of the home list, tagged with an int type and optionally holding a material item or a
 * template; the template constructor fixes type 10, the type that TemplateDelegate claims.
 */
package com.priledor.style.picscollage;

public final class HomeItem {
    int type;
    MaterialItem content;
    TemplateItem template;

    public HomeItem(int type) {
        this.type = type;
    }

    public HomeItem(TemplateItem template) {
        this.type = 10;
        this.template = template;
    }

    public HomeItem(int type, MaterialItem resourceItem) {
        this.type = type;
        content = resourceItem;
    }

    public final int hashCode() {
        return type;
    }

    /**
     * Distinct rows are equal only if they share a type and have equal content, or equal templates
     * when either side lacks content; rows holding neither are equal only to themselves.
     */
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof HomeItem)) {
            return false;
        } else {
            HomeItem itemObj = (HomeItem) obj;
            if (itemObj.type != type) return false;

            if (content != null && itemObj.content != null) {
                return content.equals(itemObj.content);
            } else if (template != null && itemObj.template != null) {
                return template.equals(itemObj.template);
            }
            return false;
        }
    }
}
