/*
 * Holds the views of one filter or group card, looked up once so that FilterAdapter3 and
 * FilterGroupAdapter2 can bind through fields instead of searching the view tree on each bind.
 */
package com.priledor.style.picscollage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantavel.colorcam.widget.ProgressButton;

final class FilterViewHolder extends RecyclerView.ViewHolder {
    ImageView cover;
    ImageView previewImage;
    ImageView downloadIcon;
    TextView label;
    TextView title;
    TextView subtitle;
    ProgressButton progressButton;
    ImageView lockIcon;
    ImageView storeIcon;

    /**
     * Any field is null if the inflated layout lacks its id, because findViewById returns null for
     * an id it cannot find.
     */
    FilterViewHolder(View cardView) {
        super(cardView);
        this.cover = (ImageView) cardView.findViewById(R.id.a1q);
        this.previewImage = (ImageView) cardView.findViewById(R.id.b4z);
        this.downloadIcon = (ImageView) cardView.findViewById(R.id.a1u);
        this.label = (TextView) cardView.findViewById(R.id.a1y);
        this.title = (TextView) cardView.findViewById(R.id.a1t);
        this.subtitle = (TextView) cardView.findViewById(R.id.a1n);
        this.progressButton = (ProgressButton) cardView.findViewById(R.id.a1z);
        this.lockIcon = (ImageView) cardView.findViewById(R.id.a26);
        this.storeIcon = (ImageView) cardView.findViewById(R.id.aww);
    }
}
