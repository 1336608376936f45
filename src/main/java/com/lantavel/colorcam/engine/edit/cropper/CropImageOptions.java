/*
 * Holds every setting of the crop view and its output in one mutable object that can be sent
 * between Android components as a Parcelable. The no-argument constructor fills in defaults,
 * turning dip sizes into pixels with the system display metrics. The Parcel constructor and
 * writeToParcel copy the fields in the same order. A new field must be written and read at the
 * same position in both, or every field after it is read from the wrong bytes.
 */
package com.lantavel.colorcam.engine.edit.cropper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Fields are public and have no checks, so whatever value is set is the value that goes into the
 * parcel.
 */
public class CropImageOptions implements Parcelable {

    /**
     * Goes into a parcel as its enum ordinal, and so does touchMode.
     */
    public CropOverlayView.CropShape cropShape;

    public float borderWidth;

    public float borderCornerLength;

    public CropOverlayView.TouchMode touchMode;

    public int guidelinesMode;

    public boolean autoZoomEnabled;

    public boolean multiTouchEnabled;

    public boolean showCropOverlay;

    public boolean showProgressBar;

    public int maxZoom;

    public float minCropRatioX;
    public float minCropRatioY;

    public boolean flipHorizontally;

    public int aspectRatioX;
    public int aspectRatioY;

    public float guidelinesThickness;

    public int guidelinesColor;

    public float borderCornerThickness;

    public float borderCornerOffset;

    public float touchRadius;

    public int outputWidth;

    public float borderThickness;

    public int borderColor;

    public int backgroundColor;

    public int minCropWindowWidth;
    public int minCropWindowHeight;

    public int maxCropWidth, maxCropHeight;

    public int maxOutputWidth;
    public int maxOutputHeight;

    public String activityTitle;

    public int activityMenuIconColor;

    public Uri outputUri;

    public Bitmap.CompressFormat outputCompressFormat;

    public int outputCompressQuality;

    public int requestedWidth;
    public int requestedHeight;

    public int requestedSizeMode;


    public boolean allowFlipping;

    public boolean allowCounterRotation;

    public boolean noOutputImage;
    public Rect initialCropWindowRect;
    public int initialRotation;
    public int maxOutputQuality;
    public float initialCropWindowPaddingRatio;
    public float initialFreeCropWindowPaddingRatio;
    public int rotationDegrees;

