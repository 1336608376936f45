/*
 * Lists hair-dye styles as swatches, with position 0 reserved for a none entry, and reports the
 * chosen ColorSource to a listener. A swatch whose file is not yet on disk starts a download when
 * its preview begins loading and shows greyscale. It regains colour as progress payloads arrive
 * and becomes clickable once the file exists. Rebinds use three payloads, all routed by
 * onBindViewHolder: selectPayload for highlight changes, statusPayload for finished or failed
 * downloads, and a Float for progress. Locked swatches go through the reward dialog before
 * selection and share one shimmer animation.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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

public final class HairColorAdapter extends RecyclerView.Adapter {
    /**
     * Row i shows entry i; row 0's entry is what a click on the none item passes to the listener.
     */
    final List<ColorSource> colors;
    private final OnColorSelectedListener listener;
    private final DisplayOptions displayOptions;
    private Context context;
    /**
     * Starts on the none item at position 0.
     */
    private int selectedPosition = 0;
    // payload that only refreshes the selection background
    private Object selectPayload;
    // payload that refreshes a swatch after its download finished or failed
    Object statusPayload;
    private TranslateAnimation shimmerAnimation;

    /**
     * Matches each task to rows by style name and the edit/hair_dye category, and triggers a
     * partial rebind of those rows; start, pause and cancel events change nothing.
     */
    public DownloadManager.DownloadListener downloadListener;

    private ColorMatrix colorMatrix;
    /**
     * Mutates the shared colorMatrix and wraps it in a filter: 0 gives greyscale and 1 the
     * original colours.
     */
    final ColorMatrixColorFilter saturationFilter(float saturation)
    {
        colorMatrix.setSaturation(saturation);
        return new ColorMatrixColorFilter(colorMatrix);
    }

    public HairColorAdapter(List<ColorSource> colorList, OnColorSelectedListener listener, Context context)
    {
        DisplayOptions.DisplayOptionsBuilder builder = new DisplayOptions.DisplayOptionsBuilder();
        builder.cacheInMemory = true;
        builder.loadingImageRes = R.drawable.h5;
        builder.cacheOnDisk = true;
        displayOptions = builder.build();

        selectPayload = new Object();

        statusPayload = new Object();

        // Same diagonal sweep as the lipstick swatches, one instance shared by every locked row.
        shimmerAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.4f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_SELF, 0.6f, Animation.RELATIVE_TO_PARENT, -0.6f);

        downloadListener = new DownloadManager.DownloadListener() {
            @Override
            public final void onStart(DownloadTask task) {

            }

            @Override
            public final void onProgress(DownloadTask task, float progress)
            {
                Iterator<ColorSource> iterator = colors.iterator();
                while(true){
                    if(iterator.hasNext()){
                        ColorSource colorSource = iterator.next();
                        if(TextUtils.equals(task.getName(), colorSource.styleName) && TextUtils.equals(task.getCategory(), "edit/hair_dye")){
                            // indexOf gives the matching source's row; a progress of 45 rebinds it
                            // with Float 45.0, which the bind turns into saturation 0.45.
                            notifyItemChanged(colors.indexOf(colorSource), Float.valueOf(progress));
                        }
                    } else {
                        break;
                    }
                }
            }

            @Override
            public final void onComplete(DownloadTask task) {
                Iterator<ColorSource> iterator = colors.iterator();
                while(true){
                    if(iterator.hasNext()){
                        ColorSource colorSource = iterator.next();
                        if(TextUtils.equals(task.getName(), colorSource.styleName) && TextUtils.equals(task.getCategory(), "edit/hair_dye")) {
                            // Success and failure both send statusPayload; the bind then checks
                            // the file on disk to decide which state to show.
                            notifyItemChanged(colors.indexOf(colorSource), statusPayload);
                        }
                    } else {
                        break;
                    }
                }

            }

            @Override
            public final void onFailed(DownloadTask task) {
                Iterator<ColorSource> iterator = colors.iterator();
                while(true){
                    if(iterator.hasNext()){
                        ColorSource colorSource = iterator.next();
                        if(TextUtils.equals(task.getName(), colorSource.styleName) && TextUtils.equals(task.getCategory(), "edit/hair_dye")) {
                            notifyItemChanged(colors.indexOf(colorSource), statusPayload);
                        }
                    } else {
                        break;
                    }
                }

            }

            @Override
            public final void onPause(DownloadTask task) {

            }

            @Override
            public final void onCancel(DownloadTask task) {

            }
        };
        this.colorMatrix = new ColorMatrix();
        this.colors = colorList;
        this.listener = listener;
        this.context = context;
        this.shimmerAnimation.setDuration(1500L);
        this.shimmerAnimation.setFillAfter(false);
        this.shimmerAnimation.setRepeatMode(Animation.RESTART);
        this.shimmerAnimation.setRepeatCount(Animation.INFINITE);
        this.shimmerAnimation.setInterpolator(new LinearInterpolator());
        this.shimmerAnimation.start();
    }

    public final void registerDownloadListeners()
    {
        // Registers the one shared listener for every entry in the list, row 0 included, keyed by
        // the request that buildRequest builds.
        for (ColorSource colorSource : colors) {
            DownloadManager.getInstance().addListener(buildRequest(colorSource), downloadListener);
        }
    }

    /**
     * Builds the request from the style name alone plus fixed edit/hair_dye settings; listener
     * registration and download starts both go through it.
     */
    static ResourceFile buildRequest(ColorSource colorSource)
    {
        return new ResourceFile(colorSource.styleName, "edit/hair_dye", "edit/hair_dye", ".webp", false, "hairColor");
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Type 100 is the none item: 12% of the screen wide, full height, with a 10 px left
        // margin, which is 129 px wide on a 1080-pixel screen.
        if (viewType == 100) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qi, parent, false);
            double screenWidth = parent.getContext().getResources().getDisplayMetrics().widthPixels;
            int swatchWidth = (int)(screenWidth * 0.12);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(swatchWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.leftMargin = 10;
            itemView.setLayoutParams(layoutParams);
            return new NoneViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc, parent, false);
            double screenWidth = parent.getContext().getResources().getDisplayMetrics().widthPixels;
            // Colour swatches are square at 18% of the screen width, which is 194 px on a
            // 1080-pixel display.
            int swatchWidth = (int)(screenWidth * 0.18);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(swatchWidth, swatchWidth));
            return new ColorViewHolder(itemView);
        }
    }

    /**
     * RecyclerView calls the payload overload below, which does all the binding, so this one stays
     * empty.
     */
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads)
    {
        // Row 0 is always the none item and is rebound in full whatever the payload, switching
        // between its two backgrounds.
        if (position == 0)
        {
            NoneViewHolder noneViewHolder = (NoneViewHolder)holder;
            noneViewHolder.noneImage.setOnClickListener(view -> onItemClick(position, view));
            if (selectedPosition == 0) {
                noneViewHolder.noneImage.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.a9n));
            } else {
                noneViewHolder.noneImage.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.a9m));
            }
            return;
        }
        ColorSource colorSource = colors.get(position);
        ColorViewHolder colorViewHolder = (ColorViewHolder)holder;
        ImageView swatchImage = colorViewHolder.swatchImage;
        // Lock state is refreshed on every bind, payload or not, so an unlock shows up the next
        // time the row is rebound.
        if ((colorSource.locked) && (RewardVideoAlertDialog.isLocked(colorSource.getEventName()))) {
            colorViewHolder.lockIcon.setVisibility(View.VISIBLE);
        } else {
            colorViewHolder.lockIcon.setVisibility(View.GONE);
            colorViewHolder.loadingView.clearAnimation();
        }

        // An empty payload list means a full bind: the highlight plus a fresh preview load whose
        // callbacks decide clickability.
        if (payloads.isEmpty())
        {
            boolean selected;
            if (selectedPosition == position) {
                selected = true;
            } else {
                selected = false;
            }
            setSelectedBackground(selected, swatchImage);

            ImageLoader2.getInstance().displayImage(colorSource.previewPath, new ImageViewAware(swatchImage), displayOptions, new ImageLoadListener2()
            {
                public final void onLoadingFailed(String imageUri, View view) {}

                public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    // Only a source whose file is on disk gets a click listener; otherwise the row
                    // stays unclickable until a statusPayload rebind finds the file.
                    if (colorSource.isAvailable())
                    {
                        swatchImage.setClickable(true);
                        swatchImage.setOnClickListener(clickedView -> selectColorFromImage(colorViewHolder, colorSource, clickedView));
                        return;
                    }
                    swatchImage.setClickable(false);
                }

                public final void onLoadingStarted(View view)
                {
                    // Clicks are blocked while the preview loads; a missing source starts its
                    // download here and shows greyscale until progress arrives.
                    swatchImage.setClickable(false);
                    if (colorSource.isAvailable())
                    {
                        swatchImage.setColorFilter(null);
                        return;
                    }
                    DownloadManager.getInstance().download(HairColorAdapter.buildRequest(colorSource));
                    swatchImage.setColorFilter(saturationFilter(0.0F));
                }

                public final void onLoadingCancelled(View view) {}

                private void selectColorFromImage(HairColorAdapter.ColorViewHolder colorViewHolder, ColorSource colorSource, View view) {
                    selectColor(colorViewHolder, colorSource);
                }
            });
        } else {
            // selectPayload is checked first, so when RecyclerView merges payloads, a highlight
            // change is handled and the other payloads in the list are ignored.
            if (payloads.contains(selectPayload))
            {
                boolean selected;
                if (selectedPosition == position) {
                    selected = true;
                } else {
                    selected = false;
                }
                setSelectedBackground(selected, swatchImage);
                return;
            }

            // After a finished or failed download, a file on disk re-enables the row in colour;
            // otherwise the row stays grey and unclickable.
            if (payloads.contains(statusPayload)) {
                if (colorSource.isAvailable())
                {
                    swatchImage.setClickable(true);
                    swatchImage.setColorFilter(null);
                    swatchImage.setOnClickListener(view -> onHolderClick(holder, colorSource, view));
                } else {
                    swatchImage.setClickable(false);
                    swatchImage.setColorFilter(saturationFilter(0.0F));
                }
            } else {
                // Any other payload is taken as the Float from onProgress, so progress 100
                // restores full colour and 0 stays grey.
                float progress = ((Float)payloads.get(0)).floatValue();
                Logger.debug("HairColorSelectAdapter progress: ".concat(String.valueOf(progress)));
                colorMatrix.setSaturation(progress / 100.0F);
                swatchImage.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            }
        }
    }

    private void onItemClick(int position, View view)
    {
        // The none item always becomes the selection and passes the list's first source to the
        // listener.
        setSelectedPosition(0);
        listener.onColorSelected(colors.get(position));
    }

    private void onHolderClick(RecyclerView.ViewHolder holder, ColorSource colorSource, View view)
    {
        selectColor((ColorViewHolder)holder, colorSource);
    }

    private void selectColor(ColorViewHolder holder, ColorSource colorSource) {
        // Locked styles are selected only in the reward dialog's callback, which reads the
        // holder's position at that later time.
        if ((colorSource.locked && RewardVideoAlertDialog.isLocked(colorSource.getEventName()))) {
            RewardVideoAlertDialog.show(context, ()-> selectAfterDownload(holder,  colorSource), colorSource.getEventName(), "hairdye", "edit");
        } else {
            setSelectedPosition(holder.getAdapterPosition());
            listener.onColorSelected(colorSource);
        }
    }

    /**
     * Callback of the reward dialog; it makes the same selection as the unlocked branch of
     * selectColor.
     */
    private void selectAfterDownload(ColorViewHolder holder, ColorSource colorSource) {
        setSelectedPosition(holder.getAdapterPosition());
        listener.onColorSelected(colorSource);
    }

    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
    {
        super.onViewAttachedToWindow(holder);
        if ((holder instanceof ColorViewHolder))
        {
            ColorViewHolder colorViewHolder = (ColorViewHolder)holder;
            // Only locked swatches get the shimmer.
            if (colorViewHolder.lockIcon.getVisibility() == View.VISIBLE) {
                colorViewHolder.loadingView.setAnimation(shimmerAnimation);
            }
        }
    }

    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder)
    {
        super.onViewDetachedFromWindow(holder);
        // Detached rows drop the shared shimmer; it returns only if the row reattaches with its
        // lock icon showing.
        if ((holder instanceof ColorViewHolder)) {
            ((ColorViewHolder)holder).loadingView.clearAnimation();
        }
    }

    public final void onDetachedFromRecyclerView(RecyclerView recyclerView)
    {
        super.onDetachedFromRecyclerView(recyclerView);
        // Cancels the shared shimmer for all rows and releases it.
        shimmerAnimation.cancel();
        shimmerAnimation = null;
    }

    public final int getItemViewType(int position)
    {
        // Other rows get the default type 0, so they never clash with 100.
        if (position == 0) {
            return 100;
        }
        return super.getItemViewType(position);
    }

    private static void setSelectedBackground(boolean selected, ImageView imageView)
    {
        if (selected) {
            imageView.setBackgroundResource(R.drawable.lg);
        } else {
            // Fully transparent, clearing the highlight.
            imageView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public final int getItemCount()
    {
        return colors.size();
    }

    private void setSelectedPosition(int position) {

        // The old and new rows are each notified with selectPayload, so only their backgrounds
        // rebind; moving from 2 to 5 refreshes exactly rows 2 and 5, and row 0 rebinds in full
        // when involved.
        notifyItemChanged(this.selectedPosition, selectPayload);
        this.selectedPosition = position;
        notifyItemChanged(this.selectedPosition, selectPayload);
    }

    static final class ColorViewHolder
            extends RecyclerView.ViewHolder
    {
        ImageView loadingView;
        ImageView lockIcon;
        ImageView swatchImage;

        ColorViewHolder(View view)
        {
            super(view);
            swatchImage = (ImageView)view.findViewById(R.id.z7);
            lockIcon = (ImageView)view.findViewById(R.id.bc_);
            loadingView = (ImageView)view.findViewById(R.id.ch);
        }
    }

    static final class NoneViewHolder
            extends RecyclerView.ViewHolder
    {
        ImageView noneImage;

        NoneViewHolder(View view)
        {
            super(view);
            noneImage = (ImageView)view.findViewById(R.id.alp);
        }
    }

    public static abstract interface OnColorSelectedListener
    {
        public abstract void onColorSelected(ColorSource colorSource);
    }
}
