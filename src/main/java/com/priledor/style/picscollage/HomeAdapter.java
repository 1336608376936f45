/*
 * Builds the home screen list for a RecyclerView. The constructor reads resource flags and config,
 * loads material items, then builds an ordered list of HomeItem rows and registers a delegate for
 * each row kind with a DelegateManager, which creates and binds the views. loadItems turns
 * configured filters, stickers and live stickers into MaterialItem entries, fills topItem and
 * items, and attaches the shared resourceListener to each of their download tasks. Download events
 * find the matching top-item or item rows and either notify them with a payload or switch their
 * progress views directly, and some of them set refreshMarked. Notifications from this class
 * address a row at its index plus one.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lantavel.colorcam.engine.filter.FilterInfo;
import com.lantavel.colorcam.livesticker.LiveSticker;
import com.lantavel.colorcam.sticker.StickerGroup;
import com.lantavel.colorcam.widget.pulltozoom.PullToZoomRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The content methods below index straight into rows, while this class's own notifications use the
 * row index plus one.
 */
public final class HomeAdapter extends HeaderFooterAdapter<RecyclerView.ViewHolder> {

    /**
     * Rows are added in a fixed order: the grid row, the optional survey row, row 7, then either
     * the banner row or one row per default template type, the optional top-item row, and finally
     * either one row per item or a single grid row.
     */
    HomeAdapter(Activity context, PositionListener listener, ParcelListener lockItemClickListener,
                TemplateSelectionListener selectionListener, PullToZoomRecyclerView recyclerView) {
        super(context);
        this.recyclerView = recyclerView;
        boolean showBanner = AppContext.getInstance().getResources().getBoolean(R.bool.g);
        boolean showGrid = AppContext.getInstance().getResources().getBoolean(R.bool.h);
        // Read before loadItems, which uses it to decide whether the first loaded item becomes
        // topItem.
        hasTopItem = context.getResources().getBoolean(R.bool.e);

        // Fills topItem and items, which the rows and delegates built below depend on.
        loadItems();

        delegates = new DelegateManager<>();
        rows = new ArrayList<>();

        final boolean twoCol = context.getResources().getBoolean(R.bool.f);
        // Only one grid delegate is registered. In the ToolGridDelegate branch neither
        // listDelegate nor arrayDelegate is kept, so refreshItem then does nothing.
        if (twoCol) {
            arrayDelegate = new TemplateGridDelegate(listener);
            delegates.addDelegate(arrayDelegate);
        } else if (context.getResources().getBoolean(R.bool.i)) {
            delegates.addDelegate(new ToolGridDelegate(listener));
        } else {
            listDelegate = new HomeFuncGridDelegate(listener);
            delegates.addDelegate(listDelegate);
        }
        // The two-column layout uses grid row type 6, otherwise type 3.
        if (twoCol) {
            rows.add(new HomeItem(6));
        } else {
            rows.add(new HomeItem(3));
        }

        // Survey section
        final boolean enableSurvey = ConfigManager.getBoolean(false, "Application", "Home", "Surveys", "enable");
        // The survey row is added only when surveys are enabled in config and the configured
        // survey URL has not been visited.
        if (enableSurvey && !SurveyItemDelegate.isVisitedSurvey(
                ConfigManager.getString("", "Application", "Home", "Surveys", "surveyUrl"))) {
            final SurveyItemDelegate surveyItemDelegate = new SurveyItemDelegate();
            delegates.addDelegate(surveyItemDelegate);
            rows.add(new HomeItem(9));
        }

        rows.add(new HomeItem(7));

        // Banner Items
        if (showBanner) {
            final List<TemplateItem> typesDef = defaultTypes();
            BannerDelegate bannerDelegate = new BannerDelegate(typesDef, selectionListener, findTypeIndex(typesDef));
            delegates.addDelegate(bannerDelegate);
            rows.add(new HomeItem(12));
        } else {
            rows.addAll(buildTypeRows());
            TemplateDelegate templateDelegate = new TemplateDelegate(selectionListener);
            delegates.addDelegate(templateDelegate);
        }

        // Shared by the top-item, item and hot section delegates so that any of them can redraw
        // every material row.
        DataSetChangeListener changeListener = () -> refreshLiveItems();
        // topItem can still be null after loadItems, for example when no configured item resolved,
        // so both checks are needed.
        if (hasTopItem && topItem != null) {
            rows.add(new HomeItem(5, topItem));
            topItemDelegate = new HomeCardDelegate(context, topItem, lockItemClickListener, changeListener);
            delegates.addDelegate(topItemDelegate);
        }

        // Without grid mode each item gets its own type 11 row. With grid mode a single type 4 row
        // is added, and the hot section delegate below shows the items.
        if (!showGrid) {
            rows.addAll(toItemRows(items));
            delegates.addDelegate(new HomeHeroDelegate(context, changeListener, lockItemClickListener));
        } else {
            rows.add(new HomeItem(4));
        }

        BannerItemDelegate bannerItemDelegate = new BannerItemDelegate();
        delegates.addDelegate(bannerItemDelegate);

        // Hot Items
        if (items.size() > 0 && showGrid) {
            RefreshListener refreshListener = item -> markRefresh(item);
            hotDelegate = new HomeSectionDelegate(context, items, lockItemClickListener, refreshListener, changeListener);
            delegates.addDelegate(hotDelegate);
        }
    }

