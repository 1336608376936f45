/*
 * Wraps an installed application's ApplicationInfo with a display name, an index letter for
 * grouping, a selection flag and a lazily cached icon. The constructor works out the name and the
 * letter once. The icon and the launch intent are fetched on demand through the shared
 * AppContext's PackageManager.
 */
package com.priledor.style.picscollage;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public class AppInfo {

    ApplicationInfo appInfo;
    public String   name;
    /**
     * Always an uppercase 'A' to 'Z' or '#', set only in the constructor.
     */
    public char     firstLetter;
    public String   packageName;
    boolean         isSelected = false;
    public boolean  isEnabled;
    private PinyinConverter nameConverter;
    private Drawable icon;

    public AppInfo(final ApplicationInfo info, boolean isSelected) {
        this.appInfo = info;
        this.packageName = appInfo.packageName;
        this.isSelected = isSelected;
        // Name fallback order: the loaded label when a label resource exists, then the non-empty
        // name field, then the package name.
        if (appInfo.labelRes != 0) {
            name = String.valueOf(appInfo.loadLabel(AppContext.getInstance().getPackageManager()));
        } else if (!TextUtils.isEmpty(appInfo.name)) {
            name = appInfo.name;
        } else {
            name = appInfo.packageName;
        }
        nameConverter = new PinyinConverter(AppContext.getInstance());
        String converted = nameConverter.convert(name.trim());
        if (!TextUtils.isEmpty(converted)) {
            firstLetter = converted.charAt(0);
            // Only the first character of the converted name counts; for example, a converted
            // string starting with "3" or a lowercase letter gives '#'.
            if (firstLetter < 'A' || firstLetter > 'Z') {
                firstLetter = '#';
            }
        } else {
            firstLetter = '#';
        }
    }

    public final Drawable getIcon(){
        // A NotFoundException leaves icon null, so the next call tries to load it again.
        if(icon == null){
            try {
                icon = appInfo.loadIcon(AppContext.getInstance().getPackageManager());
            }catch (Resources.NotFoundException e){

            }
        }
        return icon;
    }

    @Override
    public String toString() {
        return "AppInfo [aInfo=" + appInfo + ", name=" + name + ", first=" + firstLetter + ", packageName="
                + packageName + ", isSelected=" + isSelected + "]";
    }

    public final Intent getLaunchIntent() {
        return AppContext.getInstance().getPackageManager().getLaunchIntentForPackage(packageName);
    }
}
