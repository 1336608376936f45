/*
 * Stand-in for the Megvii beautify SDK (com.megvii.beautify.sdk.jni.Beautify). The real SDK runs
 * in a native library on a GL context of a device; neither is here. Making a handle fails the way
 * the SDK fails when its library cannot load, so no handle is ever valid and the app's filter
 * passes frames through untouched.
 */
package com.megvii.beautify.sdk.jni;

import android.content.Context;

public class Beautify {

    /** Landmarks per face the caller passes. */
    public int mPointSize;

    private boolean beautyHandle;
    private boolean stickerHandle;
    private String packagePath;
    private boolean fastFilter;
    private final float[] params = new float[8];

    public int createBeautyHandle(Context context, int width, int height, int rotation, byte[] model) {
        beautyHandle = false;
        throw new UnsatisfiedLinkError("Megvii beautify native library is not available");
    }

    public int createStickerHandle() {
        if (!beautyHandle) {
            throw new UnsatisfiedLinkError("Megvii beautify native library is not available");
        }
        stickerHandle = true;
        return 0;
    }

    public boolean isValid() {
        return beautyHandle && stickerHandle;
    }

    public void release() {
        beautyHandle = false;
        stickerHandle = false;
    }

    public void disablePackage() {
        packagePath = null;
    }

    public void changePackage(String path) {
        packagePath = path;
    }

    public void useFastFilter(boolean fast) {
        fastFilter = fast;
    }

    public void setBeautyParam(int type, float value) {
        if (type >= 0 && type < params.length) {
            params[type] = value;
        }
    }

    /** Returns -1: nothing is drawn without a valid handle. */
    public int beautyProcessTexture(int inputTexture, int outputTexture, float[] points, int width, int height, int rotation) {
        return isValid() ? 0 : -1;
    }

    /** Returns -1: nothing is drawn without a valid handle. */
    public int stickerProcessTexture(int inputTexture, int outputTexture, float[] points, int width, int height, int rotation) {
        return isValid() ? 0 : -1;
    }
}