    /**
     * Maps each HomeItem to a view type and handles the create, bind and lifecycle calls for it.
     */
    DelegateManager<HomeItem> delegates;
    /**
     * Ordered row model. Row i is notified at adapter position i plus one.
     */
    List<HomeItem> rows;

    private PullToZoomRecyclerView recyclerView;

    private HomeFuncGridDelegate listDelegate;
    private TemplateGridDelegate arrayDelegate;
    HomeCardDelegate topItemDelegate;
    HomeSectionDelegate hotDelegate;

    /**
     * Taken from resource flag e. When true, loadItems takes the first loaded item out of items
     * and holds it as topItem.
     */
    private boolean hasTopItem;

    // ------Home items -------

    MaterialItem topItem;
    /**
     * Items shown besides topItem, in loadItems order: not-ready items first, then ready ones.
     */
    List<MaterialItem> items = new ArrayList<>();

    /**
     * Ignores its argument and only records that a refresh is pending.
     */
    private void markRefresh(Object item) {
        Logger.debug("HomeAdapter updateRefreshMark");
        refreshMarked = true;
    }

    /**
     * Builds a fresh list on each call, so the banner and the type rows never share TemplateItem
     * instances.
     */
    private static List<TemplateItem> defaultTypes() {
        List<TemplateItem> items = new ArrayList<>();
        items.add(new TemplateItem(4));
        items.add(new TemplateItem(0));
        items.add(new TemplateItem(1));
        items.add(new TemplateItem(2));
        items.add(new TemplateItem(7));
        items.add(new TemplateItem(8));
        return items;
    }

    private static List<HomeItem> buildTypeRows() {
        List<HomeItem> rows = new ArrayList<>();
        for (TemplateItem item : defaultTypes()) {
            rows.add(new HomeItem(item));
        }
        return rows;
    }

