/*
 * Supplies the tiles of a filter list with two view types: type 1 is a filter tile with thumbnail,
 * name and status icons, and type 3 is a single badge tile whose tap reports a null filter to the
 * listener. Sizes follow isCameraMode(): camera mode uses a fraction of the screen width and
 * wrapped height, while the other mode uses 52dp-wide tiles that fill the parent's height. Binding
 * happens in the payload overload of onBindViewHolder, which reads the inherited filters and
 * selectedPosition fields. Taps on filter tiles are passed to the inherited onFilterClick.
 */
package com.priledor.style.picscollage;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantavel.colorcam.engine.filter.FilterInfo;

import java.util.List;

public final class FilterAdapter2 extends FilterAdapter {

    FilterAdapter2(Activity activity, List<FilterInfo> filters, int mode, String source, OnFilterSelectedListener panelListener) {
        super(activity, filters, mode, source, panelListener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        int width;
        if (isCameraMode()) {
            // Worked example: on a 1080 px wide screen, 1080 / 5.5 = 196.36, which rounds to 196
            // px per tile.
            width = Math.round(DisplayUtils2.screenWidth / 5.5f);
        } else {
            width = DisplayUtils2.dpToPx(52.0f);
        }
        int height = isCameraMode() ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        // Only view types 1 and 3 build a holder; for any other type the method returns null and
        // skips the layout params below.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1) {
            holder = new FilterItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tm, viewGroup, false));
        } else if (viewType == 3) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tn, viewGroup, false);
            // Resizes the R.id.b5r child by changing its existing layout params object in place:
            // 33dp square in camera mode and 24dp square otherwise.
            ViewGroup.LayoutParams layoutParams = view.findViewById(R.id.b5r).getLayoutParams();
            if (isCameraMode()) {
                layoutParams.width = DisplayUtils2.dpToPx(33.0f);
                layoutParams.height = DisplayUtils2.dpToPx(33.0f);
            } else {
                layoutParams.width = DisplayUtils2.dpToPx(24.0f);
                layoutParams.height = DisplayUtils2.dpToPx(24.0f);
            }
            if (!isCameraMode()) {
                View badgeView = view.findViewById(R.id.b5s);
                // The cast requires the badge's parent in R.layout.tn to be a FrameLayout.
                FrameLayout.LayoutParams badgeParams = (FrameLayout.LayoutParams) badgeView.getLayoutParams();
                // Worked example at density 3: width is 52dp = 156 px, so the badge is 78 px wide
                // and 78 * 0.75 = 58.5, truncated to 58 px high.
                double halfSize = ((double) width) * 0.5d;
                badgeParams.width = (int) halfSize;
                badgeParams.height = (int) (halfSize * 0.75d);
                badgeParams.rightMargin = DisplayUtils2.dpToPx(2.0f);
                badgeParams.topMargin = DisplayUtils2.dpToPx(2.0f);
                badgeView.setLayoutParams(badgeParams);
            }
            holder = new RecyclerView.ViewHolder(view) {};
        }
        // Replaces whatever layout params inflation gave the root, so both view types share the
        // width and height computed above.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        if (holder != null) {
            holder.itemView.setLayoutParams(layoutParams);
        }
        return holder;
    }

    /**
     * The clicked view is not used; the filter, holder and position go on to the base class's
     * onFilterClick.
     */
    private void onItemClick(FilterInfo filterInfo, FilterItemViewHolder filterViewHolder, int position, View view) {
        onFilterClick(filterInfo, filterViewHolder, position);
    }

    /**
     * A tap always notifies the listener with no filter. The badge is hidden and its key marked
     * visited only while the badge is shown.
     */
    private void onBadgeClick(ImageView imageView, NewMarkManager.Key key, View view) {
        if (listener != null) {
            listener.onSelected(null, true);
        }
        if (imageView.getVisibility() == View.VISIBLE) {
            imageView.setVisibility(View.GONE);
            NewMarkManager.getInstance().markVisited(key);
        }
    }

    /**
     * Left empty so that only the payload overload below does the binding.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position, List<Object> list) {
        boolean showDownload;
        int itemViewType = getItemViewType(position);
        if (itemViewType == 3) {
            final ImageView imageView = (ImageView) viewHolder.itemView.findViewById(R.id.b5s);
            // The camera and edit screens keep separate new-mark keys, so visiting one does not
            // clear the other.
            final NewMarkManager.Key key = isCameraMode() ? NewMarkManager.cameraFilterPlus : NewMarkManager.editFilterPlus;
            if (NewMarkManager.getInstance().hasNewMarkFor(key)) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
            // The lambda captures this row's imageView and key so that onBadgeClick hides the
            // badge of the tile that was tapped.
            viewHolder.itemView.setOnClickListener(v -> onBadgeClick(imageView, key, v));
        } else if (itemViewType == 1) {
            final FilterItemViewHolder filterViewHolder = (FilterItemViewHolder) viewHolder;
            // Position indexes straight into filters, so the list must line up with the adapter
            // positions of type-1 items.
            final FilterInfo filterInfo = filters.get(position);
            // Filters whose sourceType is "origin" show a string resource instead of their
            // filterName.
            if (TextUtils.equals(filterInfo.sourceType, "origin")) {
                filterViewHolder.nameView.setText(viewHolder.itemView.getContext().getString(R.string.afq));
            } else {
                filterViewHolder.nameView.setText(filterInfo.filterName);
            }
            if (!isCameraMode()) {
                filterViewHolder.nameView.setTextColor(Color.BLACK);
            } else {
                filterViewHolder.nameView.setTextColor(Color.WHITE);
            }
            // An empty payload list means a full bind, which loads the thumbnail. A partial update
            // with payloads keeps the loaded image and refreshes only the text and icon states
            // below.
            if (list.isEmpty()) {
                ImageRequest<Drawable> load = ImageLoader3.with(filterViewHolder.itemView.getContext())
                    .load((TextUtils.equals(filterInfo.sourceType, "origin") || FilterRepository.isBuiltInFilter(filterInfo.filterName)) ? "file:///android_asset/filters/filterPreview/" + filterInfo.filterName + ".webp" : filterInfo.getGroupDirectory() + filterInfo.filterName + "-preview.webp");
                RequestOptions requestOptions = new RequestOptions();
                // The single CornerTransform is wrapped in a MultiTransformation before it is
                // applied to the request options.
                Transformation[] transformations = new Transformation[]{new CornerTransform()};
                load.apply(requestOptions.transform(new MultiTransformation(transformations))).into(filterViewHolder.thumbnail);
            }
            if (NewMarkManager.getInstance().hasNewMarkFor(filterInfo)) {
                filterViewHolder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                filterViewHolder.lockIcon.setVisibility(View.GONE);
            }
            // For the selected tile the overlay is shown along with one indicator: previewView for
            // the origin filter or in camera mode, badgeView otherwise. For every other tile all
            // three are hidden.
            if (position == selectedPosition) {
                filterViewHolder.overlayView.setVisibility(View.VISIBLE);
                if (TextUtils.equals(filterInfo.sourceType, "origin") || isCameraMode()) {
                    filterViewHolder.badgeView.setVisibility(View.GONE);
                    filterViewHolder.previewView.setVisibility(View.VISIBLE);
                } else {
                    filterViewHolder.badgeView.setVisibility(View.VISIBLE);
                    filterViewHolder.previewView.setVisibility(View.GONE);
                }
            } else {
                filterViewHolder.overlayView.setVisibility(View.GONE);
                filterViewHolder.badgeView.setVisibility(View.GONE);
                filterViewHolder.previewView.setVisibility(View.GONE);
            }
            // Hidden filters show neither the check nor the download icon.
            if (filterInfo.isHidden) {
                filterViewHolder.checkView.setVisibility(View.GONE);
                filterViewHolder.downloadView.setVisibility(View.GONE);
            } else {
                showDownload = (filterInfo.isFromAssets && ConfigFlags.isFilterStoreEnabled())
                        || (filterInfo.isUsable() && ConfigFlags.isCameraFilterStoreEnabled());
                if (showDownload) {
                    // INVISIBLE rather than GONE keeps the check icon's space in the layout while
                    // the download icon is shown.
                    filterViewHolder.checkView.setVisibility(View.INVISIBLE);
                    filterViewHolder.downloadView.setVisibility(View.VISIBLE);
                } else {
                    filterViewHolder.checkView.setVisibility(View.VISIBLE);
                    filterViewHolder.downloadView.setVisibility(View.GONE);
                }
            }
            // Reset on each bind because holders are recycled and could still show a progress bar
            // from earlier use.
            filterViewHolder.progressBar.setVisibility(View.GONE);
            // The new badge appears only when the filter is new and RewardVideoAlertDialog reports
            // its unique name as locked.
            if (!filterInfo.isNew || !RewardVideoAlertDialog.isLocked(filterInfo.getUniqueName())) {
                filterViewHolder.newBadge.setVisibility(View.GONE);
            } else {
                filterViewHolder.newBadge.setVisibility(View.VISIBLE);
            }
            viewHolder.itemView.setOnClickListener(v -> onItemClick(filterInfo, filterViewHolder, position, v));
        }
    }

    /**
     * Holder for type-1 tiles. It fills the inherited view fields from R.layout.tm, so each id
     * must exist there with the type it is cast to.
     */
    final class FilterItemViewHolder extends FilterAdapter.FilterViewHolder {
        FilterItemViewHolder(View view) {
            super(view);

            thumbnail = (ImageView) view.findViewById(R.id.b5l);
            nameView = (TextView) view.findViewById(R.id.b5j);
            previewView = (ImageView) view.findViewById(R.id.b5o);
            badgeView = (ImageView) view.findViewById(R.id.b5g);
            progressBar = (ProgressBar) view.findViewById(R.id.b5i);
            checkView = (ImageView) view.findViewById(R.id.b5h);
            downloadView = (ImageView) view.findViewById(R.id.b5q);
            lockIcon = (ImageView) view.findViewById(R.id.b5k);
            overlayView = view.findViewById(R.id.b5n);
            newBadge = (ImageView) view.findViewById(R.id.b5m);
        }
    }
}
