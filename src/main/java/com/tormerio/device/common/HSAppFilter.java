/*
 * Decides whether an app is kept, using bit flags, package sets, name patterns and custom rules
 * that are set by chained methods and then applied by accepts(). accepts() first rejects the
 * built-in system packages. Next, any matching include check accepts at once, then any matching
 * exclude check rejects, and whatever is left is accepted. The filter is Parcelable, so it can
 * travel in Bundles to AppInfoProvider, which unpacks it with CREATOR.
 */
package com.tormerio.device.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 通用的应用过滤器
 */
public class HSAppFilter implements Parcelable {

    /**
     * Extends Serializable so that rules which are not Parcelable can still be written by
     * writeList in writeToParcel and read back by readList.
     */
    public interface FilterRule extends Serializable {
        boolean matches(AppInfo info);
    }

    /**
     * Combines conditions with AND: every include-only bit that is set must hold for the app, and
     * its package name must match every pattern. Exclude bits are ignored here, and with no bits
     * and no patterns it matches any non-null app.
     */
    public static class CustomFilterAndRule implements Parcelable, FilterRule {

        public CustomFilterAndRule() {
        }

        public int flags = 0;

        private final List<String> patterns = new ArrayList<>();

        @Override
        public final boolean matches(AppInfo info) {
            if (info == null) {
                return false;
            }

            // Example: with flags = INCLUDE_ONLY_SYSTEM_APP | INCLUDE_ONLY_MUSIC_APP, a system
            // music player passes, but a system app that is not a music player fails at the music
            // check.
            if ((this.flags & INCLUDE_ONLY_NON_LAUNCHABLE) != 0) {
                if (info.isLaunchable()) {
                    return false;
                }
            }

            if ((this.flags & INCLUDE_ONLY_SYSTEM_APP) != 0) {
                if (!info.isSysApp()) {
                    return false;
                }
            }
            if ((this.flags & INCLUDE_ONLY_LAUNCHER_APP) != 0) {
                if (!info.isLauncherApp()) {
                    return false;
                }
            }
            if ((this.flags & INCLUDE_ONLY_INPUT_APP) != 0) {
                if (!info.isInputApp()) {
                    return false;
                }
            }
            if ((this.flags & INCLUDE_ONLY_ALARM_APP) != 0) {
                if (!info.isAlarmApp()) {
                    return false;
                }
            }
            if ((this.flags & INCLUDE_ONLY_MUSIC_APP) != 0) {
                if (!info.isMusicPlayer()) {
                    return false;
                }
            }
            if ((this.flags & INCLUDE_ONLY_RECENT_APP) != 0) {
                if (!info.isRecentApp()) {
                    return false;
                }
            }
            for (String pattern : this.patterns) {
                // matches() needs the whole name to match: the pattern com\.foo\..* accepts
                // com.foo.bar, while foo alone does not match com.foo. Each pattern is compiled
                // again on every call.
                if (!Pattern.compile(pattern).matcher(info.getPackageName()).matches()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Reads the flags and then the pattern list, the order writeToParcel writes them.
         */
        private CustomFilterAndRule(Parcel in) {
            this.flags = in.readInt();
            in.readStringList(this.patterns);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.flags);
            dest.writeStringList(this.patterns);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<FilterRule> CREATOR = new Creator<FilterRule>() {
            @Override
            public FilterRule createFromParcel(Parcel in) {
                return new CustomFilterAndRule(in);
            }

            @Override
            public FilterRule[] newArray(int size) {
                return new FilterRule[size];
            }
        };
    }

    /**
     * accepts() and CustomFilterAndRule read an app only through these methods.
     */
    public interface AppInfo {
        String getPackageName();

        boolean isSysApp();

        boolean isLaunchable();

        boolean isLauncherApp();

        boolean isInputApp();

        boolean isAlarmApp();

        boolean isMusicPlayer();

        boolean isRecentApp();
    }

    /**
     * Each constant is one bit of flags, so several combine with |. Include-only bits sit at the
     * even positions 0 to 12, their exclude counterparts at the odd positions 1 to 13, and bits 28
     * to 30 hold the all-apps switches and the whitelist switch.
     */
    private static final int INCLUDE_ONLY_NON_LAUNCHABLE = 1 << 0;
    private static final int EXCLUDE_NON_LAUNCHABLE = 1 << 1;
    private static final int INCLUDE_ONLY_SYSTEM_APP = 1 << 2;
    private static final int EXCLUDE_SYSTEM_APPS = 1 << 3;
    private static final int INCLUDE_ONLY_LAUNCHER_APP = 1 << 4;
    private static final int EXCLUDE_LAUNCHER_APPS = 1 << 5;
    private static final int INCLUDE_ONLY_INPUT_APP = 1 << 6;
    private static final int EXCLUDE_INPUT_APPS = 1 << 7;
    private static final int INCLUDE_ONLY_ALARM_APP = 1 << 8;
    private static final int EXCLUDE_ALARM_APPS = 1 << 9;
    private static final int INCLUDE_ONLY_MUSIC_APP = 1 << 10;
    private static final int EXCLUDE_MUSIC_PLAYERS = 1 << 11;
    private static final int INCLUDE_ONLY_RECENT_APP = 1 << 12;
    private static final int EXCLUDE_RECENT_APPS = 1 << 13;
    private static final int INCLUDE_ALL_APPS = 1 << 28;

    private static final int EXCLUDE_ALL_APPS = 1 << 29;

    /**
     * The default whitelist that accepts() rejects outright unless disableDefaultWhitelist() was
     * called; it includes this app's own package. It is built when the class loads, so AppContext
     * must already have a context by then, and because it is a shared mutable static list, any
     * change affects every filter in the process.
     */
    public static final List<String> systemPackages = new ArrayList<>(Arrays.asList(AppContext.getContext().getPackageName(), "android", "system", "com.android.smspush", "com.android.phone", "com.google.android.gms", "com.google.android.gsf"));

    /**
     * The filter's bit set, built from the constants above. It is parcelled, so a filter keeps its
     * switches across processes.
     */
    private int flags = 0;
    /**
     * Sets drop duplicate package names and are matched against the exact package name.
     */
    private final Set<String> includedPackages = new HashSet<>();
    private final Set<String> excludedPackages = new HashSet<>();
    private final List<String> includePatterns = new ArrayList<>();
    private final List<String> excludePatterns = new ArrayList<>();
    private final List<FilterRule> includeRules = new ArrayList<>();
    private final List<FilterRule> excludeRules = new ArrayList<>();

    public HSAppFilter() {
    }

    /**
     * 排除的包名列表，list内的app会被过滤掉
     */
    public final HSAppFilter excludePackages(Collection<String> packages) {
        // Null is ignored and repeated calls add up, so the result is the union of all collections
        // passed.
        if (packages != null) {
            this.excludedPackages.addAll(packages);
        }
        return this;
    }

    //排除不可打开的app
    public final HSAppFilter excludeNonLaunchable() {
        this.flags |= EXCLUDE_NON_LAUNCHABLE;
        return this;
    }

    /**
     * In accepts(), this bit only accepts system apps early, ahead of every exclude check. Apps
     * that are not system apps are not rejected by it and go on to the exclude checks.
     */
    public final HSAppFilter includeSystemApps() {
        this.flags |= INCLUDE_ONLY_SYSTEM_APP;
        return this;
    }

    //排除系统app
    public final HSAppFilter excludeSystemApps() {
        this.flags |= EXCLUDE_SYSTEM_APPS;
        return this;
    }

    //排除桌面程序
    public final HSAppFilter excludeLauncherApps() {
        this.flags |= EXCLUDE_LAUNCHER_APPS;
        return this;
    }

    //输入法程序
    public final HSAppFilter excludeInputApps() {
        this.flags |= EXCLUDE_INPUT_APPS;
        return this;
    }

    //闹钟
    public final HSAppFilter excludeAlarmApps() {
        this.flags |= EXCLUDE_ALARM_APPS;
        return this;
    }

    //排除音乐播放器
    public final HSAppFilter excludeMusicPlayers() {
        this.flags |= EXCLUDE_MUSIC_PLAYERS;
        return this;
    }

    //最近用过的App
    public final HSAppFilter excludeRecentApps() {
        this.flags |= EXCLUDE_RECENT_APPS;
        return this;
    }

    /**
     * Debug builds throw so a local or anonymous rule is noticed; other builds drop the rule and
     * return the filter unchanged. A null rule throws NullPointerException at getClass().
     */
    public final HSAppFilter addExcludeRule(FilterRule rule) {
        if (rule.getClass().isLocalClass() || rule.getClass().isAnonymousClass()) {
            //本地类和匿名类不能作为自定义规则
            if (Logger.isDebuggable()) {
                throw new IllegalArgumentException("HSAppfilter customFilterRule can not be a local or anonymous class, using static class instead");
            } else {
                return this;
            }
        }
        this.excludeRules.add(rule);
        return this;
    }

    private static final int DISABLE_DEFAULT_WHITELIST = 1 << 30;

    /**
     * Turns off the systemPackages rejection in accepts(), which is the only way those packages
     * can pass.
     */
    public final HSAppFilter disableDefaultWhitelist() {
        flags |= DISABLE_DEFAULT_WHITELIST;
        return this;
    }

    /**
     * Example: with excludeSystemApps() and excludePackages containing com.a, a non-system com.a
     * is rejected at the excluded-package check, a system app is rejected at the system check, and
     * a non-system com.b falls through to true. With both includeSystemApps() and
     * excludeSystemApps(), a system app is accepted before the exclude check is reached.
     */
    public final boolean accepts(AppInfo info) {
        if (info == null) {
            return false;
        }

        // Runs before the INCLUDE_ALL_APPS check, so, for example, android is rejected even when
        // all apps are included.
        if ((flags & DISABLE_DEFAULT_WHITELIST) == 0) {
            if (systemPackages.contains(info.getPackageName())) {
                return false;
            }
        }

        if ((this.flags & INCLUDE_ALL_APPS) != 0) {
            return true;
        }

        if ((this.flags & INCLUDE_ONLY_NON_LAUNCHABLE) != 0) {
            if (!info.isLaunchable()) {
                return true;
            }
        }

        if ((this.flags & INCLUDE_ONLY_SYSTEM_APP) != 0) {
            if (info.isSysApp()) {
                return true;
            }
        }

        if ((this.flags & INCLUDE_ONLY_LAUNCHER_APP) != 0) {
            if (info.isLauncherApp()) {
                return true;
            }
        }

        if ((this.flags & INCLUDE_ONLY_INPUT_APP) != 0) {
            if (info.isInputApp()) {
                return true;
            }
        }

        if ((this.flags & INCLUDE_ONLY_ALARM_APP) != 0) {
            if (info.isAlarmApp()) {
                return true;
            }
        }

        if ((this.flags & INCLUDE_ONLY_MUSIC_APP) != 0) {
            if (info.isMusicPlayer()) {
                return true;
            }
        }

        if ((this.flags & INCLUDE_ONLY_RECENT_APP) != 0) {
            if (info.isRecentApp()) {
                return true;
            }
        }

        if (!includedPackages.isEmpty()) {
            if (includedPackages.contains(info.getPackageName())) {
                return true;
            }
        }

        // Full-name regex match as in CustomFilterAndRule; the first matching include pattern or
        // rule accepts the app.
        for (String pattern : includePatterns) {
            if (Pattern.compile(pattern).matcher(info.getPackageName()).matches()) {
                return true;
            }
        }

        for (FilterRule filterRule : includeRules) {
            if (filterRule.matches(info)) {
                return true;
            }
        }


        // From here on, the first exclude check that matches rejects the app. EXCLUDE_ALL_APPS
        // rejects everything that no include check accepted.
        if ((this.flags & EXCLUDE_ALL_APPS) != 0) {
            return false;
        }

        if ((this.flags & EXCLUDE_NON_LAUNCHABLE) != 0) {
            if (!info.isLaunchable()) {
                return false;
            }
        }

        if ((this.flags & EXCLUDE_SYSTEM_APPS) != 0) {
            if (info.isSysApp()) {
                return false;
            }
        }
        if ((this.flags & EXCLUDE_LAUNCHER_APPS) != 0) {
            if (info.isLauncherApp()) {
                return false;
            }
        }
        if ((this.flags & EXCLUDE_INPUT_APPS) != 0) {
            if (info.isInputApp()) {
                return false;
            }
        }
        if ((this.flags & EXCLUDE_ALARM_APPS) != 0) {
            if (info.isAlarmApp()) {
                return false;
            }
        }
        if ((this.flags & EXCLUDE_MUSIC_PLAYERS) != 0) {
            if (info.isMusicPlayer()) {
                return false;
            }
        }
        if ((this.flags & EXCLUDE_RECENT_APPS) != 0) {
            if (info.isRecentApp()) {
                return false;
            }
        }
        if (!excludedPackages.isEmpty()) {
            if (excludedPackages.contains(info.getPackageName())) {
                return false;
            }
        }

        for (String pattern : excludePatterns) {
            if (Pattern.compile(pattern).matcher(info.getPackageName()).matches()) {
                return false;
            }
        }

        for (FilterRule filterRule : excludeRules) {
            if (filterRule.matches(info)) {
                return false;
            }
        }

        // Nothing excluded the app, so an empty filter accepts every app outside systemPackages.
        return true;
    }

    /**
     * Reads in the exact order writeToParcel writes: included packages, excluded packages, include
     * patterns, exclude patterns, include rules, exclude rules, then flags. The sets go through
     * temporary lists because readStringList fills a List. The rules are read with FilterRule's
     * class loader so their classes can be found.
     */
    public HSAppFilter(Parcel in) {
        ArrayList<String> includedPackagess = new ArrayList<>();
        in.readStringList(includedPackagess);
        this.includedPackages.addAll(includedPackagess);
        ArrayList<String> excludedPackages = new ArrayList<>();
        in.readStringList(excludedPackages);
        this.excludedPackages.addAll(excludedPackages);
        in.readStringList(this.includePatterns);
        in.readStringList(this.excludePatterns);
        in.readList(this.includeRules, FilterRule.class.getClassLoader());
        in.readList(this.excludeRules, FilterRule.class.getClassLoader());
        this.flags = in.readInt();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sets are copied to lists for writeStringList. Their order is not kept, which does
        // not matter for membership checks.
        dest.writeStringList(new ArrayList<>(this.includedPackages));
        dest.writeStringList(new ArrayList<>(this.excludedPackages));
        dest.writeStringList(this.includePatterns);
        dest.writeStringList(this.excludePatterns);
        dest.writeList(this.includeRules);
        dest.writeList(this.excludeRules);
        // this.flags is the filter's bit set; the method's flags parameter holds the Parcel write
        // flags and shadows it.
        dest.writeInt(this.flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HSAppFilter> CREATOR = new Creator<HSAppFilter>() {
        @Override
        public HSAppFilter createFromParcel(Parcel in) {
            return new HSAppFilter(in);
        }

        @Override
        public HSAppFilter[] newArray(int size) {
            return new HSAppFilter[size];
        }
    };
}