    /**
     * Linear search that returns the first index whose type is 12, or -1 when no entry matches.
     */
    private static int findTypeIndex(List<TemplateItem> types) {
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).type == 12) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Wraps each item in a type 11 row, keeping the input order. An empty list gives no rows.
     */
    static List<HomeItem> toItemRows(List<MaterialItem> items) {
        List<HomeItem> rows = new ArrayList<>();
        for (MaterialItem item : items) {
            rows.add(new HomeItem(11, item));
        }
        return rows;
    }

    /**
     * Redraws the tile whose action id equals type. The list delegate takes priority: when it
     * exists, the method returns after checking it, even if its adapter is missing, and the
     * template grid is never consulted.
     */
    public final void refreshItem(int type) {
        if (listDelegate != null) {
            if (listDelegate.adapter != null) {
                HomeFuncGridDelegate.FuncAdapter adapter = listDelegate.adapter;
                if (adapter.actionIds.contains(type)) {
                    adapter.notifyItemChanged(adapter.actionIds.indexOf(Integer.valueOf(type)));
                }
            }
            return;
        }
        if (arrayDelegate != null && arrayDelegate.adapter != null) {
            TemplateGridDelegate.TemplateAdapter adapter = arrayDelegate.adapter;
            // Find the position of the given type in the adapter's type array
            int position = -1;
            // Keeps the first match. If type is absent, position stays -1 and nothing is notified.
            for (int index = 0; index < adapter.actionIds.length; index++) {
                if (adapter.actionIds[index] == type) {
                    position = index;
                    break;
                }
            }
            if (position >= 0) {
                adapter.notifyItemChanged(position);
            }
        }
    }

    public static String PAYLOAD_NEW_ANIMATION = "PAYLOAD_NEW_ANIMATION";

    /**
     * Set by markRefresh and by pause and finish download events; nothing in this class clears it.
     */
    boolean refreshMarked = false;

    public interface PositionListener {
        void onPosition(int position);
    }

    public interface ParcelListener {
        void onParcel(Parcelable item);
    }

    public interface RefreshListener {
        void updateRefreshMark(Object obj);
    }

    // ---------DataSet-------

    final void loadItems() {
        // Listeners come off the current topItem and items before these are replaced, and go back
        // on at the end for whatever set results, so old tasks don't keep this listener.
        unregisterListeners();
        // The default is Integer.MAX_VALUE - 1, so without config there is practically no limit on
        // how many not-ready items are collected.
        Integer newCount = ConfigManager.getInt(Integer.MAX_VALUE - 1, "Application", "Home", "ShowNum");
        List<Map> confItems = ConfigManager.getList("Application", "Home", "NewAndHot");

        // When set, all configured items are shown regardless of ShowNum
        boolean isMiniTemplate = context.getResources().getBoolean(R.bool.k);
        if (isMiniTemplate) {
            newCount = confItems.size();
        }
        // On a reload, when the limit exceeds the config list and a top item already exists, the
        // current items are kept and only the listeners removed above are put back.
        if (newCount > confItems.size() && topItem != null) {
            registerListeners();
            return;
        }
        List<MaterialItem> allItems = new ArrayList<>();
        List<MaterialItem> readyItems = new ArrayList<>();
        List<MaterialItem> notItems = new ArrayList<>();
        int size = 0;
        // Entries whose filter, sticker or live sticker cannot be found are dropped. A
        // materialType matching none of the three cases keeps its item without a payload.
        for (Map map : confItems) {
            MaterialItem item = new MaterialItem(map);

            switch (item.materialType) {
                case "Filter": {
                    FilterInfo filterInfo = FilterRepository.findFilter(item.name);
                    if (filterInfo == null) {
                        item = null;
                        break;
                    }
                    item.payload = filterInfo;
                    item.subtitle = filterInfo.getThumbnailUrl();
                    item.requiresUnlock = filterInfo.isFromAssets;
                    item.requiresPremium = filterInfo.isUsable();
                    item.hidden = filterInfo.isNew;
                    break;
                }
                case "Sticker": {
                    final StickerGroup stickerGroup = StickerManager.getInstance().findStickerGroup(item.name);
                    if (stickerGroup == null) {
                        item = null;
                        break;
                    }
                    item.payload = stickerGroup;
                    item.subtitle = stickerGroup.getFilePath("-store.webp");
                    item.requiresUnlock = stickerGroup.locked;
                    item.requiresPremium = stickerGroup.needWatchRewardVideo;
                    item.hidden = stickerGroup.disabled;
                    break;
                }
                case "LiveSticker": {
                    final LiveSticker liveSticker = LiveStickerManager.getInstance().findSticker(item.name);
                    if (liveSticker == null) {
                        item = null;
                        break;
                    }
                    item.subtitle = liveSticker.getFilePath("_store_preview.jpg");
                    item.payload = liveSticker;
                    item.requiresUnlock = liveSticker.locked;
                    item.requiresPremium = liveSticker.rewardVideo;
                    item.hidden = liveSticker.disabled;
                    break;
                }
            }
            if (item == null) {
                continue;
            }
            // Only not-ready items count toward newCount, and the check runs before adding. With
            // newCount 2, the loop stops at the first resolved item after two not-ready ones are
            // collected, and every ready item seen earlier is kept.
            if (size >= newCount) {
                break;
            }
            if (item.isReady()) {
                readyItems.add(item);
            } else {
                notItems.add(item);
                size++;
            }
        }
        // Not-ready items go first, so they take the top slot and the earliest positions.
        allItems.addAll(notItems);
        allItems.addAll(readyItems);

        // When nothing resolved but a top item already exists, the previous items are left as they
        // are.
        if (allItems.size() > 0 || topItem == null) {
            items.clear();
            // Takes at most newCount entries, and with hasTopItem entry 0 becomes topItem.
            // Example: newCount 3 and allItems A, B, C, D give topItem A and items B, C.
            for (int i = 0; i < newCount && i < allItems.size(); i++) {
                if (i == 0 && hasTopItem) {
                    topItem = allItems.get(i);
                    continue;
                }
                items.add(allItems.get(i));
            }
        }
        registerListeners();
    }

    /**
     * Notifies every top-item and item row without a payload, then lets the hot section refresh
     * its own items.
     */
    private void refreshLiveItems() {
        for (HomeItem rowItem : rows) {
            if (rowItem.type != 11 &&
                    rowItem.type != 5) {
                continue;
            }
            notifyItemChanged(rows.indexOf(rowItem) + 1);
        }
        if (hotDelegate != null) {
            hotDelegate.refreshItems();
        }
    }

    /**
     * Every task gets the same resourceListener instance, so unregisterListeners must run against
     * the same topItem and items to remove it.
     */
    private void registerListeners() {
        if (topItem != null) {
            DownloadManager.getInstance().addListener(topItem.resolveDoc(), resourceListener);
        }
        for (MaterialItem item : items) {
            DownloadManager.getInstance().addListener(item.resolveDoc(), resourceListener);
        }
    }

    final void unregisterListeners() {
        if (topItem != null) {
            DownloadManager.getInstance().removeListener(topItem.resolveDoc(), resourceListener);
        }
        for (MaterialItem item : items) {
            DownloadManager.getInstance().removeListener(item.resolveDoc(), resourceListener);
        }
    }

    /**
     * Each callback scans all rows for top-item and item rows whose task equals the request, so
     * one task can update more than one row.
     */
    private DownloadManager.DownloadListener resourceListener = new DownloadManager.DownloadListener() {
        @Override
        public void onStart(DownloadTask request) {
        }

        @Override
        public void onWaiting(DownloadTask request) {
            for (HomeItem rowItem : rows) {
                if (rowItem.type != 11 &&
                        rowItem.type != 5) {
                    continue;
                }
                MaterialItem item = rowItem.content;
                if (!item.resolveDoc().equals(request)) {
                    continue;
                }
                // Waiting and cancel send payload -1, while pause and finish send 101.
                notifyItemChanged(rows.indexOf(rowItem) + 1, -1);
            }
        }

        @Override
        public void onPause(DownloadTask request) {
            // A pause on an already downloaded task changes nothing, not even refreshMarked.
            if (request.isDownloaded()) {
                return;
            }
            for (HomeItem rowItem : rows) {
                if (rowItem.type != 11 &&
                        rowItem.type != 5) {
                    continue;
                }
                MaterialItem item = rowItem.content;
                if (!item.resolveDoc().equals(request)) {
                    continue;
                }
                notifyItemChanged(rows.indexOf(rowItem) + 1, 101);
            }
            refreshMarked = true;
        }

        @Override
        public void onFinish(DownloadTask request) {
            for (HomeItem rowItem : rows) {
                if (rowItem.type != 11 &&
                        rowItem.type != 5) {
                    continue;
                }
                MaterialItem item = rowItem.content;
                if (!item.resolveDoc().equals(request)) {
                    continue;
                }
                notifyItemChanged(rows.indexOf(rowItem) + 1, 101);
            }
            refreshMarked = true;
        }

        @Override
        public void onCancel(DownloadTask request) {
            for (HomeItem rowItem : rows) {
                if (rowItem.type != 11 &&
                        rowItem.type != 5) {
                    continue;
                }
                MaterialItem item = rowItem.content;
                if (!item.resolveDoc().equals(request)) {
                    continue;
                }
                notifyItemChanged(rows.indexOf(rowItem) + 1, -1);
            }
        }

        @Override
        public void onProgress(DownloadTask request, float percent) {
            for (HomeItem rowItem : rows) {
                if (rowItem.type != 11 &&
                        rowItem.type != 5) {
                    continue;
                }
                MaterialItem item = rowItem.content;
                if (!item.resolveDoc().equals(request)) {
                    continue;
                }
                // Progress updates bypass notifyItemChanged and edit the visible holder directly.
                // Off-screen holders are null and skipped, and the visibility check makes the
                // switch happen only once, on the first progress event after the progress view was
                // hidden.
                if (rowItem.type == 11) {
                    // Type 11 rows are added together with HomeHeroDelegate in the constructor,
                    // hence the cast to its CardViewHolder.
                    HomeHeroDelegate.CardViewHolder holder =
                            (HomeHeroDelegate.CardViewHolder) recyclerView.findViewHolderForAdapterPosition(rows.indexOf(rowItem) + 1);
                    if (holder != null && holder.progress.getVisibility() != View.VISIBLE) {
                        holder.progress.setVisibility(View.VISIBLE);
                        holder.cover.setVisibility(View.GONE);
                        holder.lockIcon.setVisibility(View.GONE);
                        holder.actionButton.setVisibility(View.GONE);
                    }
                } else if (rowItem.type == 5) {
                    // The top-item row has no typed holder here, so the same four-view switch is
                    // done by looking the views up by id.
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(rows.indexOf(rowItem) + 1);
                    if (viewHolder != null && viewHolder.itemView.findViewById(R.id.a8s).getVisibility() != View.VISIBLE) {
                        viewHolder.itemView.findViewById(R.id.a8s).setVisibility(View.VISIBLE);
                        viewHolder.itemView.findViewById(R.id.adp).setVisibility(View.GONE);
                        viewHolder.itemView.findViewById(R.id.adq).setVisibility(View.GONE);
                        viewHolder.itemView.findViewById(R.id.ba3).setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    // ---------------View-----------------------

    @Override
    public final RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        return delegates.onCreateViewHolder(parent, viewType);
    }

    @Override
    public final void bindContentViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Holders with a negative view type return before rows is indexed.
        if (holder.getItemViewType() < 0) {
            return;
        }

        HomeItem item = rows.get(position);
        delegates.onBindViewHolder(item, holder, payloads, false, false);
    }

    @Override
    public final int getContentCount() {
        // The null check covers calls made before the constructor assigns rows.
        return rows == null ? 0 : rows.size();
    }

    @Override
    public final int getContentViewType(int position) {
        return delegates.getItemViewType(rows.get(position));
    }

    @Override
    public final long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Lifecycle calls are forwarded only for positive view types; zero and negative ones are
        // ignored.
        if (holder.getItemViewType() > 0) {
            delegates.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() > 0) {
            delegates.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() > 0) {
            delegates.onViewRecycled(holder);
        }
    }


    @Override
    public final boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() > 0) {
            return delegates.onFailedToRecycleView(holder);
        }
        // Returning false for other holders tells RecyclerView not to recycle them.
        return false;
    }
}
