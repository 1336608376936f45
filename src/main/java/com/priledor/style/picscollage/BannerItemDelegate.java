/*
 * Binds home-list items whose type field is 7: it inflates a layout into a plain holder and, only
 * when the boolean resource R.bool.g is true, gives a text view a start margin scaled to screen
 * width. It reports a span count of 2 to its delegate base.
 */
package com.priledor.style.picscollage;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

final class BannerItemDelegate extends ItemDelegate {
    @Override
    public final boolean isForViewType(Object obj) {
        // Any object that is not a HomeItem throws ClassCastException here rather than returning
        // false.
        return ((HomeItem) obj).type == 7;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches item views itself, and inflating
        // straight into the parent would make it throw.
        return new BannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ji, parent, false));
    }

    @Override
    public final void bindViewHolder(Object item, RecyclerView.ViewHolder viewHolder, List payloads, boolean selected, boolean clicked) {
        if (AppContext.getContext().getResources().getBoolean(R.bool.g)) {
            BannerViewHolder bannerViewHolder = (BannerViewHolder) viewHolder;
            TextView textView = (TextView) bannerViewHolder.itemView.findViewById(R.id.a8i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            // Scales with screen width, e.g. 1080 px wide gives 1080 × 0.037499994 ≈ 40.49, which
            // the int cast truncates to 40.
            int margin = (int) (AppContext.getContext().getResources().getDisplayMetrics().widthPixels * 0.037499994F);
            layoutParams.setMargins(margin, 0, 0, 0);
            // The start margin is set as well as the left one, so layouts that resolve margins by
            // start/end keep the same gap.
            layoutParams.setMarginStart(margin);
            textView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public final int getSpanCount() {
        return 2;
    }

    public final class BannerViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        BannerViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
