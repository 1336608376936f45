package com.megvii.facepp.sdk;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;

/**
 * Stands in for Megvii's Face++ face SDK (com.megvii.facepp.sdk.Facepp). Its detector and
 * 81-point landmark model are a native library that cannot load here, so init fails the way the
 * SDK does when its library is missing, and an engine that did not start finds no faces (the
 * app's face features rely on the landmarks, which nothing else here can give).
 */
public class Facepp {
    public static final int IMAGEMODE_NV21 = 2;
    public static final int IMAGEMODE_RGBA = 3;

    private FaceppConfig config = new FaceppConfig();

    public static class FaceppConfig {
        public int minFaceSize;
        public int rotation;
        public int interval;
        public int detectionMode;
        public int one_face_tracking;
    }

    public static class Face {
        public int trackID;
        public int index;
        public float confidence;
        public float pitch;
        public float yaw;
        public float roll;
        public Rect rect;
        public PointF[] points;
    }

    /**
     * Null on success, else the SDK's error code; here the native library is never there.
     */
    public String init(Context context, byte[] model) {
        if (model == null || model.length == 0) {
            return "MG_RETCODE_INVALID_ARGUMENT";
        }
        return "MG_RETCODE_FAILED: native library libMegviiFacepp not available";
    }

    public FaceppConfig getFaceppConfig() {
        return config;
    }

    public void setFaceppConfig(FaceppConfig config) {
        this.config = config;
    }

    public Face[] detect(byte[] imageData, int width, int height, int imageMode) {
        return new Face[0];
    }

    public void getLandmark(Face face, int pointNum) {
    }

    public void release() {
    }
}
