/*
 * Singleton that picks and displays the done-page interstitial. showContent filters the registered
 * contents by a weight map, orders them by descending weight, and loads them one at a time until
 * one succeeds, storing it as currentContent. display2 then shows it, and onContentClosed2, called
 * when the content closes, fires the display callback. release3 drops both, so the expected order
 * is showContent, display2, close, release3.
 */
package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DonePageInterstitialPlacement {

    /**
     * Content whose load last succeeded; it lives on the singleton until release3.
     */
    InterstitialContent currentContent = null;
    private DisplayCallback callback;
    
    // -------------- Singleton stuff begins
    
    private DonePageInterstitialPlacement() {
        // Only the ad content is registered, under its ID.
        contentMap.put(AdInterstitialContent.ID, new AdInterstitialContent());
    }

    public static final class SingletonHolder {
        private static final DonePageInterstitialPlacement instance = new DonePageInterstitialPlacement();

        public static DonePageInterstitialPlacement getInstance() {
            return instance;
        }
    }
    
    // -------------- Singleton stuff ends
    
    private HashMap<String, InterstitialContent> contentMap = new HashMap<>();
    
    // mock remote control
    private static Map<String, Integer> getRemoteWeightMap() {
        // Weight table used for filtering and ordering; it holds only the ad content, at 100.
        Map<String, Integer> map = new HashMap<>();
        map.put(AdInterstitialContent.ID, 100);
        return map;
    }
    
    public void showContent(DoneInterstitialController controller, ValidityCallback callback) {
        
        final Map<String, Integer> remoteWeightMap = getRemoteWeightMap();
        
        List<String> contentNameList = new ArrayList<>(contentMap.keySet());
        Iterator<String> iterator = contentNameList.iterator();
        Logger.info("RR_PLACEMENT", "DonePageInterstitialPlacement: remoteWeightMap.size() = " + remoteWeightMap.size());
        while (iterator.hasNext()) {
            String name = iterator.next();
            // Names without a weight are dropped before sorting, so the comparator never sees a
            // missing weight.
            if (!remoteWeightMap.containsKey(name)) {
                Logger.info("RR_PLACEMENT", "DonePageInterstitialPlacement: remoteWeightMap not contains " + name + " content");
                iterator.remove();
            }
        }
        
        // sort by priority
        Collections.sort(contentNameList, new Comparator<String>() {
            @Override
            public int compare(String key1, String key2) {
                Integer weight1 = remoteWeightMap.get(key1);
                Integer weight2 = remoteWeightMap.get(key2);
                // Higher weight sorts first: for weights 100 and 40, compare returns -60 and puts
                // the 100-weight content ahead.
                return weight2 - weight1;
            }
        });
        
        Logger.info("RR_PLACEMENT", "DonePageInterstitialPlacement: after sort contentNameList.size() = " + contentNameList.size());
        tryNextContent(contentNameList.iterator(), controller, callback);
    }
    
    /**
     * Consumes one iterator across asynchronous load callbacks. Each failed load releases that
     * content and recurses with the same iterator, so contents load one after another. The
     * callback gets true for the first success, or false once the names run out.
     */
    final void tryNextContent(final Iterator<String> names, final DoneInterstitialController controller, final ValidityCallback callback) {
        
        if (names.hasNext()) {
            // try next content
            final String name = names.next();
            final InterstitialContent content = contentMap.get(name);
            // The ad content needs the page's controller set before load; without it, load reports
            // false at once.
            if (content instanceof AdInterstitialContent) {
	        	((AdInterstitialContent)content).content = controller;
	        }
            content.load(new InterstitialContent.ResultCallback() {
				@Override
				public void onResult(boolean result) {
					Logger.info("RR_PLACEMENT", "DonePageInterstitialPlacement: " + name + " content is " + result);
					if (result) {
						currentContent = content;
                        if (currentContent instanceof AdInterstitialContent) {
                            callback.onResult(true);
                        } else {
                            callback.onResult(true);
                        }
                    } else {
                        // release this content
                        content.release();
                        // try next
                        tryNextContent(names, controller, callback);
                    }
                }
            });
            // Returning here reserves the final false report for when no names remain.
            return;
        }
        
        // no valid result at last
        callback.onResult(false);
        Logger.info("RR_PLACEMENT", "DonePageInterstitialPlacement: getValidContent() no valid content");
    }
    
    /**
     * The callback is stored before showing so the content's close notice reaches it. With nothing
     * loaded, it finishes immediately.
     */
    public void display2(DisplayCallback callback) {
    	Logger.info("RR_PLACEMENT", "DonePageInterstitialPlacement: display()");
        this.callback = callback;
        if (currentContent == null) {
            Logger.info("RR_PLACEMENT", "DonePageInterstitialPlacement display() content = null");
            callback.onFinished();
            return;
        }
        currentContent.show();
    }

    public void onContentClosed2() {
        Logger.info("RR_PLACEMENT", "DonePageInterstitialPlacement: onContentClosed()");
        // Before any display2 call, or after release3, the callback is null and the close is
        // ignored.
        if (callback != null) {
            callback.onFinished();
        }
    }

    public void release3() {
        Logger.info("RR_PLACEMENT", "DonePageInterstitialPlacement: release()");
        if (callback != null) {
            callback = null;
        }
        if (currentContent != null) {
            currentContent.release();
            currentContent = null;
        }
    }
    
    public interface ValidityCallback {
        public void onResult(boolean isValid);
    }
    
    public interface DisplayCallback {
        public void onFinished();
    }
}
