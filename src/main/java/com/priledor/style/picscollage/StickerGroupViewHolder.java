/*
 * Holds the views of one sticker group store row, found once when the holder is made so
 * StickerGroupDelegate binds them without searching again. rewardBadge and premiumBadge are
 * separate views: the delegate drives the first from the new and flag settings and the second from
 * the reward lock.
 */
package com.priledor.style.picscollage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantavel.colorcam.widget.ProgressButton;

final class StickerGroupViewHolder extends RecyclerView.ViewHolder {
  ImageView cover;
  ImageView ownedBadge;
  TextView title;
  ProgressButton actionButton;

  ImageView rewardBadge;
  ImageView premiumBadge;

  StickerGroupViewHolder(View itemView) {
    super(itemView);
    cover = (ImageView) itemView.findViewById(R.id.aen);
    ownedBadge = (ImageView) itemView.findViewById(R.id.aeo);
    title = (TextView) itemView.findViewById(R.id.bb6);
    actionButton = (ProgressButton) itemView.findViewById(R.id.bag);
    rewardBadge = (ImageView) itemView.findViewById(R.id.aep);
    premiumBadge = (ImageView) itemView.findViewById(R.id.aww);
  }
}
