/*
 * Orders app items by index letter and places '#' after every letter. Both arguments must be
 * AppInfoItem instances, or the casts throw ClassCastException.
 */
package com.priledor.style.picscollage;

import java.util.Comparator;

/**
 * 按照首字母排序
 */
public final class AppInfoComparator implements Comparator {
    @Override
    public final int compare(final Object lhs, final Object rhs) {
        AppInfo lapp = (AppInfoItem) lhs;
        AppInfo rapp = (AppInfoItem) rhs;
        char left = lapp.firstLetter;
        char right = rapp.firstLetter;
        // Equal letters tie, so the order within one letter is whatever the sort keeps.
        if (left == right) {
            return 0;
        } else if (left == '#') {
            return 1;
        } else if (right == '#') {
            return -1;
        } else {
            return left < right ? -1 : 1;
        }
    }
}
