/*
 * Feeds template items into a horizontal banner list, loading each item's image and title and
 * passing image taps to a selection listener. A boolean resource read at construction turns on
 * loop mode. In loop mode the adapter reports Integer.MAX_VALUE rows and folds each position back
 * into the list by modulo, so the banner keeps scrolling past its last item. In that mode the
 * holder also resizes the image and binding sets a subtitle chosen by item type.
 */
package com.priledor.style.picscollage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

final class BannerAdapter extends RecyclerView.Adapter {
    private List<TemplateItem> items;

    private TemplateSelectionListener listener;
    /**
     * Read once from R.bool.g. Holders look up the subtitle view only when this is true, and
     * binding writes the subtitle only when it is true.
     */
    boolean isLoop;
    /**
     * Width of the parent list when the adapter was built; holders use it to size images in loop
     * mode.
     */
    int itemWidth;

    BannerAdapter(List<TemplateItem> items, TemplateSelectionListener listener, int parentWidth) {
        this.listener = listener;
        this.itemWidth = parentWidth;
        this.isLoop = AppContext.get().getResources()
                .getBoolean(R.bool.g);
        this.items = items;
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = View.inflate(parent.getContext(), R.layout.jh, null);
        return new BannerViewHolder(root);
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With 3 items, position 10004 maps to index 2. The list must not be empty here, since a
        // zero size makes the modulo throw ArithmeticException.
        int index = position % items.size();
        BannerViewHolder viewHolder = (BannerViewHolder) holder;
        TextView titleView = viewHolder.title;
        ImageView imageView = viewHolder.image;

        TemplateItem item = items.get(index);
        ImageLoader3
                .with(imageView.getContext())
                .load(item.getImageUrl())
                .into(imageView);
        titleView.setText(item.getTitle());
        imageView.setOnClickListener((view) -> {
            onItemClick(item, view);
        });
        // subtitle is only found in loop mode, so this check keeps binding away from a view that
        // was never looked up.
        if (isLoop) {
            TextView subtitleView = viewHolder.subtitle;
            String sub;
            switch (item.type) {
                case 0:
                case 1:
                case 5:
                case 8:
                    sub = AppContext.get().getString(R.string.a45);
                    break;
                case 12:
                    sub = AppContext.get().getString(R.string.a4s);
                    break;
                case 2:
                case 3:
                case 4:
                case 6:
                case 7:
                default:
                    sub = AppContext.get().getString(R.string.a44);
                    break;

            }
            subtitleView.setText(sub);
        }
    }

    private void onItemClick(TemplateItem item, View view) {
        if (listener != null) listener.onSelected(item);
    }

    public final int getItemCount() {
        return isLoop ? Integer.MAX_VALUE : this.items.size();
    }

    final class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView subtitle;
        TextView title;

        BannerViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.a8f);
            this.title = (TextView) itemView.findViewById(R.id.a8g);
            if (isLoop) {
                this.subtitle = (TextView) itemView.findViewById(R.id.no);
                // The image is 92.5% of itemWidth, and its height is 0.5873684 of that width: a
                // 1080 px parent gives 999 by 586.
                int newWidth = (int) (itemWidth * 0.925F);
                image.getLayoutParams().width = newWidth;
                image.getLayoutParams().height = (int) (newWidth * 0.5873684F);
            }
        }
    }
}
