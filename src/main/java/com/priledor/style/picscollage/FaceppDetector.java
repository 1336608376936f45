/*
 * Wraps a Facepp detector as a FilterEngine. initEngine loads model bytes from a raw resource and
 * configures the detector, and processFrame turns a byte array or Bitmap into a FacppDetectResult
 * holding each face's pose angles, track id and landmarks. putParam forwards two settings to the
 * detector config. transformResult maps results into a mirrored and rotated frame and reuses its
 * arrays across calls; release frees the detector.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import com.megvii.facepp.sdk.Facepp;

import java.nio.ByteBuffer;

public final class FaceppDetector extends FilterEngine {

    private Facepp facepp = new Facepp();

    private int sourceType;

    @Override
    public final String initEngine(Context context, int sourceType) {
        byte[] bytes = ResourceReader.readRawResource(context, R.raw.a3);
        // sourceType is stored even when loading fails, because processFrame relies on it to
        // decide how to read data.
        this.sourceType = sourceType;
        if (bytes == null) {
            return "File load error!";
        }
        // A null return means initialization succeeded, and only then is the config applied; any
        // other string is an error message for the caller.
        String result = facepp.init(context, bytes);
        if (result == null) {
            Facepp.FaceppConfig faceppConfig = facepp.getFaceppConfig();
            faceppConfig.interval = 10000;
            faceppConfig.minFaceSize = 50;
            faceppConfig.detectionMode = 3;
            faceppConfig.one_face_tracking = 0;
            faceppConfig.rotation = 0;
            facepp.setFaceppConfig(faceppConfig);
        }
        return result;
    }

    @Override
    public final DetectResult processFrame(Object data, int width, int height) {
        Facepp.Face[] faces;
        // Source type 100 passes data as a raw byte array; any other type treats data as a Bitmap.
        if (sourceType == 100) {
            faces = facepp.detect((byte[]) data, width, height, 2);
        } else {
            // The buffer holds the whole bitmap including row padding: rowBytes times height, e.g.
            // 2880 × 1280 bytes for a 720-wide ARGB_8888 bitmap.
            ByteBuffer buffer = ByteBuffer.allocate(((Bitmap) data).getRowBytes() * ((Bitmap) data).getHeight());
            ((Bitmap) data).copyPixelsToBuffer(buffer);
            byte[] bytes = buffer.array();
            faces = facepp.detect(bytes, width, height, 3);
        }
        FacppDetectResult result = new FacppDetectResult();
        // With no faces the result keeps faces null, which getFaceCount reports as 0 and
        // transformResult returns unchanged.
        if (faces.length > 0) {
            for (Facepp.Face face : faces) {
                // load the 81 landmark points into each face
                facepp.getLandmark(face, 81);
            }
            FaceInfo[] faceInfo = new FaceInfo[faces.length];
            for (int i = 0; i < faces.length; i++) {
                faceInfo[i] = new FaceInfo();
                faceInfo[i].pitch = faces[i].pitch;
                faceInfo[i].yaw = faces[i].yaw;
                faceInfo[i].roll = faces[i].roll;
                faceInfo[i].trackId = faces[i].trackID;
                faceInfo[i].landmarks = faces[i].points;
            }
            result.faces = faceInfo;
            return result;
        } else {
            return result;
        }
    }

    @Override
    public final void putParam(String key, Object value) {
        // Every key is also kept in the base params map, and the config is re-applied even for
        // keys it ignores.
        super.putParam(key, value);
        Facepp.FaceppConfig faceppConfig = facepp.getFaceppConfig();
        switch (key) {
            case "detection_mode":
                // Values for these two keys must be Integers; anything else fails the cast.
                faceppConfig.detectionMode = (int) value;
                break;
            case "rotation":
                faceppConfig.rotation = (int) value;
                break;
            default:
                break;
        }
        facepp.setFaceppConfig(faceppConfig);
    }

    @Override
    public final void release() {
        facepp.release();
    }

    public static final class FacppDetectResult extends DetectResult {
        public FaceInfo[] faces;

        private FaceInfo[] transformedFaces;

        @Override
        public final DetectResult transformResult(ImageTransform trans, int width, int height, int mirrorRotate, int displayRotate, boolean cameraMirror) {
            if (faces == null || faces.length == 0) {
                return this;
            }
            // transformedFaces is kept between calls and reallocated only when the face count
            // changes, so repeated frames reuse the same FaceInfo and PointF objects and
            // successive returned results share them.
            if (transformedFaces == null || transformedFaces.length != faces.length) {
                transformedFaces = new FaceInfo[faces.length];
            }

            ImageTransform mirrorTransform = ImageTransform.fromRotation(mirrorRotate).withMirror(cameraMirror ? 1 : 0);
            // angle is the rotation left after undoing trans and applying the mirror rotation and
            // flip; it is added to roll below.
            int angle = trans.inverse().combine(mirrorTransform).rotation;

            int imageWidth;
            // When mirrorRotate swaps axes the flip uses the height: with width 720, height 1280
            // and mirrorRotate 90, imageWidth is 1280.
            if (ImageTransform.fromRotation(mirrorRotate).swapsWidthHeight()) {
                imageWidth = height;
            } else {
                imageWidth = width;
            }

            for (int i = 0; i < faces.length; i++) {

                if (transformedFaces[i] == null) {
                    transformedFaces[i] = new FaceInfo();
                }
                transformedFaces[i].trackId = faces[i].trackId;

                transformedFaces[i].pitch = faces[i].pitch;
                transformedFaces[i].yaw = cameraMirror ? -faces[i].yaw : faces[i].yaw;
                // Roll drops mirrorRotate in radians, e.g. 90 gives π/2, and is negated for a
                // mirrored camera before angle is added.
                transformedFaces[i].roll = cameraMirror ? -(faces[i].roll - mirrorRotate / 180f * (float) Math.PI) : faces[i].roll - mirrorRotate / 180f * (float) Math.PI;
                transformedFaces[i].roll += angle / 180f * (float) Math.PI;

                if (transformedFaces[i].landmarks == null) {
                    transformedFaces[i].landmarks = new PointF[faces[i].landmarks.length];
                }
                for (int j = 0; j < faces[i].landmarks.length; j++) {
                    if (transformedFaces[i].landmarks[j] == null) {
                        transformedFaces[i].landmarks[j] = new PointF();
                    }
                    // Mirroring flips only x about imageWidth, e.g. x 100 becomes 1180 when
                    // imageWidth is 1280; y is copied.
                    transformedFaces[i].landmarks[j].x = cameraMirror ? imageWidth - faces[i].landmarks[j].x : faces[i].landmarks[j].x;
                    transformedFaces[i].landmarks[j].y = faces[i].landmarks[j].y;
                }
            }
            FacppDetectResult ret = new FacppDetectResult();
            ret.faces = transformedFaces;

            return ret;
        }

        @Override
        public final int getFaceCount() {
            return faces == null || faces.length == 0 ? 0 : faces.length;
        }
    }

    public static final class FaceInfo {
        public PointF[] landmarks;

        public int trackId;
        public float pitch;
        public float yaw;
        public float roll;

        /**
         * Builds the integer box around the landmarks by tracking minimum and maximum x and y,
         * each truncated by the int cast; null landmarks give null.
         */
        public final Rect getBoundingRect() {
            if (landmarks != null) {
                int l = Integer.MAX_VALUE;
                int t = Integer.MAX_VALUE;
                int r = Integer.MIN_VALUE;
                int b = Integer.MIN_VALUE;

                for (PointF p : landmarks) {
                    if (p.x < l) {
                        l = (int) p.x;
                    }
                    if (p.x > r) {
                        r = (int) p.x;
                    }
                    if (p.y < t) {
                        t = (int) p.y;
                    }
                    if (p.y > b) {
                        b = (int) p.y;
                    }
                }

                return new Rect(l, t, r, b);
            } else {
                return null;
            }
        }
    }
}
