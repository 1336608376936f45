/*
 * Copy of an AppInfo tagged as list item type 1; the constructor recomputes the name and letter
 * from the same ApplicationInfo.
 */
package com.priledor.style.picscollage;

/**
 * 应用类型的条目
 */
public final class AppInfoItem extends AppInfo implements ItemTyped {
    public AppInfoItem(AppInfo info) {
        super(info.appInfo, info.isSelected);
    }

    @Override
    public final int getType() {
        return 1;
    }
}
