/*
 * A check box with three states (0 unchecked, 1 partly checked, 2 all checked) that draws one
 * pre-rendered bitmap for the current state. onSizeChanged renders all three icons at the view's
 * size, and tints the partial and full icons with tintColor. A click toggles only between 0 and 2,
 * so state 1 is reached only through the setters, and the listener is then told the new state.
 * setColor re-renders the two tinted icons later on the UI thread.
 */
package com.bridazo.test.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.priledor.style.picscollage.DensityUtil;
import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.ThemeColors;
import android.support.graphics.drawable.VectorDrawableCompat;

/**
 * 三种状态check_box
 */
public class ThreeStatesCheckBox extends View {
    // all unchecked: 0,part_checked: 1,all_checked: 2
    private int checkedState = 0;
    /**
     * Used for tinting until setColor replaces it.
     */
    private int tintColor = ThemeColors.getPrimary();
    private Paint paint;
    private Bitmap uncheckedBitmap;
    private Bitmap partCheckedBitmap;
    private Bitmap allCheckedBitmap;
    private OnCheckBoxClickListener checkBoxClickListener;

    public ThreeStatesCheckBox(Context context) {
        super(context);
        initView();
    }

    public ThreeStatesCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ThreeStatesCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        paint = new Paint();
        paint.setAntiAlias(true);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // From 0 or 1 a click goes to 2; only from 2 does it go back to 0.
                if (checkedState == 2) {
                    checkedState = 0;
                } else {
                    checkedState = 2;
                }
                invalidate();
                if (null != checkBoxClickListener) {
                    checkBoxClickListener.onClick(ThreeStatesCheckBox.this, checkedState);
                }
            }
        });
    }

    /**
     * No range check: any value is stored and returned, and values other than 1 or 2 draw the
     * unchecked icon.
     */
    public void setCheckedState(int checkedState) {
        this.checkedState = checkedState;
        invalidate();
    }

    public void setColor(final int color) {
        // Posted to the view's queue, so the re-render uses the width and height at the time it
        // runs. The unchecked icon is not tinted and so is left as it is.
        post(new Runnable() {
            @Override
            public void run() {
                tintColor = color;
                partCheckedBitmap = DensityUtil.tintBitmap(renderIcon(R.drawable.ic_part_checked, getWidth(), getHeight()), color);
                allCheckedBitmap = DensityUtil.tintBitmap(renderIcon(R.drawable.ic_all_checked, getWidth(), getHeight()), color);

                invalidate();
            }
        });
    }

    public void setOnCheckBoxClickListener(OnCheckBoxClickListener checkBoxClickListener) {
        this.checkBoxClickListener = checkBoxClickListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Renders all three icons again on each size change, so they always match the current
        // size.
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        uncheckedBitmap = renderIcon(R.drawable.ic_all_unchecked, width, height);
        partCheckedBitmap = DensityUtil.tintBitmap(renderIcon(R.drawable.ic_part_checked, width, height), tintColor);
        allCheckedBitmap = DensityUtil.tintBitmap(renderIcon(R.drawable.ic_all_checked, width, height), tintColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (checkedState) {
            case 0:
                canvas.drawBitmap(uncheckedBitmap, 0, 0, paint);
                break;
            case 1:
                canvas.drawBitmap(partCheckedBitmap, 0, 0, paint);
                break;
            case 2:
                canvas.drawBitmap(allCheckedBitmap, 0, 0, paint);
                break;
            default:
                canvas.drawBitmap(uncheckedBitmap, 0, 0, paint);
                break;
        }
    }

    private Bitmap renderIcon(int id, int width, int height) {
        // Each icon fills about the middle 60% of the bitmap in each direction (about 20 to 80 on
        // a 100-pixel side), and the int casts truncate the bounds.
        VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), id, null);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float factor = 0.39999998f / 2;
        float factor2 = 1.6f / 2;
        drawable.setBounds((int) (width * factor), (int) (height * factor), (int) (width * factor2), (int) (height * factor2));
        drawable.draw(canvas);
        return bitmap;
    }

    public int getCheckedState() {
        return checkedState;
    }


    /**
     * Has the same effect as setCheckedState.
     */
    public void setCheckStare(int s) {
        this.checkedState = s;
        invalidate();
    }

    /**
     * Called after the click has already changed and redrawn the state.
     */
    public interface OnCheckBoxClickListener {
        void onClick(ThreeStatesCheckBox checkBox, int state);
    }
}
