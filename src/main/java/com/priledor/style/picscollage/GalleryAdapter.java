/*
 * Turns one album folder into a RecyclerView list. ItemList maps each adapter position either to a
 * fixed synthetic row (the divider at headerIndex, a top row for hasHeader or hasLeadingAction, a
 * footer) or to a cached entry; photos are fetched from AlbumManager on demand, with date-label
 * and header entries interleaved as it goes. DelegateManager then picks the delegate that creates
 * and binds the view for that item. Photo and thumbnail taps come back through this adapter, which
 * updates the selection kept in ItemList before forwarding them to the outside listeners.
 * setFolder must run before the list is drawn, because counting and lookup both query AlbumManager
 * by folderPath.
 */
package com.priledor.style.picscollage;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public final class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemClickListener, ItemLongClickListener {

    /**
     * Static, so every adapter shares one value. Each constructor overwrites it from
     * AlbumGridFragment2.itemWidth, and it is read by ThumbnailHolder and by PhotoDelegate when
     * decoding encrypted images.
     */
    public static int thumbSize;
    public ItemList items;
    public DelegateManager<MediaItem> delegates;

    public ArrayList<String> dates;
    /**
     * Adapter position of the divider row. -1 means there is none; any other value makes getCount
     * add one row.
     */
    public int headerIndex;
    public boolean hasHeader;
    public boolean hasFooter;
    public boolean showDates;
    /**
     * hasHeader and hasLeadingAction both claim position 0, and ItemList.getItem checks hasHeader
     * first.
     */
    public boolean hasLeadingAction;
    public ItemClickListener itemClickListener;
    public ItemLongClickListener itemLongClickListener;
    /**
     * When true, a long press no longer selects an item; taps are unaffected.
     */
    public boolean selectionLocked;

    /**
     * Fixed at construction. It lets a tap toggle non-video items even outside select mode, and it
     * is passed to the delegates as showSelection so selected cells stay marked.
     */
    private boolean multiSelect;
    private boolean selectMode;

    public GalleryAdapter(boolean multiSelect) {
        this.items = new ItemList();
        this.dates = new ArrayList<>();
        this.headerIndex = -1;
        this.hasHeader = false;
        this.hasFooter = false;
        this.showDates = true;
        this.hasLeadingAction = false;
        this.multiSelect = multiSelect;

        // Copied here so holders created later size themselves from the current column width.
        thumbSize = AlbumGridFragment2.itemWidth;
        this.delegates = new DelegateManager<>();
        PhotoDelegate photoDelegate = new PhotoDelegate();
        // With useGridSize false, PhotoDelegate keeps the layout's own cell size and requests
        // 300-pixel decodes, instead of scaling cells to an aspect-correct column width.
        photoDelegate.useGridSize = false;
        // The adapter listens to both image delegates so it can change the selection before the
        // outside listeners hear of a tap.
        photoDelegate.clickListener = this;
        photoDelegate.longClickListener = this;

        ThumbnailDelegate thumbnailDelegate = new ThumbnailDelegate();
        thumbnailDelegate.clickListener = this;
        thumbnailDelegate.longClickListener = this;
        // The order of registration here is what DelegateManager receives; which delegate handles
        // an item follows from each delegate's isForViewType.
        this.delegates
                .addDelegate(photoDelegate)
                .addDelegate(new HeaderDelegate())
                .addDelegate(new FullSpanDelegate())
                .addDelegate(thumbnailDelegate);
        this.delegates
                .addDelegate(new ActionDelegate());
        this.delegates
                .addDelegate(new SpacerDelegate());
    }

    /**
     * Only stores the folder and the preselected items; nothing is reloaded, so cached entries
     * from an earlier folder stay until resetLayout clears them.
     */
    public final void setFolder(String folderPath, List<MediaItem> preselectedItems) {
        items.folderPath = folderPath;
        items.preselected = preselectedItems;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return delegates.onCreateViewHolder(viewGroup, viewType);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Resolving the item can grow the cache and post header insertions, because
        // ItemList.getItem loads lazily. No payloads are passed on.
        delegates.onBindViewHolder(items.getItem(position), holder, Collections.emptyList(), selectMode, multiSelect);
    }

    @Override
    public final long getItemId(int position) {
        // The id lookup also goes through ItemList.getItem, so it can trigger lazy loading too.
        return items.getItem(position).id;
    }

    @Override
    public final int getItemViewType(int position) {
        return delegates.getItemViewType(items.getItem(position));
    }

    @Override
    public final int getItemCount() {
        return items.getCount();
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        delegates.onViewAttachedToWindow(holder);
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        delegates.onViewDetachedFromWindow(holder);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        delegates.onViewRecycled(holder);
    }

    @Override
    public final boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return delegates.onFailedToRecycleView(holder);
    }

    @Override
    public final void onItemClick(View view, int position) {
        MediaItem item = items.getItem(position);
        if (item == null) return;
        // Ads never change the selection. Any other item toggles when select mode is on, or when
        // multiSelect is on and the item is not a video; otherwise the tap only reaches the
        // listener.
        if (!item.isAd()) {
            if (!selectMode && (!multiSelect || item.data.isVideo)) {
            } else {
                items.toggleSelection(item);
            }
        }
        // The outside listener hears every tap that resolved to an item, ads included.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, position);
        }
    }

    @Override
    public final void onItemLongClick(View view, int position) {
        MediaItem item = items.getItem(position);
        if (item == null) return;
        if (!item.isAd()) {
            // A long press only adds to the selection, and only when neither multiSelect nor
            // selectionLocked is set; it never deselects.
            if (multiSelect || selectionLocked) {
            } else {
                items.select(item);
            }
        }
        if (itemLongClickListener != null) {
            itemLongClickListener.onItemLongClick(view, position);
        }
    }

    public final MediaItem getItem(int position) {
        return items.getItem(position);
    }

    public final void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Leaving select mode drops every selection. The adapter is not notified here, so visible
        // cells keep their marks until they are rebound.
        if (!this.selectMode) {
            this.items.deselectAll();
        }
    }

    /**
     * Returns true only when select mode is on and something was actually cleared, so the caller
     * can tell whether the call had any effect.
     */
    public final boolean clearSelection() {
        if (selectMode) {
            if (items.selected.size() == 0) {
                return false;
            }
            items.deselectAll();
            return true;
        }
        return false;
    }

    /**
     * Drops the cached entries and header positions so the next lookups rebuild them from
     * AlbumManager; dates, the selection and the flags are kept.
     */
    public final void resetLayout() {
        items.items.clear();
        items.headerPositions.clear();
        headerIndex = -1;
    }

    /**
     * Holds the lazily built list for the current folder, together with the selection. items
     * caches, in display order, the label header, one entry per date string, then photos with
     * their date headers. Adapter positions map onto it once the synthetic rows are skipped.
     */
    public final class ItemList {

        /**
         * Returned for the synthetic rows instead of cached entries. Each is a single shared
         * instance, so every position mapped to it gets the same object.
         */
        private final MediaItem dividerItem = new MediaItem(0);
        private final MediaItem emptyItem = new MediaItem(1);
        private final MediaItem footerItem = new MediaItem(4);
        private final MediaItem leadingItem = new MediaItem(6);
        public List<MediaItem> items;
        public List<MediaItem> selected;
        /**
         * Indexes into items, not adapter positions, of every header entry. getCount counts them,
         * and they are subtracted when computing photo indexes.
         */
        List<Integer> headerPositions;
        /**
         * Entries found in this list are marked selected the first time getItem returns them,
         * matched by MediaItem.equals.
         */
        List<MediaItem> preselected;
        String folderPath;
        /**
         * Bound to the main looper so insert notifications run after the current layout or bind
         * pass rather than inside it.
         */
        private Handler handler;

        private ItemList() {
            this.items = new ArrayList<>();
            this.selected = new ArrayList<>();
            this.headerPositions = new ArrayList<>();
            this.handler = new Handler(Looper.getMainLooper());
        }

        public final MediaItem getItem(int position) {
            if (position == headerIndex)
                return dividerItem;

            if (hasHeader && position == 0)
                return emptyItem;
            if (hasLeadingAction && position == 0)
                return leadingItem;

            if (hasFooter && position == getCount() - 1)
                return footerItem;

            // Synthetic rows are matched against the raw position, then the position is shifted
            // back once for each synthetic row before it. With hasHeader set and headerIndex 5,
            // position 7 drops to 6 past the divider and to 5 past the top row, so it reads
            // items[5].
            if (headerIndex != -1 && position > headerIndex)
                position -= 1;
            if (hasHeader && position > 0)
                position -= 1;
            if (hasLeadingAction && position > 0)
                position -= 1;

            if (position < items.size()) {
                MediaItem item = items.get(position);
                // Selecting on read means preselected items become selected only as they are
                // scrolled to, not all at once.
                if (preselected != null && preselected.contains(item)) {
                    select(item);
                }

                return item;
            } else {
                // The list is filled lazily up to the requested position: date labels first, then photos
                while (position >= items.size()) {
                    // The photo phase starts once the label header and every date entry exist,
                    // that is when items holds dates.size() + 1 entries; with no dates it starts
                    // at once.
                    if (dates == null || dates.isEmpty() || items.size() >= dates.size() + 1) {
                        // Headers and date entries are not photos, so they are subtracted. With
                        // two dates, items holds 3 after the label header and both date entries,
                        // giving photoIndex 3 - 1 - 2 = 0. Each later date header raises both
                        // terms equally, so the index keeps counting photos only.
                        int photoIndex = items.size() - headerPositions.size() - dates.size();
                        AlbumManager.MediaItem data = AlbumManager.getInstance().getPhotoAt(
                                folderPath, photoIndex);

                        // The folder has no more photos; the loop ends and any position past the
                        // cache is answered with the footer item.
                        if (data == null) {
                            break;
                        }

                        if (showDates) {
                            String lastHeader = null;

                            if (!headerPositions.isEmpty()) {
                                MediaItem headerItem = items.get(headerPositions.get(headerPositions.size() - 1));

                                // Only headers created here for photo dates are flagged selected.
                                // The label header is not, so the first photo always opens a new
                                // date header.
                                if (headerItem.selected) {
                                    lastHeader = headerItem.text;
                                }
                            }

                            String header = formatDate(data.dateTaken);

                            // A header is added when there is no previous date header, or when the
                            // new text is non-null and differs. Null text after an existing header
                            // adds nothing, and equal text continues the current section.
                            if (lastHeader == null || !(header == null || header.equals(lastHeader))) {
                                addHeader(header, true);
                            }
                        }

                        MediaItem item = new MediaItem(data);
                        // count keeps the photo's index within the folder.
                        item.count = photoIndex;
                        items.add(item);
                    } else {
                        if (items.isEmpty()) {
                            // The label header goes in before the first date entry, and only while
                            // the cache is empty.
                            addHeader(AppContext.getContext().getString(R.string.t6), false);
                        }
                        // items.size() - headerPositions.size() is the number of date entries
                        // already added, so dates are taken in order.
                        items.add(new MediaItem(5, dates.get(items.size() - headerPositions.size())));
                    }
                }

                if (position >= items.size()) {
                    return footerItem;
                } else {
                    MediaItem item = items.get(position);
                    if (preselected != null && preselected.contains(item)) {
                        select(item);
                    }

                    return item;
                }
            }
        }

        private void addHeader(String text, boolean selected) {
            // Counted before the header is added, so the insertion is reported at what was the end
            // of the list.
            int count = getCount();

            headerPositions.add(items.size());
            MediaItem headerItem = new MediaItem(2, text);
            headerItem.selected = selected;
            items.add(headerItem);

            // Posted rather than called directly: getItem runs while RecyclerView binds or lays
            // out, and change notifications are not allowed there.
            handler.post(() -> notifyInserted(count));
        }

        private void notifyInserted(int position) {
            GalleryAdapter.this.notifyItemInserted(position);
        }

        /**
         * Checks run from broadest to narrowest. A different year gives the bare year number; the
         * same day of the year gives R.string.tv, the same week R.string.tu and the same month
         * R.string.tt. Any other day of this year gives the resource for its month. Because the
         * year is compared first, the week and day checks only compare dates within one year.
         */
        private String formatDate(long date) {
            Calendar now = Calendar.getInstance();
            Calendar thatDay = Calendar.getInstance();
            thatDay.setTimeInMillis(date);

            if (now.get(Calendar.YEAR) != thatDay.get(Calendar.YEAR)) {
                return String.valueOf(thatDay.get(Calendar.YEAR));
            } else if (now.get(Calendar.DAY_OF_YEAR) == thatDay.get(Calendar.DAY_OF_YEAR)) {
                return AppContext.getContext().getResources().getString(R.string.tv);
            } else if (now.get(Calendar.WEEK_OF_YEAR) == thatDay.get(Calendar.WEEK_OF_YEAR)) {
                return AppContext.getContext().getResources().getString(R.string.tu);
            } else if (now.get(Calendar.MONTH) == thatDay.get(Calendar.MONTH)) {
                return AppContext.getContext().getResources().getString(R.string.tt);
            }
            switch (thatDay.get(Calendar.MONTH)) {
                case Calendar.JANUARY:
                    return AppContext.getContext().getResources().getString(R.string.tl);
                case Calendar.FEBRUARY:
                    return AppContext.getContext().getResources().getString(R.string.tk);
                case Calendar.MARCH:
                    return AppContext.getContext().getResources().getString(R.string.to);
                case Calendar.APRIL:
                    return AppContext.getContext().getResources().getString(R.string.th);
                case Calendar.MAY:
                    return AppContext.getContext().getResources().getString(R.string.tp);
                case Calendar.JUNE:
                    return AppContext.getContext().getResources().getString(R.string.tn);
                case Calendar.JULY:
                    return AppContext.getContext().getResources().getString(R.string.tm);
                case Calendar.AUGUST:
                    return AppContext.getContext().getResources().getString(R.string.ti);
                case Calendar.SEPTEMBER:
                    return AppContext.getContext().getResources().getString(R.string.ts);
                case Calendar.OCTOBER:
                    return AppContext.getContext().getResources().getString(R.string.tr);
                case Calendar.NOVEMBER:
                    return AppContext.getContext().getResources().getString(R.string.tq);
                case Calendar.DECEMBER:
                    return AppContext.getContext().getResources().getString(R.string.tj);
                default:
                    // Reached only for a month value outside January to December; the null then
                    // goes through the header test in getItem.
                    return null;
            }
        }

        /**
         * The hidden flag doubles as the per-item selected mark that the delegates read. It is
         * flipped first, and the selected list is then brought in line with it.
         */
        public final void toggleSelection(MediaItem item) {
            item.hidden = !item.hidden;
            if (item.hidden) {
                GalleryAdapter.this.items.select(item);
            } else {
                GalleryAdapter.this.items.deselect(item);
            }
        }

        public final void deselectAll() {
            for (MediaItem item : selected) {
                // Each item's mark is reset before the list is emptied, so no item is drawn as
                // selected once rebound.
                item.hidden = false;
            }
            selected.clear();
        }

        public final void select(MediaItem item) {
            item.hidden = true;
            // Repeated calls leave a single entry in selected.
            if (!selected.contains(item)) {
                selected.add(item);
            }
        }

        public final void deselect(MediaItem item) {
            item.hidden = false;
            selected.remove(item);
        }

        /**
         * Counts album photos, plus cached date entries and headers, plus one for each synthetic
         * row. headerPositions grows during lazy loading, so the count rises as the user scrolls.
         * For example, 10 photos, 2 dates, 3 headers, a divider and a footer give 10 + 2 + 3 + 1 +
         * 1 = 17. An empty album counts only dates and headers and leaves out the synthetic rows.
         */
        final int getCount() {
            int actualCount = AlbumManager.getInstance().getAlbumTotalCount(folderPath);

            if (actualCount == 0) {
                return 0
                        + dates.size()
                        + headerPositions.size();
            } else {
                return actualCount
                        + dates.size()
                        + headerPositions.size()
                        + (headerIndex == -1 ? 0 : 1)
                        + (hasHeader ? 1 : 0)
                        + (hasFooter ? 1 : 0)
                        + (hasLeadingAction ? 1 : 0);
            }
        }

    }
}
