package com.megvii.facepp.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;

/**
 * Stands in for Megvii's Face++ face SDK (com.megvii.facepp.sdk.Facepp), whose detector is a
 * native library that cannot load here. Faces are found with Android's own
 * android.media.FaceDetector instead: it gives each face's middle, eye distance and pose, from
 * which the face box is drawn; it has no landmarks, so getLandmark leaves a face with none.
 * Image mode 2 is NV21 camera data (its luma plane is read as grey), 3 is RGBA pixels.
 */
public class Facepp {
    public static final int IMAGEMODE_NV21 = 2;
    public static final int IMAGEMODE_RGBA = 3;
    private static final int MAX_FACES = 5;

    private FaceppConfig config = new FaceppConfig();
    private boolean initialized;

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
     * Null on success, as the SDK reports it; a missing model is an error.
     */
    public String init(Context context, byte[] model) {
        if (model == null || model.length == 0) {
            return "MG_RETCODE_INVALID_ARGUMENT";
        }
        initialized = true;
        return null;
    }

    public FaceppConfig getFaceppConfig() {
        return config;
    }

    public void setFaceppConfig(FaceppConfig config) {
        this.config = config;
    }

    public Face[] detect(byte[] imageData, int width, int height, int imageMode) {
        if (!initialized || imageData == null || width <= 0 || height <= 0) {
            return new Face[0];
        }
        // android.media.FaceDetector needs an RGB_565 bitmap of even width.
        int evenWidth = width & ~1;
        int[] pixels = new int[evenWidth * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < evenWidth; x++) {
                int i = y * width + x;
                if (imageMode == IMAGEMODE_RGBA) {
                    int r = imageData[i * 4] & 0xff;
                    int g = imageData[i * 4 + 1] & 0xff;
                    int b = imageData[i * 4 + 2] & 0xff;
                    pixels[y * evenWidth + x] = 0xff000000 | (r << 16) | (g << 8) | b;
                } else {
                    int luma = imageData[i] & 0xff;
                    pixels[y * evenWidth + x] = 0xff000000 | (luma << 16) | (luma << 8) | luma;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, evenWidth, height, Bitmap.Config.RGB_565);
        FaceDetector.Face[] found = new FaceDetector.Face[MAX_FACES];
        int count = new FaceDetector(evenWidth, height, MAX_FACES).findFaces(bitmap, found);
        bitmap.recycle();
        int kept = 0;
        Face[] faces = new Face[count];
        for (int i = 0; i < count; i++) {
            FaceDetector.Face f = found[i];
            // The box is about two eye distances wide around the eyes' middle.
            float eyes = f.eyesDistance();
            if (eyes * 2 < config.minFaceSize) {
                continue;
            }
            PointF mid = new PointF();
            f.getMidPoint(mid);
            Face face = new Face();
            face.index = kept;
            face.trackID = kept;
            face.confidence = f.confidence();
            face.rect = new Rect((int) (mid.x - eyes), (int) (mid.y - eyes * 0.8f), (int) (mid.x + eyes), (int) (mid.y + eyes * 1.6f));
            face.pitch = (float) Math.toRadians(f.pose(FaceDetector.Face.EULER_X));
            face.yaw = (float) Math.toRadians(f.pose(FaceDetector.Face.EULER_Y));
            face.roll = (float) Math.toRadians(f.pose(FaceDetector.Face.EULER_Z));
            face.points = new PointF[0];
            faces[kept++] = face;
        }
        Face[] result = new Face[kept];
        System.arraycopy(faces, 0, result, 0, kept);
        return result;
    }

    /**
     * Landmarks come from the native model only; the face keeps an empty set.
     */
    public void getLandmark(Face face, int pointNum) {
        if (face.points == null) {
            face.points = new PointF[0];
        }
    }

    public void release() {
        initialized = false;
    }
}
