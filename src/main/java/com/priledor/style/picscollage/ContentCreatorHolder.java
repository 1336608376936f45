/*
 * Picks one creator from an id-keyed map by configured weight. Ids with no weight entry are
 * ignored, the highest weight among creators that report themselves valid wins, and an optional
 * probability table can randomly veto a candidate before it is taken. Both tables are read from
 * ConfigManager on every selection call. A read failure is rethrown only when
 * AppContext.debuggable is set and is otherwise treated as an empty table.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * ContentCreatorHolder 持有 ContentCreator 的管理类。
 * <p>
 * 根据 配置规则 去选取最合适的 ContentCreator。
 */
public final class ContentCreatorHolder<T extends ValidContentCreator> {
    /**
     * Config path of the per-id probability table; while it is null, getProbabilityMap returns an
     * empty map and no candidate is vetoed.
     */
    private String[] probabilityConfig;
    private String[] weightConfig;
    private HashMap<String, T> creators;

    public ContentCreatorHolder(String[] weightConfig) {
        this.creators = new HashMap<>();
        this.weightConfig = weightConfig;
    }

    /**
     * Returns the chosen creator, or null when none qualifies. For example, with weights {a:5,
     * b:8}, both valid, and probability {b:30}, b is taken only when the draw is below 30 and a
     * wins otherwise, in either HashMap iteration order. On equal weights the creator seen first
     * is kept, and HashMap defines no order.
     */
    public final T getValidContentCreator2() {
        Map<String, Integer> weightMap = getWeightMap();
        Map<String, Integer> probabilityMap = getProbabilityMap();

        int maxWeight = Integer.MIN_VALUE;
        String maxContent = null;

        for (String content : creators.keySet()) {
            Logger.debug("RR_", "ContentCreatorHolder getValidContentCreator() For() content = " + content);
            if (!weightMap.containsKey(content)) {
                Logger.debug("RR_", "ContentCreatorHolder getValidContentCreator() For() content:" + content + " isn't contained WeightMap, Continue! ");
                continue;
            }
            Integer integer = weightMap.get(content);
            // A key mapped to null counts as Integer.MIN_VALUE, which can never beat the starting
            // maxWeight, so that id is never chosen.
            int weight = integer != null ? integer.intValue() : Integer.MIN_VALUE;
            Logger.debug("RR_", "ContentCreatorHolder getValidContentCreator() For() content:" + content + " the weight = " + weight);
            if (weight <= maxWeight) {
                Logger.debug("RR_", "ContentCreatorHolder getValidContentCreator() For() content:" + content + " isn't less than maxWeight, Continue! ");
                continue;
            } else if (!creators.get(content).isValid()) {
                Logger.debug("RR_", "ContentCreatorHolder getValidContentCreator() For() content:" + content + " isn't Valid, Continue! ");
                continue;
            } else {
                Integer probabilityInteger = null;
                try {
                    probabilityInteger = probabilityMap.get(content);
                } catch (Exception e) {
                    if (AppContext.debuggable) {
                        throw e;
                    }
                }
                // The draw lies in [0, 100), so 30 passes about 30% of calls, 0 never passes and
                // 100 or more always passes; an id without an entry is never vetoed.
                if (probabilityInteger != null) {
                    if (100 * Math.random() >= probabilityInteger.intValue()) {
                        Logger.debug("RR_", "ContentCreatorHolder getValidContentCreator() For() because of probability content:" + content + ", Continue! ");
                        continue;
                    }
                }
            }
            maxContent = content;
            maxWeight = weight;
        }
        Logger.debug("RR_", "ContentCreatorHolder getValidContentCreator() MaxWeight'Result is maxContent = " + maxContent);
        // TextUtils.isEmpty is also true for null, which is what remains when no creator
        // qualified.
        if (TextUtils.isEmpty(maxContent)) {
            Logger.debug("RR_PLACEMENT", "ContentCreatorHolder getValidContentCreator() == null");
            return null;
        }
        Logger.debug("RR_PLACEMENT", "ContentCreatorHolder getValidContentCreator() " + creators.get(maxContent).getClass().getSimpleName());
        return creators.get(maxContent);
    }

    private Map<String, Integer> getWeightMap() {
        Map<String, Integer> weightMap = null;
        try {
            weightMap = ConfigManager.getMap(weightConfig);
        } catch (Exception e) {
            if (AppContext.debuggable) {
                throw e;
            }
        }
        // An empty map makes every id skip, so the selection returns null.
        return weightMap == null ? new HashMap<>() : weightMap;
    }

    private Map<String, Integer> getProbabilityMap() {
        if (probabilityConfig == null) {
            return new HashMap<>();
        }
        Map<String, Integer> probabilityMap = null;
        try {
            probabilityMap = ConfigManager.getMap(probabilityConfig);
        } catch (Exception e) {
            if (AppContext.debuggable) {
                throw e;
            }
        }
        return probabilityMap == null ? new HashMap<>() : probabilityMap;
    }
}
