package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Iterator;
import java.util.List;

/**
 * Position 0 is the "none" entry with view type 100; every other position is a color swatch.
 * Selection changes rebind with selectPayload, download updates with statusPayload or a Float
 * progress.
 */
public final class HairColorAdapter extends RecyclerView.Adapter {
    final List<ColorSource> colors;
    private final OnColorSelectedListener listener;
    private final DisplayOptions displayOptions;
    private Context context;
    private int selectedPosition = 0;
    // payload that only refreshes the selection background
    private Object selectPayload;
    // payload that refreshes a swatch after its download finished or failed
    Object statusPayload;
    private TranslateAnimation shimmerAnimation;

    public DownloadManager.DownloadListener downloadListener;

    private ColorMatrix colorMatrix;
    /**
     * Reuses the one shared matrix, so each call overwrites the last saturation; 0 gives
     * grayscale, 1 full color.
     */
    final ColorMatrixColorFilter saturationFilter(float paramFloat)
    {
        colorMatrix.setSaturation(paramFloat);
        return new ColorMatrixColorFilter(colorMatrix);
    }

    public HairColorAdapter(List<ColorSource> paramList, OnColorSelectedListener paramOnColorSelectedListener, Context paramContext)
    {
        DisplayOptions.DisplayOptionsBuilder builder = new DisplayOptions.DisplayOptionsBuilder();
        builder.cacheInMemory = true;
        builder.loadingImageRes = R.drawable.h5;
        builder.cacheOnDisk = true;
        displayOptions = builder.build();

        selectPayload = new Object();

        statusPayload = new Object();

        // One animation is shared by every visible lock shimmer; it is started here and repeats
        // until the adapter is detached.
        shimmerAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.4f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_SELF, 0.6f, Animation.RELATIVE_TO_PARENT, -0.6f);

