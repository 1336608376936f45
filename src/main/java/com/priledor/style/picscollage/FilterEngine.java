/*
 * Base engine with do-nothing defaults that detectors such as FaceppDetector override: a null
 * initEngine reply means no error, processFrame yields an empty DetectResult, and putParam only
 * records values in params.
 */
package com.priledor.style.picscollage;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FilterEngine {

    protected Map<String, Object> params = new HashMap<>();

    public String initEngine(Context context, int sourceType) {
        return null;
    }

    public void putParam(String key, Object value) {
        params.put(key, value);
    }

    public DetectResult processFrame(Object data, int width, int height) {
        return new DetectResult();
    }

    public void release() {

    }

    public static class DetectResult {
        /**
         * The base result has nothing to transform and returns null.
         */
        public DetectResult transformResult(ImageTransform trans, int width, int height, int mirrorRotate, int displayRotate, boolean cameraMirror) {
            return null;
        }

        public int getFaceCount() {
            return 0;
        }
    }
}