    /**
     * Size defaults are pixels for the current system density, so an object parceled on one device
     * carries those pixel values as they are.
     */
    public CropImageOptions() {
        //修改自身的成员变量
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        this.cropShape = CropOverlayView.CropShape.RECTANGLE;
        this.borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, displayMetrics);
        this.borderCornerLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0f, displayMetrics);
        this.touchMode = CropOverlayView.TouchMode.ON_TOUCH;
        this.guidelinesMode = CropOverlayView.GuidelinesMode.DEFAULT;
        this.autoZoomEnabled = true;
        this.multiTouchEnabled = true;
        this.showCropOverlay = true;
        this.showProgressBar = false;
        this.maxZoom = 4;
        this.minCropRatioX = 0.1f;
        this.minCropRatioY = 0.1f;
        this.flipHorizontally = false;
        this.aspectRatioX = 1;
        this.aspectRatioY = 1;
        this.guidelinesThickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, displayMetrics);
        this.guidelinesColor = Color.argb(170, 255, 255, 255);
        this.borderCornerThickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, displayMetrics);
        this.borderCornerOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, displayMetrics);
        this.touchRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14.0f, displayMetrics);
        this.outputWidth = -1;
        this.borderThickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, displayMetrics);
        this.borderColor = Color.argb(170, 255, 255, 255);
        this.backgroundColor = Color.argb(119, 0, 0, 0);
        // The cast drops the fraction: 42dp at density 2.625 is 110.25px and becomes 110.
        this.minCropWindowWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42.0f, displayMetrics);
        this.minCropWindowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42.0f, displayMetrics);
        this.maxCropWidth = 40;
        this.maxCropHeight = 40;
        this.maxOutputWidth = 99999;
        this.maxOutputHeight = 99999;
        this.activityTitle = "";
        this.activityMenuIconColor = 0;
        this.outputUri = Uri.EMPTY;
        this.outputCompressFormat = Bitmap.CompressFormat.JPEG;
        this.outputCompressQuality = 90;
        this.requestedWidth = 0;
        this.requestedHeight = 0;
        this.requestedSizeMode = CropOverlayView.RequestSizeMode.DEFAULT;
        this.allowFlipping = false;
        // No initial rectangle by default; writeParcelable and readParcelable carry a null through
        // a parcel as null.
        this.initialCropWindowRect = null;
        this.initialRotation = -1;
        this.allowCounterRotation = true;
        this.noOutputImage = false;
        this.maxOutputQuality = 90;
        this.initialCropWindowPaddingRatio = 0.1f;
        this.initialFreeCropWindowPaddingRatio = 0.1f;
        this.rotationDegrees = 0;
    }

    @SuppressWarnings("ConstantConditions")
    protected CropImageOptions(Parcel in) {
        // Enum fields come back by indexing values() with the stored number. Reordering those enum
        // constants therefore changes what an existing parcel decodes to, and an out-of-range
        // number throws ArrayIndexOutOfBoundsException.
        cropShape = CropOverlayView.CropShape.values()[in.readInt()];
        borderWidth = in.readFloat();
        borderCornerLength = in.readFloat();
        touchMode = CropOverlayView.TouchMode.values()[in.readInt()];
        guidelinesMode = CropOverlayView.GuidelinesMode.values()[in.readInt()];
        // Booleans travel as one byte each, 1 for true and 0 for false; any non-zero byte reads as
        // true.
        autoZoomEnabled = in.readByte() != 0;
        multiTouchEnabled = in.readByte() != 0;
        showCropOverlay = in.readByte() != 0;
        showProgressBar = in.readByte() != 0;
        maxZoom = in.readInt();
        minCropRatioX = in.readFloat();
        minCropRatioY = in.readFloat();
        flipHorizontally = in.readByte() != 0;
        aspectRatioX = in.readInt();
        aspectRatioY = in.readInt();
        guidelinesThickness = in.readFloat();
        guidelinesColor = in.readInt();
        borderCornerThickness = in.readFloat();
        borderCornerOffset = in.readFloat();
        touchRadius = in.readFloat();
        outputWidth = in.readInt();
        borderThickness = in.readFloat();
        borderColor = in.readInt();
        backgroundColor = in.readInt();
        minCropWindowWidth = in.readInt();
        minCropWindowHeight = in.readInt();
        maxCropWidth = in.readInt();
        maxCropHeight = in.readInt();
        maxOutputWidth = in.readInt();
        maxOutputHeight = in.readInt();
        activityTitle = in.readString();
        activityMenuIconColor = in.readInt();
        // The class loader of the concrete type lets readParcelable rebuild the Uri; the Rect
        // below is read the same way.
        outputUri = in.readParcelable(Uri.class.getClassLoader());
        // The compress format travels by name, so it survives a reordering of the enum, but
        // valueOf throws IllegalArgumentException on a name the enum lacks.
        outputCompressFormat = Bitmap.CompressFormat.valueOf(in.readString());
        outputCompressQuality = in.readInt();
        requestedWidth = in.readInt();
        requestedHeight = in.readInt();
        requestedSizeMode = CropOverlayView.RequestSizeMode.values()[in.readInt()];
        allowFlipping = in.readByte() != 0;
        initialCropWindowRect = in.readParcelable(Rect.class.getClassLoader());
        initialRotation = in.readInt();
        allowCounterRotation = in.readByte() != 0;
        noOutputImage = in.readByte() != 0;
        maxOutputQuality = in.readInt();
        initialCropWindowPaddingRatio = in.readFloat();
        initialFreeCropWindowPaddingRatio = in.readFloat();
        rotationDegrees = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order mirrors the Parcel constructor field for field; cropShape and touchMode
        // go out as ordinals.
        dest.writeInt(cropShape.ordinal());
        dest.writeFloat(borderWidth);
        dest.writeFloat(borderCornerLength);
        dest.writeInt(touchMode.ordinal());
        // The int mode is written as one less than its value, and the reader uses that number as
        // the index into values().
        dest.writeInt(guidelinesMode - 1);
        dest.writeByte((byte) (autoZoomEnabled ? 1 : 0));
        dest.writeByte((byte) (multiTouchEnabled ? 1 : 0));
        dest.writeByte((byte) (showCropOverlay ? 1 : 0));
        dest.writeByte((byte) (showProgressBar ? 1 : 0));
        dest.writeInt(maxZoom);
        dest.writeFloat(minCropRatioX);
        dest.writeFloat(minCropRatioY);
        dest.writeByte((byte) (flipHorizontally ? 1 : 0));
        dest.writeInt(aspectRatioX);
        dest.writeInt(aspectRatioY);
        dest.writeFloat(guidelinesThickness);
        dest.writeInt(guidelinesColor);
        dest.writeFloat(borderCornerThickness);
        dest.writeFloat(borderCornerOffset);
        dest.writeFloat(touchRadius);
        dest.writeInt(outputWidth);
        dest.writeFloat(borderThickness);
        dest.writeInt(borderColor);
        dest.writeInt(backgroundColor);
        dest.writeInt(minCropWindowWidth);
        dest.writeInt(minCropWindowHeight);
        dest.writeInt(maxCropWidth);
        dest.writeInt(maxCropHeight);
        dest.writeInt(maxOutputWidth);
        dest.writeInt(maxOutputHeight);
        dest.writeString(activityTitle);
        dest.writeInt(activityMenuIconColor);
        // The flags are passed on so a nested parcelable is written with the same write flags.
        dest.writeParcelable(outputUri, flags);
        dest.writeString(outputCompressFormat.name());
        dest.writeInt(outputCompressQuality);
        dest.writeInt(requestedWidth);
        dest.writeInt(requestedHeight);
        // Written as one less than its value, like guidelinesMode.
        dest.writeInt(requestedSizeMode - 1);
        dest.writeInt(allowFlipping ? 1 : 0);
        dest.writeParcelable(initialCropWindowRect, flags);
        dest.writeInt(initialRotation);
        dest.writeByte((byte) (allowCounterRotation ? 1 : 0));
        dest.writeByte((byte) (noOutputImage ? 1 : 0));
        dest.writeInt(maxOutputQuality);
        dest.writeFloat(initialCropWindowPaddingRatio);
        dest.writeFloat(initialFreeCropWindowPaddingRatio);
        dest.writeInt(rotationDegrees);
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up the factory by the field name CREATOR when it unparcels this class, so the
     * name and its public static modifiers must stay.
     */
    public static final Parcelable.Creator<CropImageOptions> CREATOR =
            new Parcelable.Creator<CropImageOptions>() {
                public CropImageOptions createFromParcel(Parcel source) {
                    return new CropImageOptions(source);
                }

                // Returns an array of nulls for the framework to fill.
                public CropImageOptions[] newArray(int size) {
                    return new CropImageOptions[size];
                }
            };
}
