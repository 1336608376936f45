/*
 * Draws a spinning ring progress indicator on a transparent layout and redraws on every frame. The
 * background attribute supplies the ring colour, from which a half-transparent track paint, the
 * arc paint and a clearing paint are built. A frame may first run a reveal that grows a filled
 * track circle and then hollows it. Once the view is measured, each frame draws a growing and
 * shrinking arc, rotated a little further each time, with its centre cleared to leave a ring
 * ringWidth thick. Setting complete turns the arc into a full ring.
 */
package com.lantavel.colorcam.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.R;

public class MdProgressBar extends RelativeLayout {

	// width of the drawn arc
	float ringWidth = dpToPx(4, AppContext.get().getResources());

	
	int color = Color.parseColor("#1E88E5");
	private Paint arcPaint;
	private Paint trackPaint;
	private Paint clearPaint;
	
	// radius of the revealing circle
	float revealRadius = 0;
	// radius of the cleared circle
	float clearRadius = 0;
	
	// spinner runs while greater than zero
	int animStep = 0;
	
	// reveal animation skipped when true
	boolean revealDone = true;

	public boolean complete = false;
	
	// spinner graph related vars
	int sweepAngle = 1, startAngle = 0;

	// rotation of the canvas
	float rotation = 0;
	
	public MdProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setAttributes(attrs);
	}
	
	
	private static int dpToPx(float dp, Resources r) {
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	}
	
	protected void setAttributes(AttributeSet attrs) {
		
		// The background attribute is tried first as a resource, then as a literal colour string,
		// then falls back to a default resource. Each branch goes through the overridden
		// setBackgroundColor, which stores the value as the ring colour.
		int backgroundId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
				"background", -1);
		if (backgroundId != -1) {
			setBackgroundColor((int)getResources().getColor(backgroundId));
		}
		else {
			String backgroundColor = attrs.getAttributeValue("http://schemas.android.com/apk/res/android",
					"background");
			if (backgroundColor != null) {
				setBackgroundColor(Color.parseColor(backgroundColor));
			}
			else {
				setBackgroundColor((int)getResources().getColor(R.color.km));
			}
		}
		
		setMinimumHeight(dpToPx(3, getResources()));
		
		trackPaint = new Paint();
		trackPaint.setAntiAlias(true);
		// The paints copy color here, so the colour must be set before this point. A later
		// setBackgroundColor changes only the field.
		trackPaint.setColor(Color.argb(128, Color.red(color), Color.green(color), Color.blue(color)));
		
		clearPaint = new Paint();
		clearPaint.setAntiAlias(true);
		clearPaint.setColor(getResources().getColor(android.R.color.transparent));
		// CLEAR erases whatever it covers to transparent, which is how the centre of the arc is
		// hollowed out.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		
		arcPaint = new Paint();
		arcPaint.setAntiAlias(true);
		arcPaint.setColor(color);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		clearRadius = getWidth()/2;
		// Setting animStep to 50 starts the spinner branch in onDraw. It also selects the
		// full-width limit for clearRadius during the reveal.
		animStep = 50;
	}
	
	int baseAngle = 0;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (!revealDone) {
			if (revealRadius < getWidth()/2) {
				// The reveal grows by one pixel per frame, so a 100px-wide view takes about 50
				// frames before hollowing starts.
				revealRadius = revealRadius >= getWidth()/2 ? getWidth()/2.0f : revealRadius + 1;
			    canvas.drawCircle(getWidth()/2, getHeight()/2, revealRadius, trackPaint);
			}
			else {
				// The track and cleared circle are composed offscreen, so CLEAR removes only that
				// circle's pixels, not what the view's canvas already holds.
				Bitmap offscreenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas offscreenCanvas = new Canvas(offscreenBitmap);
				offscreenCanvas.drawCircle(getWidth()/2, getHeight()/2, getHeight()/2, trackPaint);
				if( animStep >= 50 ) {
					clearRadius = clearRadius >= getWidth()/2 ? getWidth()/2.0f : clearRadius + 1;
				}
				else {
					clearRadius = clearRadius >= getWidth()/2 - ringWidth ? getWidth()/2.0f - ringWidth : clearRadius + 1;
				}
				offscreenCanvas.drawCircle(getWidth()/2, getHeight()/2, clearRadius, clearPaint);
				canvas.drawBitmap(offscreenBitmap, 0, 0, new Paint());
				if (clearRadius >= getWidth()/2 - ringWidth) {
					animStep++;
				}

				if (clearRadius >= getWidth()/2) {
					revealDone = true;
				}
			}
		}
		
		if (animStep > 0) {
			
			// Traced from the start, the sweep grows by 6 from 1 and reaches 295 on the 49th
			// frame. After that, the start advances 6 per frame while the sweep shrinks by 6. When
			// startAngle passes baseAngle + 290, at 294, the cycle restarts from there with a
			// sweep of 1.
			if (startAngle == baseAngle)
				sweepAngle += 6;
			
			if (sweepAngle >= 290 || startAngle > baseAngle) {
				
				startAngle +=6;
				sweepAngle -= 6;
			}
			
			if (startAngle > baseAngle + 290) {
			
				baseAngle = startAngle;
				
				startAngle = baseAngle;
				sweepAngle = 1;
			}
			
			rotation += 4;
			canvas.rotate(rotation, getWidth()/2, getHeight()/2);
			Bitmap offscreenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas offscreenCanvas = new Canvas(offscreenBitmap);
			if (complete) {
				startAngle = 0;
				sweepAngle = 360;
			}
			// With useCenter true this draws a pie slice. The clear circle then removes its
			// middle, leaving a ring ringWidth thick.
			offscreenCanvas.drawArc(new RectF(0,0,getWidth(), getHeight()), startAngle, sweepAngle, true, arcPaint);
			offscreenCanvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/2 - ringWidth, clearPaint);
			canvas.drawBitmap(offscreenBitmap, 0, 0, new Paint());
		}
		
		// Invalidating unconditionally keeps the view redrawing continuously, which drives every
		// per-frame step above.
		invalidate();
	}

	@Override
	public void setBackgroundColor(int color) {
		// The view's own background always stays transparent; the given colour only becomes the
		// ring colour.
		super.setBackgroundColor(getResources().getColor(android.R.color.transparent));

		this.color = color;
	}

	public void setProgressWidth(float progressWidth) {
		this.ringWidth = progressWidth;
	}
}
