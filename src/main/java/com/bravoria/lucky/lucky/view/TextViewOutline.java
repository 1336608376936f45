/*
 * Draws the text twice on every onDraw: first as a stroke in the outline color with no shadow,
 * then as a fill in the normal text color with the configured shadow, so the fill sits on top of
 * the outline. The constructor reads outline size and color, shadow values and a typeface resource
 * and style from XML attributes, then applies the font through FontManager. Because the view
 * switches colors between passes, textColor keeps the fill color separately from the view's own
 * current color.
 */
package com.bravoria.lucky.lucky.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.FontManager;

public class TextViewOutline extends AppCompatTextView {
    /**
     * Field initializers run after the superclass constructor, so textColor picks up any color the
     * attributes already set; an outline color of 0 is fully transparent ARGB.
     */
    private int outlineSize = 0, outlineColor = 0, textColor = getCurrentTextColor();

    //shadow params
    private float shadowDx, shadowDy, shadowRadius;
    /**
     * The shadow is kept here because applyOutlinePaint clears the view's shadow layer before each
     * outline pass, and onDraw restores it from these fields.
     */
    private int shadowColor, fontStyle, typefaceResId;

    public TextViewOutline(final Context context) {
        this(context, null);
    }

    public TextViewOutline(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // The one-argument constructor passes null, so such a view keeps the default outline,
        // shadow and font.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextViewOutline);
            if (a.hasValue(R.styleable.TextViewOutline_outlineSize)) {
                // getDimension returns pixels and the cast truncates, e.g. 2.5px gives a stroke of
                // 2.
                this.outlineSize = (int) a.getDimension(R.styleable.TextViewOutline_outlineSize, 0);
            }
            if (a.hasValue(R.styleable.TextViewOutline_outlineColor)) {
                this.outlineColor = a.getColor(R.styleable.TextViewOutline_outlineColor, 0);
            }

            //text shadow style
            if (a.hasValue(R.styleable.TextViewOutline_android_shadowRadius) ||
                    a.hasValue(R.styleable.TextViewOutline_android_shadowDx) ||
                    a.hasValue(R.styleable.TextViewOutline_android_shadowDy) ||
                    a.hasValue(R.styleable.TextViewOutline_android_shadowColor)) {
                // Only read when at least one shadow attribute is set; otherwise they stay 0, and
                // a radius of 0 removes the shadow layer.
                shadowRadius = a.getFloat(R.styleable.TextViewOutline_android_shadowRadius, 0.0f);
                shadowDx = a.getFloat(R.styleable.TextViewOutline_android_shadowDx, 0.0f);
                shadowDy = a.getFloat(R.styleable.TextViewOutline_android_shadowDy, 0.0f);
                shadowColor = a.getColor(R.styleable.TextViewOutline_android_shadowColor, 0);
            }

            // Without m_typeface the roboto_regular string resource is used, so a font lookup
            // happens for every view inflated from XML.
            typefaceResId = a.getResourceId(R.styleable.TextViewOutline_m_typeface, R.string.roboto_regular);
            fontStyle = a.getInt(R.styleable.TextViewOutline_m_font_style, Typeface.NORMAL);
            a.recycle();

            // The resource holds a font name string, not a font file; FontManager turns it and the
            // style into a Typeface.
            FontManager.FontSource typeface = new FontManager.FontSource(context.getResources().getString(typefaceResId));
            Typeface newTypeface = FontManager.getTypeface(typeface, fontStyle);
            if (newTypeface != null) {
                setTypeface(newTypeface);
            }
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Measures with the stroke paint state so layout uses the same paint settings as the first
        // draw pass.
        applyOutlinePaint();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Calls super.setTextColor, not the override, so textColor still holds the fill color for the
     * second pass.
     */
    private void applyOutlinePaint() {
        Paint paint = getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outlineSize);
        super.setTextColor(this.outlineColor);
        super.setShadowLayer( 0, 0, 0, 0);
    }

    @Override
    public void setTextColor(final int color) {
        // Records the color so it survives the outline pass, which replaces the view's current
        // color.
        super.setTextColor(color);
        this.textColor = color;
    }

    /**
     * Only stored; the new width is used on the next measure or draw.
     */
    public void setOutlineSize(final int outlineSize) {
        this.outlineSize = outlineSize;
    }

    public void setOutlineColor(final int outlineColor) {
        this.outlineColor = outlineColor;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        applyOutlinePaint();
        super.onDraw(canvas);
        Paint paint = getPaint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0.0f);
        super.setTextColor(textColor);
        super.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        super.onDraw(canvas);
    }
}
