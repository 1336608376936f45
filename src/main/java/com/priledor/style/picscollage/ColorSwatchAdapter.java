/*
 * Shows a row of square lipstick or hair-dye swatches and reports the picked color to a listener.
 * Each bind loads the swatch image by type and name, highlights the row at selectedPosition, and
 * shows a lock icon for premium items still locked for reward video. A click on a locked item
 * opens the reward dialog and selects only when its callback runs. Any other click selects at
 * once, rebinds every row and passes on the parsed hex color and intensity. One shared shimmer
 * runs on locked rows while they are attached.
 */
package com.priledor.style.picscollage;

import android.graphics.BitmapFactory;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.util.List;

/**
 * Adapter for the lipstick / hair dye color swatches.
 */
public final class ColorSwatchAdapter extends RecyclerView.Adapter {
    private DisplayOptions displayOptions;
    private final List<ColorItem> colors;
    private final OnColorPickedListener listener;
    private Context context;
    /**
     * Highlighted row, set from the holder's adapter position on click. It becomes -1 when that
     * holder is no longer bound, which highlights nothing and skips the listener.
     */
    public int selectedPosition = 0;
    public int defaultPosition = -1;
    /**
     * Single instance shared by every locked swatch, so all shimmers move in step; it is started
     * once here and cancelled when the adapter leaves its RecyclerView.
     */
    private TranslateAnimation shimmerAnimation;

    public ColorSwatchAdapter(List<ColorItem> colors, OnColorPickedListener listener, Context context)
    {
        // Sweeps diagonally, from 40% of the view's width left and 60% of its height down, to half
        // the parent's width right and 60% of the parent's height up.
        this.shimmerAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.4f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_SELF, 0.6f, Animation.RELATIVE_TO_PARENT, -0.6f);

