/*
 * Builds a menu item from an inflated layout holding an icon, a label and an oval marker,
 * configured from styled attributes or setters. The icon and label are recoloured from stored
 * resource ids whenever an id or the selector flag changes. The selector flag decides whether the
 * selected colour is applied for selected-like states. Selection on the item is also set on the
 * icon and label, so their state-dependent colours follow it. Callers show or hide the marker on
 * its own.
 */
package com.lantavel.colorcam.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priledor.style.picscollage.DrawableUtils2;
import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.StyleResources;

public class EditMenuBaseView extends RelativeLayout {

    protected final ImageView image;
    protected final TextView textView;
    protected final ImageView shapeView;
    private String menuType;
    private int imageResId;
    private int textResId;
    private boolean useSelector;

    public EditMenuBaseView(Context context) {
        this(context, null);
    }

    public EditMenuBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditMenuBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.i0, this);
        image = findViewById(R.id.ajz);
        textView = findViewById(R.id.ak5);
        shapeView = findViewById(R.id.ak3);
        // The marker is an oval filled with one colour resource. It is created once here, and
        // later calls change only its visibility.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(getResources().getColor(R.color.lf));
        gradientDrawable.setShape(GradientDrawable.OVAL);
        shapeView.setImageDrawable(gradientDrawable);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleResources.Styleables.EditMenuBaseView, 0, 0);
        // useSelector must be read before the resource ids because updateImage and updateText both
        // consult it. Reading it afterwards would colour the first icon and label with the field's
        // initial false.
        useSelector = typedArray.getBoolean(2, true);
        // -1 marks an absent attribute. An item declared without an icon or label leaves those
        // children untouched until a setter is called.
        imageResId = typedArray.getResourceId(0, -1);
        if (imageResId != -1) {
            updateImage();
        }
        textResId = typedArray.getResourceId(1, -1);
        if (textResId != -1) {
            updateText();
        }
        typedArray.recycle();
    }

    public final void showShapeView() {
        shapeView.setVisibility(VISIBLE);
    }

    /**
     * INVISIBLE keeps the marker's space in the layout, whereas hideText uses GONE and lets the
     * layout close up around the label.
     */
    public final void hideShapeView() {
        shapeView.setVisibility(INVISIBLE);
    }

    public final void hideText() {
        textView.setVisibility(GONE);
    }

    public int getTextResId() {
        return textResId;
    }

    public void setTextResId(int textResId) {
        this.textResId = textResId;
        updateText();
    }

    public String getMenuType() {
        return menuType;
    }

    public void setMenuType(String menuType) {
        this.menuType = menuType;
    }

    private void updateText() {
        int normalColor = getContext().getResources().getColor(R.color.mw);
        if (useSelector) {
            int selectedColor = getContext().getResources().getColor(R.color.a_);
            // A ColorStateList picks the first row whose states the view matches, so the empty set
            // must stay last as the fallback. For example, a selected but not pressed label skips
            // the first three rows, matches state_selected and takes the selected colour.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_focused},
                            new int[]{android.R.attr.state_activated},
                            new int[]{android.R.attr.state_selected},
                            new int[]{android.R.attr.state_checked},
                            new int[]{}
                    },
                    new int[]{
                            selectedColor, selectedColor, selectedColor, selectedColor, selectedColor, normalColor
                    }
            );
            textView.setTextColor(colorStateList);
        } else {
            textView.setTextColor(normalColor);
        }
        textView.setText(textResId);
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
        updateImage();
    }

    private void updateImage() {
        // Black is always passed as the first colour. The second colour is the selected colour
        // only when the selector is in use, so with useSelector false both colours are black.
        Drawable drawable = DrawableUtils2.loadTintedDrawable(imageResId, getResources().getColor(android.R.color.black),
                useSelector ? getResources().getColor(R.color.a_) : getResources().getColor(android.R.color.black));
        image.setImageDrawable(drawable);
    }

    /**
     * Colours are re-applied only when the flag actually changes, and only for ids already set, so
     * an item with no label never has setText called with -1.
     */
    public void setUseSelector(boolean useSelector) {
        if (this.useSelector != useSelector) {
            this.useSelector = useSelector;
            if (this.imageResId != -1) {
                setImageResId(imageResId);
            }
            if (this.textResId != -1) {
                setTextResId(textResId);
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The icon and label are also marked selected directly, so their state-dependent colours
        // follow the item's selection.
        setChildSelected(selected);
    }

    private void setChildSelected(boolean isSelected) {
        image.setSelected(isSelected);
        textView.setSelected(isSelected);
    }
}
