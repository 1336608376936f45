/*
 * Inflates a layout holding an icon and a label, then keeps both in step with an on/off flag.
 * Turning it on or off swaps the icon resource, sets the alpha of the whole view and recolours the
 * label. Styled attributes supply the two images, two colours, off alpha and label text.
 */
package com.lantavel.colorcam.widget;

import android.support.v4.content.ContextCompat;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.StyleResources;

/**
 * A menu button with an icon and a label that can be turned on or off.
 */
public class CameraMenuBtnBaseView extends RelativeLayout {
    protected final ImageView iconView;
    protected final TextView labelView;
    private int onImageRes;
    private int offImageRes;
    private float onAlpha = 1;
    private float offAlpha;
    private final int onColor;
    private final int offColor;

    /**
     * Writing this public field directly leaves the icon, alpha and label unchanged until the next
     * update.
     */
    public boolean turnedOn = false;

    public CameraMenuBtnBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attribute indices: 1 on image, 0 off image, 5 on colour, 4 off colour, 3 off alpha (default
     * 1), 2 label text. The flag starts off, so the first icon update applies the off image and
     * off alpha, and it only runs when an on image is given.
     */
    public CameraMenuBtnBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.fw, this);
        iconView = (ImageView) findViewById(R.id.ajz);
        labelView = (TextView) findViewById(R.id.ak5);

        TypedArray arr = context.obtainStyledAttributes(attrs,
                StyleResources.Styleables.CameraMenuBtnBaseView, 0, 0);
        onImageRes = arr.getResourceId(1, -1);
        offImageRes = arr.getResourceId(0, -1);

        onColor = arr.getColor(5, ContextCompat.getColor(context, R.color.fu));
        offColor = arr.getColor(4, -1);

        offAlpha = arr.getFloat(3, 1);

        if (onImageRes != -1) {
            updateIcon();
        }
        int textres = arr.getResourceId(2, -1);
        if (textres != -1) {
            labelView.setText(textres);
            updateLabelColor();
        }
        arr.recycle();
    }

    public CameraMenuBtnBaseView(Context context) {
        this(context, null);
    }

    private void updateLabelColor() {
        labelView.setTextColor(getColor());
    }

    /**
     * Both setters refresh the icon for the current state immediately.
     */
    public void setOnImageResId(int imageRes) {
        onImageRes = imageRes;
        updateIcon();
    }

    public void setOffImageId(int imageId) {
        offImageRes = imageId;
        updateIcon();
    }

    /**
     * setAlpha acts on this whole layout, so the label fades with the icon; the on state always
     * uses alpha 1.
     */
    private void updateIcon() {
        if (turnedOn) {
            iconView.setImageResource(onImageRes);
            setAlpha(onAlpha);
        } else {
            iconView.setImageResource(offImageRes);
            setAlpha(offAlpha);
        }
    }

    private int getColor() {
        return turnedOn ? onColor : offColor;
    }

    /**
     * Turns this button on or off.
     *
     * @param on Turn on if its value is true.
     */
    public void setTurnedOn(boolean on) {
        // Updates only on a real change, while toggle always flips and refreshes.
        if (turnedOn != on) {
            turnedOn = on;
            updateLabelColor();
            updateIcon();
        }
    }

    public final void toggle() {
        turnedOn = !turnedOn;
        updateLabelColor();
        updateIcon();
    }
}
