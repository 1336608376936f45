/*
 * Supplies the home-list cells for rows of type 10, one grid span each, showing the row's template
 * image and title and passing image taps to the selection listener. It inflates the same layout
 * and looks up the same view ids as BannerAdapter, but has no subtitle or loop-mode sizing.
 */
package com.priledor.style.picscollage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public final class TemplateDelegate extends ItemDelegate {
    private ImageOptions2 displayOptions;
    private TemplateSelectionListener listener;

    @Override
    public final void bindViewHolder(Object item, RecyclerView.ViewHolder holder, List s, boolean isLoop, boolean testMode) {
        final HomeItem homeItem = (HomeItem) item;
        TemplateViewHolder delegateViewHolder = (TemplateViewHolder) holder;
        TextView titleView = delegateViewHolder.title;
        ImageView imageView = delegateViewHolder.image;

        // The template is read straight from the row, so a type-10 row needs its template set, as
        // the HomeItem(TemplateItem) constructor does.
        final TemplateItem templateItem = homeItem.template;
        ImageLoader3.with(imageView)
                .load(templateItem.getImageUrl())
                .into(imageView);

        // The handler captures this row's template, so a recycled holder gets a new handler on
        // each bind.
        imageView.setOnClickListener((view) -> {
            onItemClick(templateItem, view);
        });
        titleView.setText(templateItem.getTitle());
    }

    @Override
    public final boolean isForViewType(Object item) {
        HomeItem homeItem = (HomeItem) item;
        return homeItem.type == 10;
    }

    TemplateDelegate(TemplateSelectionListener listener) {
        super();
        // Display options with memory and disk caching, a placeholder drawable, exact scaling and
        // a custom displayer, kept in displayOptions.
        ImageOptions2.BitmapLoadOptionsBuilder buildNoStubImage
                = new ImageOptions2.BitmapLoadOptionsBuilder();
        buildNoStubImage.cacheInMemory = true;
        buildNoStubImage.placeholderResId = R.drawable.lu;
        buildNoStubImage.scaleType = ImageScaleType.EXACTLY;
        buildNoStubImage.displayer = new ImageDisplayer();
        buildNoStubImage.cacheOnDisk = true;
        this.displayOptions = buildNoStubImage.build();
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View root = View.inflate(parent.getContext(), R.layout.jh, null);
        return new TemplateDelegate.TemplateViewHolder(root);
    }

    private void onItemClick(TemplateItem templateItem, View view) {
        // With a null listener, taps do nothing.
        if (listener != null) listener.onSelected(templateItem);
    }

    @Override
    public final int getSpanCount() {
        // One of the home grid's two spans, so two template cells share a row.
        return 1;
    }

    final class TemplateViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        TemplateViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.a8f);
            this.title = (TextView) itemView.findViewById(R.id.a8g);
        }
    }
}