        downloadListener = new DownloadManager.DownloadListener() {
            @Override
            public final void onStart(DownloadTask DocumentList) {

            }

            @Override
            public final void onProgress(DownloadTask DocumentList, float param1Float)
            {
                // Every swatch whose style name matches the task in category "edit/hair_dye" is
                // rebound with the progress value as its payload.
                Iterator<ColorSource> iterator = colors.iterator();
                while(true){
                    if(iterator.hasNext()){
                        ColorSource colorsource = iterator.next();
                        if(TextUtils.equals(DocumentList.getName(), colorsource.styleName) && TextUtils.equals(DocumentList.getCategory(), "edit/hair_dye")){
                            notifyItemChanged(colors.indexOf(colorsource), Float.valueOf(param1Float));
                        }
                    } else {
                        break;
                    }
                }
            }

            @Override
            public final void onComplete(DownloadTask DocumentList) {
                // Success and failure both send statusPayload, and the bind re-checks the file to
                // decide which it was.
                Iterator<ColorSource> iterator = colors.iterator();
                while(true){
                    if(iterator.hasNext()){
                        ColorSource colorsource = iterator.next();
                        if(TextUtils.equals(DocumentList.getName(), colorsource.styleName) && TextUtils.equals(DocumentList.getCategory(), "edit/hair_dye")) {
                            notifyItemChanged(colors.indexOf(colorsource), statusPayload);
                        }
                    } else {
                        break;
                    }
                }

            }

            @Override
            public final void onFailed(DownloadTask DocumentList) {
                Iterator<ColorSource> iterator = colors.iterator();
                while(true){
                    if(iterator.hasNext()){
                        ColorSource colorsource = iterator.next();
                        if(TextUtils.equals(DocumentList.getName(), colorsource.styleName) && TextUtils.equals(DocumentList.getCategory(), "edit/hair_dye")) {
                            notifyItemChanged(colors.indexOf(colorsource), statusPayload);
                        }
                    } else {
                        break;
                    }
                }

            }

            @Override
            public final void onPause(DownloadTask DocumentList) {

            }

            @Override
            public final void onCancel(DownloadTask DocumentList) {

            }
        };
        this.colorMatrix = new ColorMatrix();
        this.colors = paramList;
        this.listener = paramOnColorSelectedListener;
        this.context = paramContext;
        this.shimmerAnimation.setDuration(1500L);
        this.shimmerAnimation.setFillAfter(false);
        this.shimmerAnimation.setRepeatMode(Animation.RESTART);
        this.shimmerAnimation.setRepeatCount(Animation.INFINITE);
        this.shimmerAnimation.setInterpolator(new LinearInterpolator());
        this.shimmerAnimation.start();
    }

    /**
     * Registers the shared listener under the same request that onLoadingStarted downloads, one
     * per color.
     */
    public final void registerDownloadListeners()
    {
        for (ColorSource colorSource : colors) {
            DownloadManager.getInstance().addListener(buildRequest(colorSource), downloadListener);
        }
    }

    static ResourceFile buildRequest(ColorSource colorSource)
    {
        // The category here must match the "edit/hair_dye" filter in the listener callbacks, or no
        // swatch updates.
        return new ResourceFile(colorSource.styleName, "edit/hair_dye", "edit/hair_dye", ".webp", false, "hairColor");
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
    {
        // 100 is the type getItemViewType gives position 0. On a 1080 px wide screen the none cell
        // is 129 px wide, full height, with a 10 px left margin.
        if (paramInt == 100) {
            View localView2 = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.qi, paramViewGroup, false);
            double d = paramViewGroup.getContext().getResources().getDisplayMetrics().widthPixels;
            Double.isNaN(d);
            int swatchWidth = (int)(d * 0.12);
            LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(swatchWidth, -1);
            localLayoutParams.leftMargin = 10;
            localView2.setLayoutParams(localLayoutParams);
            return new NoneViewHolder(localView2);
        } else {
            View localView1 = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.rc, paramViewGroup, false);
            double d = paramViewGroup.getContext().getResources().getDisplayMetrics().widthPixels;
            Double.isNaN(d);
            // Color swatches are square at 18% of screen width, e.g. 194 px on a 1080 px screen.
            int swatchWidth = (int)(d * 0.18);
            localView1.setLayoutParams(new RecyclerView.LayoutParams(swatchWidth, swatchWidth));
            return new ColorViewHolder(localView1);
        }
    }

    /**
     * RecyclerView calls the payload overload below, so all binding lives there.
     */
    public final void onBindViewHolder(RecyclerView.ViewHolder paramViewHolder, int paramInt) {}

    public final void onBindViewHolder(RecyclerView.ViewHolder paramViewHolder, int paramInt, List paramList)
    {
        // The cast relies on position 0 always having view type 100.
        if (paramInt == 0)
        {
            NoneViewHolder localNoneViewHolder = (NoneViewHolder)paramViewHolder;
            // Passes colors.get(0) to the listener, so the list must hold the none entry at index
            // 0.
            localNoneViewHolder.noneImage.setOnClickListener(view -> onItemClick(paramInt, view));
            if (selectedPosition == 0) {
                localNoneViewHolder.noneImage.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.a9n));
            } else {
                localNoneViewHolder.noneImage.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.a9m));
            }
            return;
        }
        ColorSource localColorSource = (ColorSource)colors.get(paramInt);
        ColorViewHolder localColorViewHolder = (ColorViewHolder)paramViewHolder;
        ImageView localImageView = localColorViewHolder.swatchImage;
        // The lock shows only while the source is marked locked and the reward dialog still
        // reports its event locked.
        if ((localColorSource.locked) && (RewardVideoAlertDialog.isLocked(localColorSource.getEventName()))) {
            localColorViewHolder.lockIcon.setVisibility(0);
        } else {
            localColorViewHolder.lockIcon.setVisibility(8);
            localColorViewHolder.loadingView.clearAnimation();
        }

        // No payload means a full bind: background, preview image, and click handling set from the
        // load callbacks.
        if (paramList.isEmpty())
        {
            boolean bool;
            if (selectedPosition == paramInt) {
                bool = true;
            } else {
                bool = false;
            }
            setSelectedBackground(bool, localImageView);

            ImageLoader2.getInstance().displayImage(localColorSource.previewPath, new ImageViewAware(localImageView), displayOptions, new ImageLoadListener2()
            {
                public final void onLoadingFailed(String paramAnonymousString, View paramAnonymousView) {}

                public final void onLoadingComplete(String paramAnonymousString, View paramAnonymousView, Bitmap paramAnonymousBitmap)
                {
                    if (localColorSource.isAvailable())
                    {
                        localImageView.setClickable(true);
                        localImageView.setOnClickListener(view1 -> selectColorFromImage(localColorViewHolder, localColorSource, view1));
                        return;
                    }
                    localImageView.setClickable(false);
                }

                public final void onLoadingStarted(View paramAnonymousView)
                {
                    // Clicks stay off until loading completes and the style file is confirmed
                    // present.
                    localImageView.setClickable(false);
                    if (localColorSource.isAvailable())
                    {
                        localImageView.setColorFilter(null);
                        return;
                    }
                    // Not downloaded yet: start the download and grey the preview until a status
                    // payload arrives.
                    DownloadManager.getInstance().download(HairColorAdapter.buildRequest(localColorSource));
                    localImageView.setColorFilter(saturationFilter(0.0F));
                }

                public final void onLoadingCancelled(View paramAnonymousView) {}

                private void selectColorFromImage(HairColorAdapter.ColorViewHolder colorViewHolder, ColorSource colorSource, View view) {
                    selectColor(colorViewHolder, colorSource);
                }
            });
        } else {
            // Selection changes only touch the background, so the preview is not reloaded.
            if (paramList.contains(selectPayload))
            {
                boolean bool;
                if (selectedPosition == paramInt) {
                    bool = true;
                } else {
                    bool = false;
                }
                setSelectedBackground(bool, localImageView);
                return;
            }

            if (paramList.contains(statusPayload)) {
                if (localColorSource.isAvailable())
                {
                    localImageView.setClickable(true);
                    localImageView.setColorFilter(null);
                    localImageView.setOnClickListener(view -> onHolderClick(paramViewHolder, localColorSource, view));
                } else {
                    localImageView.setClickable(false);
                    localImageView.setColorFilter(saturationFilter(0.0F));
                }
            } else {
                // Any other payload is taken as a Float progress; only the first is read. A
                // progress of 50 gives saturation 0.5, 100 gives full color.
                float f = ((Float)paramList.get(0)).floatValue();
                Logger.debug("HairColorSelectAdapter progress: ".concat(String.valueOf(f)));
                colorMatrix.setSaturation(f / 100.0F);
                localImageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            }
        }
    }

    private void onItemClick(int paramInt, View paramView)
    {
        // Selecting none always moves the highlight to position 0.
        setSelectedPosition(0);
        listener.onColorSelected((ColorSource)colors.get(paramInt));
    }

    private void onHolderClick(RecyclerView.ViewHolder paramViewHolder, ColorSource paramColorSource, View paramView)
    {
        selectColor((ColorViewHolder)paramViewHolder, paramColorSource);
    }

    /**
     * A locked style opens the reward dialog and is selected only from its callback. Otherwise it
     * is selected at once, at the holder's current adapter position.
     */
    private void selectColor(ColorViewHolder holder, ColorSource colorSource) {
        if (((boolean)colorSource.locked && (boolean)RewardVideoAlertDialog.isLocked(colorSource.getEventName()))) {
            RewardVideoAlertDialog.show(context, ()-> selectAfterDownload(holder,  colorSource), colorSource.getEventName(), "hairdye", "edit");
        } else {
            setSelectedPosition(holder.getAdapterPosition());
            listener.onColorSelected(colorSource);
        }
    }

    private void selectAfterDownload(ColorViewHolder holder, ColorSource colorSource) {
        setSelectedPosition(holder.getAdapterPosition());
        listener.onColorSelected(colorSource);
    }

    public final void onViewAttachedToWindow(RecyclerView.ViewHolder paramViewHolder)
    {
        super.onViewAttachedToWindow(paramViewHolder);
        if ((paramViewHolder instanceof ColorViewHolder))
        {
            paramViewHolder = (ColorViewHolder)paramViewHolder;
            // 0 is View.VISIBLE: only locked swatches get the shimmer.
            if (((ColorViewHolder)paramViewHolder).lockIcon.getVisibility() == 0) {
                ((ColorViewHolder)paramViewHolder).loadingView.setAnimation(shimmerAnimation);
            }
        }
    }

    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder paramViewHolder)
    {
        super.onViewDetachedFromWindow(paramViewHolder);
        if ((paramViewHolder instanceof ColorViewHolder)) {
            ((ColorViewHolder)paramViewHolder).loadingView.clearAnimation();
        }
    }

    public final void onDetachedFromRecyclerView(RecyclerView paramRecyclerView)
    {
        super.onDetachedFromRecyclerView(paramRecyclerView);
        // Nothing recreates the shared animation, so locked swatches get no shimmer after this.
        shimmerAnimation.cancel();
        shimmerAnimation = null;
    }

    public final int getItemViewType(int position)
    {
        if (position == 0) {
            return 100;
        }
        // Every non-zero position uses the base type, which must differ from 100.
        int i = super.getItemViewType(position);
        return i;
    }

    private static void setSelectedBackground(boolean paramBoolean, ImageView paramImageView)
    {
        if (paramBoolean) {
            paramImageView.setBackgroundResource(R.drawable.lg);
        } else {
            // 0 is fully transparent, clearing the highlight.
            paramImageView.setBackgroundColor(0);
        }
    }

    public final int getItemCount()
    {
        return colors.size();
    }

    private void setSelectedPosition(int p_selectedPosition) {

        // The old position is notified before reassigning so it loses its highlight; selecting the
        // same position just rebinds it twice.
        notifyItemChanged(this.selectedPosition, selectPayload);
        this.selectedPosition = p_selectedPosition;
        notifyItemChanged(this.selectedPosition, selectPayload);
    }

    static final class ColorViewHolder
            extends RecyclerView.ViewHolder
    {
        ImageView loadingView;
        ImageView lockIcon;
        ImageView swatchImage;

        ColorViewHolder(View paramView)
        {
            super(paramView);
            swatchImage = ((ImageView)paramView.findViewById(R.id.z7));
            lockIcon = ((ImageView)paramView.findViewById(R.id.bc_));
            loadingView = ((ImageView)paramView.findViewById(R.id.ch));
        }
    }

    static final class NoneViewHolder
            extends RecyclerView.ViewHolder
    {
        ImageView noneImage;

        NoneViewHolder(View paramView)
        {
            super(paramView);
            noneImage = ((ImageView)paramView.findViewById(R.id.alp));
        }
    }

    public static abstract interface OnColorSelectedListener
    {
        public abstract void onColorSelected(ColorSource paramColorSource);
    }
}
