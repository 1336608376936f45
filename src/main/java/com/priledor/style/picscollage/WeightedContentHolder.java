/*
 * Selects one content from contents. Keys are filtered and ordered by a weight map read from
 * config, and each key passes an optional percentage roll. The first content whose isValid returns
 * true is returned. Normal and unconditional lookups share this path and differ only in the config
 * key path used for the weights.
 */
package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds DonePageAlert contents, each with its own priority, probability and validity rule.
 *
 * @param <T> the type of content held.
 */
public final class WeightedContentHolder<T extends DonePageAlertContent> {
	/**
	 * Contents keyed by ID; only keys that also appear in the chosen weight map are considered.
	 */
	private HashMap<String, T> contents;
	
	private String[] conditionKeys;
	private String[] probabilityKeys;
	private String[] unconditionalKeys;
	
	/**
	 * The first key path supplies the normal priority weights and the second the unconditional
	 * ones.
	 */
	public WeightedContentHolder(String[] priorityKeys, String[] unconditionalKeys) {
		contents = new HashMap<>();
		conditionKeys = priorityKeys;
		this.unconditionalKeys = unconditionalKeys;
	}

    public final T getValidNormalContent2() {
        Logger.info("RR_", "DonePageAlertContentHolder: getValidNormalContent() insideTheseContentList:" + null);
        return pickValidContent(getConditionWeights());
    }
	
    public final T getValidUnconditionalContent2() {
        Logger.info("RR_", "DonePageAlertContentHolder: getValidUnconditionalContent() insideTheseContentList:" + null);
        return pickValidContent(getUnconditionalWeights());
    }
	
	private T pickValidContent(final Map<String, Integer> weights) {
	    List<String> contentKeys = new ArrayList<>(contents.keySet());
        Iterator<String> iterator = contentKeys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // keys not in remote config will be removed
            if (!weights.containsKey(key)) {
                iterator.remove();
            }
        }
        // sort by priority
        Collections.sort(contentKeys, new Comparator<String>() {
			@Override
			public int compare(String key1, String key2) {
			    Integer weight1 = weights.get(key1);
			    Integer weight2 = weights.get(key2);
				// Descending weight order: for weights 5 and 9 this gives 9 - 5 = 4, putting the
				// 9-weight key first.
				return weight2 - weight1;
			}
        });
        
        Map<String, Integer> probabilityMap = getProbabilityWeights();
        
        // try every content
        for (String key : contentKeys) {
            // ignore probability check if key is not included in probabilityMap
            Integer probability = null;
            try {
                probability = probabilityMap.get(key);
            } catch (Exception ignore) {
            }
            // The probability is a percentage. With 30, Math.random() * 100 falls in [0, 100), so
            // the key stays in play about 30% of the time. A value of 0 always skips it and 100 or
            // more never does.
            if (probability != null) {
                double random = Math.random();
                if (random * 100 >= probability) {
                    Logger.info("RR_", "DonePageAlertContentHolder: getValidContent() because of probability:" + key);
                    continue;
                }
            }
            
            T content = contents.get(key);
            // Contents are checked in priority order; the first valid one wins and lower ones are
            // never checked.
            if (content.isValid()) {
                Logger.info("RR_", "DonePageAlertContentHolder: getValidContent() content is valid:" + key);
                return content;
            }
            Logger.info("RR_", "DonePageAlertContentHolder: getValidContent() content is invalid:" + key);
        }
        // Null when every candidate was filtered out, lost its roll or was invalid.
        return null;
	}
	
    private Map<String, Integer> getConditionWeights() {
        Map<String, Integer> map = null;
        // ConfigManager failures are swallowed and turned into an empty map, so callers never
        // receive null.
        try {
            map = ConfigManager.getMap(conditionKeys);
        } catch (Exception ignore) {
        }
        if (map != null) {
            return map;
        }
        return new HashMap<String, Integer>();
    }
    
    private Map<String, Integer> getProbabilityWeights() {
        if (probabilityKeys == null) {
            return new HashMap<String, Integer>();
        }
        Map<String, Integer> map = null;
        try {
            map = ConfigManager.getMap(probabilityKeys);
        } catch (Exception ignore) {
        }
        if (map != null) {
            return map;
        }
        return new HashMap<String, Integer>();
    }
    
    private Map<String, Integer> getUnconditionalWeights() {
        Map<String, Integer> map = null;
        try {
            map = ConfigManager.getMap(unconditionalKeys);
        } catch (Exception ignore) {
        }
        if (map != null) {
            return map;
        }
        return new HashMap<String, Integer>();
    }
}
