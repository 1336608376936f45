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
     * Starts at 0, so the first swatch is highlighted before any click.
     */
    public int selectedPosition = 0;
    public int defaultPosition = -1;
    private TranslateAnimation shimmerAnimation;

    public ColorSwatchAdapter(List<ColorItem> paramList, OnColorPickedListener paramOnColorPickedListener, Context paramContext)
    {
        this.shimmerAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.4f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_SELF, 0.6f, Animation.RELATIVE_TO_PARENT, -0.6f);

        DisplayOptions.DisplayOptionsBuilder builder = new DisplayOptions.DisplayOptionsBuilder();
        builder.cacheInMemory = true;
        builder.loadingImage = BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.drawable.co);
        builder.scaleType = ImageScaleType.SAMPLED;
        builder.cacheOnDisk = true;
        this.displayOptions = builder.build();
        this.colors = paramList;
        this.listener = paramOnColorPickedListener;
        this.context = paramContext;
        this.shimmerAnimation.setDuration(1500L);
        this.shimmerAnimation.setFillAfter(false);
        this.shimmerAnimation.setRepeatMode(Animation.RESTART);
        this.shimmerAnimation.setRepeatCount(Animation.INFINITE);
        this.shimmerAnimation.setInterpolator(new LinearInterpolator());
        this.shimmerAnimation.start();
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
    {
        View localView = View.inflate(paramViewGroup.getContext(), R.layout.rc, null);
        int w = paramViewGroup.getContext().getResources().getDisplayMetrics().widthPixels;
        // Swatch side is screen width / 5.5, e.g. 196 px square on a 1080 px screen.
        paramInt = (int)(w / 5.5F);
        localView.setLayoutParams(new RecyclerView.LayoutParams(paramInt, paramInt));
        return new SwatchViewHolder(localView);
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder paramViewHolder, int paramInt) {
        SwatchViewHolder swatchViewHolder = (SwatchViewHolder)paramViewHolder;
        ColorItem localColorItem = (ColorItem)colors.get(paramInt);

        // Lipstick items load from edit/lipstick/, every other type from edit/hair_dye/. type must
        // be non-null or equals throws.
        ImageLoader2.getInstance().displayImage((((localColorItem.type.equals(ColorItem.ColorType.LipSTicker)) ? AppStorage.getRootPath() + "edit/lipstick/" + localColorItem.colorName : AppStorage.getRootPath() + "edit/hair_dye/" + localColorItem.colorName) + ".webp"), swatchViewHolder.swatchImage, displayOptions);

        if (selectedPosition == paramInt) {
            swatchViewHolder.swatchImage.setBackgroundResource(R.drawable.lg);
        } else {
            swatchViewHolder.swatchImage.setBackgroundColor(0);
        }

        // Locked only while the item is premium and the reward dialog still reports its event
        // locked; unlocked items stop the shimmer.
        if ((localColorItem.premium) && (RewardVideoAlertDialog.isLocked(localColorItem.getEventName()))) {
            swatchViewHolder.lockIcon.setVisibility(View.VISIBLE);
        } else {
            swatchViewHolder.lockIcon.setVisibility(View.GONE);
            swatchViewHolder.loadingView.clearAnimation();
        }

        // Rebound on every bind, so the click always uses the item bound at this position.
        swatchViewHolder.swatchImage.setOnClickListener(view -> onSwatchClick(localColorItem, paramViewHolder, view));
    }

    private void onSwatchClick(ColorItem colorItem, RecyclerView.ViewHolder paramViewHolder, View swatchImage) {
        if ((colorItem.premium) && (RewardVideoAlertDialog.isLocked(colorItem.getEventName()))) {
            // The dialog gets "hairdye" as its source tag for hair dye and null for lipstick.
            String str = null;
            if (ColorItem.ColorType.HairDye.equals(colorItem.type)) {
                str = "hairdye";
            }

            RewardVideoAlertDialog.show(context, () -> selectHolder(paramViewHolder), colorItem.getEventName(), str, "edit");
        } else {
            // notifyDataSetChanged rebinds every swatch so the old highlight clears. A holder no
            // longer in the adapter gives a negative position: nothing is highlighted and the
            // listener is skipped.
            selectedPosition = paramViewHolder.getAdapterPosition();
            notifyDataSetChanged();
            if ((listener != null) && (selectedPosition >= 0)) {
                ColorItem localColorItem1 = (ColorItem)colors.get(selectedPosition);
                // colorHex must be a format Color.parseColor accepts, or it throws
                // IllegalArgumentException.
                listener.onColorPicked(Color.parseColor(localColorItem1.colorHex), localColorItem1.intensity);
            }
        }
    }

    private void selectHolder(RecyclerView.ViewHolder paramViewHolder) {
        // Runs from the reward dialog callback once the item is unlocked, using the holder's
        // position at that time.
        selectedPosition = paramViewHolder.getAdapterPosition();
        notifyDataSetChanged();
        if ((listener != null) && (selectedPosition >= 0)) {
            ColorItem localColorItem1 = (ColorItem)colors.get(selectedPosition);
            listener.onColorPicked(Color.parseColor(localColorItem1.colorHex), localColorItem1.intensity);
        }
    }

    public final void onViewAttachedToWindow(RecyclerView.ViewHolder paramViewHolder)
    {
        super.onViewAttachedToWindow(paramViewHolder);
        if ((paramViewHolder instanceof SwatchViewHolder))
        {
            paramViewHolder = (SwatchViewHolder)paramViewHolder;
            // 0 is View.VISIBLE: only locked swatches get the shimmer.
            if (((SwatchViewHolder)paramViewHolder).lockIcon.getVisibility() == 0) {
                ((SwatchViewHolder)paramViewHolder).loadingView.setAnimation(shimmerAnimation);
            }
        }
    }

    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder paramViewHolder)
    {
        super.onViewDetachedFromWindow(paramViewHolder);
        if ((paramViewHolder instanceof SwatchViewHolder)) {
            ((SwatchViewHolder)paramViewHolder).loadingView.clearAnimation();
        }
    }

    public final void onDetachedFromRecyclerView(RecyclerView paramRecyclerView)
    {
        super.onDetachedFromRecyclerView(paramRecyclerView);
        if (shimmerAnimation != null) {
            shimmerAnimation.cancel();
        }
        // Nothing recreates the shared animation, so locked swatches get no shimmer after this.
        shimmerAnimation = null;
    }

    public final int getItemCount() {
        return colors.size();
    }

    public static abstract interface OnColorPickedListener
    {
        public abstract void onColorPicked(int paramInt1, int paramInt2);
    }

    public static final class SwatchViewHolder
            extends RecyclerView.ViewHolder
    {
        ImageView loadingView;
        ImageView lockIcon;
        ImageView swatchImage;

        public SwatchViewHolder(View paramView)
        {
            super(paramView);
            swatchImage = ((ImageView)paramView.findViewById(R.id.z7));
            lockIcon = ((ImageView)paramView.findViewById(R.id.bc_));
            loadingView = ((ImageView)paramView.findViewById(R.id.ch));
        }
    }
}
