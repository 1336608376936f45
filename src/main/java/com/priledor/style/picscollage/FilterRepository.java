package com.priledor.style.picscollage;

import android.text.TextUtils;

import com.lantavel.colorcam.engine.filter.FilterGroup;
import com.lantavel.colorcam.engine.filter.FilterInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The filter catalogue: the groups of filters the app config lists (Application / FilterConfig /
 * FilterGroupList, each group with its Filters), plus the "original" (no filter). A filter is
 * built in when its lookup image ships in the app's assets (lookupFilter/NAME.webp); the others are
 * downloaded from the resource server.
 */
public final class FilterRepository {

    public static final String ORIGINAL = "original";

    private static FilterRepository instance;

    private final List<FilterGroup> groups = new ArrayList<>();
    private final List<FilterInfo> filters = new ArrayList<>();
    private Set<String> builtInNames;

    private FilterRepository() {
    }

    /** The catalogue is read once the instance is set, as reading it asks the instance which filters are built in. */
    public static synchronized FilterRepository getInstance() {
        if (instance == null) {
            instance = new FilterRepository();
            instance.load();
        }
        return instance;
    }

    /** Builds the catalogue if it is not built yet. */
    public static void loadFilters() {
        getInstance();
    }

    /** Reads the catalogue again from the current config. */
    public static void reloadFilters() {
        getInstance().load();
    }

    private synchronized void load() {
        groups.clear();
        filters.clear();
        FilterInfo original = new FilterInfo(ORIGINAL);
        original.displayName = ORIGINAL;
        original.isReady = true;
        filters.add(original);
        Object groupList = ConfigManager.getMap("Application", "FilterConfig").get("FilterGroupList");
        if (!(groupList instanceof List)) {
            return;
        }
        for (Object item : (List<?>) groupList) {
            if (!(item instanceof Map)) {
                continue;
            }
            Map<?, ?> map = (Map<?, ?>) item;
            String groupName = stringOf(map.get("groupName"));
            if (TextUtils.isEmpty(groupName)) {
                continue;
            }
            FilterGroup group = new FilterGroup(stringOf(map.get("groupId")) == null ? groupName : stringOf(map.get("groupId")),
                    stringOf(map.get("groupTitle")), groupName, stringOf(map.get("groupIcon")));
            Object filterList = map.get("Filters");
            if (filterList instanceof List) {
                for (Object f : (List<?>) filterList) {
                    if (!(f instanceof Map)) {
                        continue;
                    }
                    Map<?, ?> fm = (Map<?, ?>) f;
                    String name = stringOf(fm.get("name"));
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }
                    String sourceType = stringOf(fm.get("sourceType"));
                    FilterInfo info = new FilterInfo(name, group.groupId, groupName,
                            sourceType == null ? "lookup" : sourceType, stringOf(fm.get("previewUrl")));
                    info.displayName = stringOf(fm.get("displayName")) == null ? name : stringOf(fm.get("displayName"));
                    info.isHidden = AppStorage.toBoolean(fm.get("hidden"));
                    info.isFromAssets = AppStorage.toBoolean(fm.get("rewardToUnlock"));
                    info.isReady = isBuiltInFilter(name) || info.isFileAvailable();
                    group.filterInfos.add(info);
                    filters.add(info);
                }
            }
            groups.add(group);
        }
    }

    private static String stringOf(Object value) {
        return value == null ? null : value.toString();
    }

    /** True when the filter's lookup image ships in the app's assets. */
    public static boolean isBuiltInFilter(String filterName) {
        FilterRepository repository = getInstance();
        synchronized (repository) {
            if (repository.builtInNames == null) {
                Set<String> names = new HashSet<>();
                try {
                    String[] files = AppContext.getContext().getAssets().list("lookupFilter");
                    if (files != null) {
                        for (String file : files) {
                            int dot = file.lastIndexOf('.');
                            names.add(dot > 0 ? file.substring(0, dot) : file);
                        }
                    }
                } catch (IOException e) {
                    // No built-in filters then.
                }
                repository.builtInNames = names;
            }
            return repository.builtInNames.contains(filterName);
        }
    }

    public static List<FilterGroup> getFilterGroups() {
        FilterRepository repository = getInstance();
        synchronized (repository) {
            return new ArrayList<>(repository.groups);
        }
    }

    /** Every filter, "original" first. */
    public static ArrayList<FilterInfo> getFilters() {
        FilterRepository repository = getInstance();
        synchronized (repository) {
            return new ArrayList<>(repository.filters);
        }
    }

    /** The filters the camera offers: those not hidden. */
    public static ArrayList<FilterInfo> getCameraFilters() {
        ArrayList<FilterInfo> result = new ArrayList<>();
        for (FilterInfo info : getFilters()) {
            if (!info.isHidden) {
                result.add(info);
            }
        }
        return result;
    }

    /** The filters the editor's panel lists, with the ones still to download, which open the store. */
    public static ArrayList<FilterInfo> getFiltersWithStore() {
        return getFilters();
    }

    public static FilterInfo findFilter(String filterName) {
        for (FilterInfo info : getFilters()) {
            if (TextUtils.equals(info.filterName, filterName)) {
                return info;
            }
        }
        return null;
    }

    public static String getDefaultFilter() {
        return ORIGINAL;
    }

    /** Where downloadable filters' images are served from. */
    public static String getRemoteFilterUrl() {
        return AppStorage.getBaseUrl();
    }
}
