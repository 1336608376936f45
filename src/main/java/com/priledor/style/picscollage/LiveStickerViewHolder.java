/*
 * Holds the views of one live sticker store row, looked up once when the holder is made so
 * LiveStickerDelegate can bind them without searching again. A field whose id is missing from the
 * inflated layout is left null.
 */
package com.priledor.style.picscollage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lantavel.colorcam.widget.ProgressButton;

final class LiveStickerViewHolder extends RecyclerView.ViewHolder {

  ImageView preview;
  ImageView ownedBadge;
  ProgressButton actionButton;
  ImageView loadingIcon;

  ImageView rewardBadge;

  public LiveStickerViewHolder(View itemView) {
    super(itemView);
    preview = (ImageView) itemView.findViewById(R.id.agr);
    ownedBadge = (ImageView) itemView.findViewById(R.id.agy);
    actionButton = (ProgressButton) itemView.findViewById(R.id.agp);
    loadingIcon = (ImageView) itemView.findViewById(R.id.ah2);
    rewardBadge = (ImageView) itemView.findViewById(R.id.aww);
  }
}
