/*
 * Draws a slanted band of flash colour across the button, placed by revealProgress, which other
 * code sets and then redraws the button to animate. A negative progress leaves only the normal
 * button. onSizeChanged must run before the band is drawn, because it sets the slant and the
 * travel width that onDraw reads. The SRC_ATOP paint keeps the band on pixels the button has
 * already drawn.
 */
package com.tormerio.feature.resultpage;

import android.support.v4.content.ContextCompat;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.FontManager;
import com.priledor.style.picscollage.R;

public class RevealFlashButton extends AppCompatButton {

    private final long flashDuration;
    public final long revealDuration;
    private final int lightWidth;

    /**
     * The band's leading top corner sits at this fraction of buttonWidth, so 0 puts it at the left
     * edge.
     */
    float revealProgress = -1; //negative means no flash is drawn
    Path flashPath = new Path();
    private int buttonWidth;
    private int slantWidth;
    Animator revealAnimator;

    Paint basePaint;
    Paint flashPaint;

    public RevealFlashButton(Context context, AttributeSet attrs){
        super(context, attrs);

        Resources resources = context.getResources();
        lightWidth = resources.getDimensionPixelSize(R.dimen.result_page_action_button_light_width);
        revealDuration = resources.getInteger(R.integer.config_resultPageActionButtonRevealDuration);
        flashDuration = resources.getInteger(R.integer.config_resultPageActionButtonFlashDuration);

        setVisibility(View.INVISIBLE);

        Typeface proximaNovaSemibold = FontManager.getTypeface(new FontManager.FontSource(AppContext.get().getString(R.string.proxima_nova_semibold)));
        setTypeface(proximaNovaSemibold);

        // With a software layer, SRC_ATOP blends against the button's own drawn pixels.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        //for the base
        basePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        //for the flash
        flashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        flashPaint.setStyle(Paint.Style.FILL);
        flashPaint.setColor(ContextCompat.getColor(getContext(), R.color.result_page_button_flash_light));
        flashPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode())
            return;

        if(revealProgress >= 0) {
            //flash
            float flashStartX = revealProgress * buttonWidth;
            float flashStartY = getHeight();

            flashPath.reset();

            flashPath.moveTo(flashStartX, 0);
            flashPath.lineTo(flashStartX - lightWidth, 0);
            // Shifting the bottom edge left by slantWidth, which equals the height, gives a 45
            // degree slant.
            flashPath.lineTo(flashStartX - lightWidth - slantWidth, flashStartY);
            flashPath.lineTo(flashStartX - slantWidth, flashStartY);
            flashPath.close();


            try {
                canvas.drawPath(flashPath, flashPaint);
            } catch (Exception e){
                // If drawing fails, the sweep stops rather than failing again on every frame.
                if (revealAnimator != null) {
                    revealAnimator.cancel();
                }
            }


        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        slantWidth = h;
        // The extra lightWidth plus slantWidth lets the band travel fully past the right edge.
        buttonWidth = w + lightWidth + slantWidth;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }
}
