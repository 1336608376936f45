/*
 * Draws a vertical slot reel on top of PickerView, showing each SlotItem's value as text with a
 * coin image behind items whose type is "coin". setPickedDatas supplies the items,
 * ensureItemLoaded copies them into itemCache by id, and onDraw reads only that cache, so an id
 * with no cached item draws nothing. updateLayout derives every size from the view height and
 * loads the drawables that onDraw uses without null checks, so it has to run before custom
 * drawing. startSpin drives animationScale, which enlarges the row at index 1 while spinning, and
 * spinBy scrolls the reel.
 */
package com.game.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.game.widget.PickerView;
import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.ResourceUtils;
import com.priledor.style.picscollage.SlotItem;

import java.util.List;

public class SlotMachineView extends PickerView {

    private Drawable coinDrawable;
    private Drawable topMaskDrawable;
    private Drawable bottomMaskDrawable;
    
	private ValueAnimator spinAnimator;
	private boolean spinning;

	private int slotWidth;
	private int maskHeight;
	
	private int textY;
	private int textX;
	private float coinX;
	
    /**
     * Keyed by item id and cleared whenever the item list changes, so items from an old list are
     * not drawn.
     */
    private final SparseArray<SlotItem> itemCache = new SparseArray<SlotItem>();
    private final Paint selectedPaint;

    public SlotMachineView(Context context) {
        this(context, null);
    }

    public SlotMachineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlotMachineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textColor = defaultColor;
        textSize = (int) (14 * ResourceUtils.getScaleRatio(getContext()));
        
        final Paint p = new Paint();
        p.setAntiAlias(true);
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(textSize);
        p.setColor(textColor);
        p.setTypeface(Typeface.DEFAULT_BOLD);
        // A copy of p, used only for the enlarged spinning row so its size can change each frame
        // without touching textPaint.
        selectedPaint = new Paint(p);
        