        DisplayOptions.DisplayOptionsBuilder builder = new DisplayOptions.DisplayOptionsBuilder();
        builder.cacheInMemory = true;
        builder.loadingImage = BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.drawable.co);
        builder.scaleType = ImageScaleType.SAMPLED;
        builder.cacheOnDisk = true;
        this.displayOptions = builder.build();
        this.colors = colors;
        this.listener = listener;
        this.context = context;
        this.shimmerAnimation.setDuration(1500L);
        this.shimmerAnimation.setFillAfter(false);
        this.shimmerAnimation.setRepeatMode(Animation.RESTART);
        this.shimmerAnimation.setRepeatCount(Animation.INFINITE);
        this.shimmerAnimation.setInterpolator(new LinearInterpolator());
        this.shimmerAnimation.start();
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = View.inflate(parent.getContext(), R.layout.rc, null);
        int screenWidth = parent.getContext().getResources().getDisplayMetrics().widthPixels;
        // Five and a half swatches fit across the screen; a 1080-pixel-wide display gives
        // 196-pixel squares.
        int side = (int)(screenWidth / 5.5F);
        view.setLayoutParams(new RecyclerView.LayoutParams(side, side));
        return new SwatchViewHolder(view);
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SwatchViewHolder swatchViewHolder = (SwatchViewHolder)holder;
        ColorItem colorItem = colors.get(position);

        // A LipSTicker item named Red loads root + edit/lipstick/Red.webp, and a HairDye item
        // loads root + edit/hair_dye/Red.webp.
        ImageLoader2.getInstance().displayImage((((colorItem.type.equals(ColorItem.ColorType.LipSTicker)) ? AppStorage.getRootPath() + "edit/lipstick/" + colorItem.colorName : AppStorage.getRootPath() + "edit/hair_dye/" + colorItem.colorName) + ".webp"), swatchViewHolder.swatchImage, displayOptions);

        if (selectedPosition == position) {
            swatchViewHolder.swatchImage.setBackgroundResource(R.drawable.lg);
        } else {
            swatchViewHolder.swatchImage.setBackgroundColor(Color.TRANSPARENT);
        }

        // onViewAttachedToWindow checks this icon's visibility to start the shimmer; unlocked rows
        // also drop any shimmer left over from a recycled locked row.
        if ((colorItem.premium) && (RewardVideoAlertDialog.isLocked(colorItem.getEventName()))) {
            swatchViewHolder.lockIcon.setVisibility(View.VISIBLE);
        } else {
            swatchViewHolder.lockIcon.setVisibility(View.GONE);
            swatchViewHolder.loadingView.clearAnimation();
        }

        // The lambda keeps this bind's item for the lock check, but selection reads the holder's
        // position at click time.
        swatchViewHolder.swatchImage.setOnClickListener(view -> onSwatchClick(colorItem, holder, view));
    }

    private void onSwatchClick(ColorItem colorItem, RecyclerView.ViewHolder holder, View swatchImage) {
        if ((colorItem.premium) && (RewardVideoAlertDialog.isLocked(colorItem.getEventName()))) {
            // The reward dialog gets hairdye as its source only for hair-dye items, and null for
            // lipstick.
            String source = null;
            if (ColorItem.ColorType.HairDye.equals(colorItem.type)) {
                source = "hairdye";
            }

            RewardVideoAlertDialog.show(context, () -> selectHolder(holder), colorItem.getEventName(), source, "edit");
        } else {
            selectedPosition = holder.getAdapterPosition();
            notifyDataSetChanged();
            if ((listener != null) && (selectedPosition >= 0)) {
                ColorItem picked = colors.get(selectedPosition);
                // parseColor takes #RRGGBB or #AARRGGBB, so #FF0000 arrives as 0xFFFF0000; it
                // throws on any other text.
                listener.onColorPicked(Color.parseColor(picked.colorHex), picked.intensity);
            }
        }
    }

    /**
     * Runs as the reward dialog's callback and repeats the unlocked selection path, reading the
     * holder's position at that later time.
     */
    private void selectHolder(RecyclerView.ViewHolder holder) {
        selectedPosition = holder.getAdapterPosition();
        notifyDataSetChanged();
        if ((listener != null) && (selectedPosition >= 0)) {
            ColorItem picked = colors.get(selectedPosition);
            listener.onColorPicked(Color.parseColor(picked.colorHex), picked.intensity);
        }
    }

    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
    {
        super.onViewAttachedToWindow(holder);
        if ((holder instanceof SwatchViewHolder))
        {
            SwatchViewHolder swatchViewHolder = (SwatchViewHolder)holder;
            // Only locked swatches get the shimmer.
            if (swatchViewHolder.lockIcon.getVisibility() == View.VISIBLE) {
                swatchViewHolder.loadingView.setAnimation(shimmerAnimation);
            }
        }
    }

    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder)
    {
        super.onViewDetachedFromWindow(holder);
        // Detached rows drop the shared shimmer; it is set again only if the row reattaches while
        // its lock icon is showing.
        if ((holder instanceof SwatchViewHolder)) {
            ((SwatchViewHolder)holder).loadingView.clearAnimation();
        }
    }

    public final void onDetachedFromRecyclerView(RecyclerView recyclerView)
    {
        super.onDetachedFromRecyclerView(recyclerView);
        // Cancels the shared shimmer for every swatch at once and releases it along with the
        // RecyclerView.
        if (shimmerAnimation != null) {
            shimmerAnimation.cancel();
        }
        shimmerAnimation = null;
    }

    public final int getItemCount() {
        return colors.size();
    }

    public static abstract interface OnColorPickedListener
    {
        public abstract void onColorPicked(int color, int intensity);
    }

    public static final class SwatchViewHolder
            extends RecyclerView.ViewHolder
    {
        ImageView loadingView;
        ImageView lockIcon;
        ImageView swatchImage;

        public SwatchViewHolder(View view)
        {
            super(view);
            swatchImage = (ImageView)view.findViewById(R.id.z7);
            lockIcon = (ImageView)view.findViewById(R.id.bc_);
            loadingView = (ImageView)view.findViewById(R.id.ch);
        }
    }
}