    	textPaint.setColor(defaultColor);
    	textPaint.setTextSize(textSize);
    }
    
    @Override public final void measureTexts() {
    	if (!laidOut) {
    		return;
    	}
    	
    	if (pickedItems == null) {
    		for (int i = 0; i <= 9; ++i) {
        		textPaint.measureText(formatItem(i));
            }
    	} else {
    		final int size = pickedItems.size();
    		for (int i = 0; i < size; ++i) {
    			textPaint.measureText(String.valueOf(pickedItems.get(i).value));
    		}
    	}
    }

	private List<SlotItem> pickedItems;
	/**
	 * The reel range becomes 0..size-1, so an empty list gives a max of -1, and datas must be
	 * non-null. Passing the same list again returns early and keeps the cache.
	 */
	public void setPickedDatas(final List<SlotItem> datas) {
		if (pickedItems == datas) {
			return;
		}

		pickedItems = datas;
		itemCache.clear();

		refreshItems();
		setMaxValue(pickedItems.size() - 1);
		setMinValue(0);
	}
	
	private int computeSlotX(final int width, final float scale) {
		// Left edge for a box of the given width, scaled about 48.6% of the view width: a view 300
		// wide with slotWidth 70 at scale 1 gives 145 - 35 = 110.
		return (int) (getWidth() * .48631 - width * scale / 2f);
	}

	@Override public final int getScaledX(final float scale) {
        // Text center x, shifted right by 13.333 px per unit of scale above 1: width 300 gives 164
        // at scale 1 and 168 at scale 1.3.
        return (int) (getWidth() * .5479F + (scale - 1) * 13.333f);
    }

	public final void spinBy(int offset) {
		scrollOffset = 0;
		// Scrolls from 0 down by (offset + current value) rows of itemSpacing over 2000 ms, with
		// scrollOffset zeroed first.
		scroller.startScroll(0, 0, 0, (offset + getValue()) * itemSpacing, 2000);
		updateState(1);
		invalidate();
	}
	
	public float animationScale = 1f;
	public final void startSpin(final AnimatorListenerAdapter listener) {
		if (spinAnimator != null) {
			spinAnimator.cancel();
		}
		spinning = true;
		spinAnimator = ValueAnimator.ofFloat(0, 1);
		spinAnimator.removeAllUpdateListeners();
		spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override public void onAnimationUpdate(ValueAnimator animation) {
				float progress = animation.getAnimatedFraction();
				// The scale climbs from 1 to about 1.3 by fraction .40625, holds at 1.3, then
				// falls from 1.3 at .8125 to 1.0 at the end (2.6 - 1.6 × 1 = 1), so the row ends
				// at normal size.
				if (progress < .40625f) { // .325f / .8 = .40625
					animationScale = 1f + .738f * progress;
				} else if (progress > .8125f) { // .65f / .8 = .8125
					animationScale = 2.6f - 1.6f * progress;
				} else {
					animationScale = 1.3f;
				} 
				invalidate();
			}
		});
		spinAnimator.removeAllListeners();
		spinAnimator.addListener(new AnimatorListenerAdapter() {
			// Cancel and end both reset spinning and the scale, so onDraw goes back to drawing the
			// plain row.
			@Override public void onAnimationCancel(final Animator animation) {
				if (listener != null) {
					listener.onAnimationCancel(animation);
				}
				spinning = false;
				animationScale = 1f;
			}

			@Override
			public void onAnimationEnd(final Animator animation) {
				if (listener != null) {
					listener.onAnimationEnd(animation);
				}
				spinning = false;
				animationScale = 1f;
			}
		});
		spinAnimator.setDuration((long) (2000 * .64f));
		spinAnimator.start();
	}
	
    @Override public void onDraw(final Canvas canvas) {
        // Without custom items the parent's drawing is used and the masks are not drawn.
        if (!drawCustomItems) {
        	super.onDraw(canvas);
        	return;
        }
        
        int offsetY = this.offsetY;
        for (int i = 0, k = itemIds.length; i < k; i++) {
            final int id = itemIds[i];
            final SlotItem slotItem = itemCache.get(id);
            if (slotItem != null) {
            	if (spinning && i == 1) {
            		// Moves the top up by half the growth so the enlarged box stays vertically
            		// centered on its row: itemHeight 57 at scale 1.3 moves it about 8 px up.
            		int _top = (int) (offsetY - (animationScale - 1f) * itemHeight / 2f);
            		int _x = computeSlotX(slotWidth, animationScale);
                	if ("coin".equals(slotItem.type)) {
                		coinDrawable.setBounds(_x, _top, (int) (_x + slotWidth * animationScale), (int) (_top + itemHeight * animationScale));
                		coinDrawable.draw(canvas);
            		} 
                	// The size tracks the scale but equals textSize at scale 1 (.9524 + .0476 =
                	// 1); at 1.3 it is about 1.29 × textSize.
                	float _textSize = animationScale * textSize * .95239997f + textSize * .0476f;
                	selectedPaint.setTextSize(_textSize);
                	canvas.drawText(String.valueOf(slotItem.value), getScaledX(animationScale), (float) ((offsetY + itemHeight / 2) + _textSize / 3f), selectedPaint);
            	} else {
            		if ("coin".equals(slotItem.type)) {
                		coinDrawable.setBounds((int) coinX, offsetY, (int) coinX + slotWidth, offsetY + itemHeight);
                		coinDrawable.draw(canvas);
            		} 
                	canvas.drawText(String.valueOf(slotItem.value), textX, textY + offsetY, textPaint);
            	}
            }
            offsetY += itemSpacing;
        }
        
        // Drawn last, so the masks cover the reel's top and bottom edges.
        topMaskDrawable.draw(canvas);
        bottomMaskDrawable.draw(canvas);
    }
    
    @Override public final void updateLayout() {
    	// Every size is a fraction of the height: 200 px gives itemHeight 57, spacing 84,
    	// slotWidth 70 and maskHeight 28.
    	itemHeight = (int) (getHeight() * .2853);
    	itemSpacing = (int) (getHeight() * .4244);
    	slotWidth = (int) (getHeight() * .3512);
    	maskHeight = (int) (getHeight() * .1414);
    	
    	refreshItems();
		contentHeight = itemSpacing * itemIds.length;
		centerOffset = (getHeight() - itemHeight) / 2;
		// Puts the middle id at centerOffset; with three ids and height 200, centerOffset is 71
		// and startOffset 71 - 84 = -13.
		startOffset = centerOffset - itemSpacing * (itemIds.length / 2);
		offsetY = startOffset;
		
		// Each drawable is loaded once, and the mask bounds are set only at that point.
		if (coinDrawable == null) {
			coinDrawable = getResources().getDrawable(AppResources3.DrawableIds.gamelib_slot_coin);
		}
		if (topMaskDrawable == null) {
			topMaskDrawable = getResources().getDrawable(AppResources3.DrawableIds.gamelib_slot_top_mask);
			topMaskDrawable.setBounds(0, 0, getWidth(), maskHeight);
		}
		if (bottomMaskDrawable == null) {
			bottomMaskDrawable = getResources().getDrawable(AppResources3.DrawableIds.gamelib_slot_bottom_mask);
			bottomMaskDrawable.setBounds(0, getHeight() - maskHeight, getWidth(), getHeight());
		}
		
		textX = getScaledX(1);
		textY = itemHeight / 2 + (int) (textSize / 3f);
		coinX = computeSlotX(slotWidth, 1);
    }
    
    @Override public final void ensureItemLoaded(final int id) {
    	if (itemCache.get(id) != null) {
    		return;
    	}
    	
    	if (id > maxIndex || id < minIndex) {
    		return;
    	}
    	
    	if (pickedItems != null) {
    		// The list index is the id minus minIndex. Without a list, a placeholder of type
    		// "empty" is cached and is drawn as text with no coin.
    		itemCache.put(id, pickedItems.get(id - minIndex));
    	} else {
        	itemCache.put(id, new SlotItem("empty", id, 0));
    	}
	}
    
    public final void releaseDrawables() {
    	if (coinDrawable != null) {
    		coinDrawable = null;
    	}
    	if (topMaskDrawable != null) {
    		topMaskDrawable = null;
    	}
    	if (bottomMaskDrawable != null) {
    		bottomMaskDrawable = null;
    	}
    }
}
