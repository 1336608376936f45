/*
 * Shows the notifications stored by NotificationProvider as a checkable list with one header row,
 * and lets the user delete the checked ones, swipe a single row away, or tap a row to open its
 * source. dismissDialog loads the list: it queries the provider on a background executor, keeps
 * only rows whose package is still installed, and rebuilds the adapter on the main thread through
 * the shared handler. The content observer repeats that load whenever the provider changes, except
 * while a clean is in progress. Unchecked row ids are stored as a comma-separated string in a
 * named settings store, so check state survives reloads: it is read when rows are built, rewritten
 * after every check change or swipe, and cleared after a clean. onResume loads the list only when
 * notification access is granted and the organizer is enabled; otherwise it opens the organizer
 * permission screen and finishes.
 */
package com.priledor.style.picscollage;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.ActionBar;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.ContentObserver;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the adapter's click and swipe listener, so onItemClicked and onItemSwiped receive
 * adapter positions, where position 0 is the header when the list is not empty.
 */
public class NotificationBlockedActivity extends BaseActivity3
        implements ItemAdapter.ItemClickListener, ItemAdapter.ItemSwipeListener {

    /**
     * Filled by the ad switch listener in updateAdvertisement once an ad view is ready.
     */
    ViewGroup adsContainer;
    private ProgressBar progressBar;
    protected ItemAdapter<BaseItem> adapter;
    private View emptyView;
    private Button deleteButton;
    private View guideView;
    /**
     * Created with the activity, so it posts to the thread that created the activity.
     * dismissDialog uses it to bring query results back from the executor, and the delete flow
     * uses it to delay the exit.
     */
    private Handler handler = new Handler();
    /**
     * Set when the delete button starts a clean. While it is true, provider changes do not trigger
     * reloads. Only the toggle-entrance path resets it; every other path finishes the activity.
     */
    private boolean isCleaning;
    private String originName = "";

    /**
     * Registered in onCreate for the provider URI and its descendants, and unregistered in
     * onDestroy. Each change reloads the list unless a clean is running or the activity is
     * finishing.
     */
    private ContentObserver notificationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (!isCleaning && !isFinishing()) {
                dismissDialog();
            }
        }
    };

    /**
     * Keeps the header checkbox consistent with the rows, then refreshes the delete button and
     * persists the unchecked ids. Example: with three rows, two of them checked, checking the
     * third finds no unchecked row, so the header becomes checked. Unchecking any row always
     * unchecks the header.
     */
    private CompoundButton.OnCheckedChangeListener itemCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Logger.debug("BLOCKED_NOTIFICATION_LIST_ACTIVITY", "updateNotificationInfoList(), content check change, isChecked = "
                + isChecked);
            // Nothing to sync when the adapter holds no items.
            if (adapter.isEmpty()) {
                return;
            }

            if (isChecked) {
                boolean allClicked = true;
                // Stops at the first unchecked content row, because one is enough to keep the
                // header unchecked.
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    BaseItem item = adapter.getItem(i);
                    if (!(item instanceof ContentItem)) {
                        continue;
                    }
                    ContentItem contentItem = ((ContentItem)item);
                    if (!contentItem.checked) {
                        allClicked = false;
                        break;
                    }
                }
                if (allClicked) {
                    // dismissDialog always inserts the header at index 0, so only that slot is
                    // examined.
                    final BaseItem item = adapter.getItem(0);
                    if (item instanceof HeaderItem) {
                        HeaderItem headerItem = ((HeaderItem)item);
                        if (!headerItem.checked) {
                            headerItem.checked = true;
                            adapter.updateItem(headerItem);
                        }
                    }
                }

            } else {
                final BaseItem item = adapter.getItem(0);
                if (item instanceof HeaderItem) {
                    HeaderItem headerItem = ((HeaderItem)item);
                    if (headerItem.checked) {
                        headerItem.checked = false;
                        adapter.updateItem(headerItem);
                    }
                }
            }
            updateEmptyState();
            saveUnselectedIds();
        }
    };


    /**
     * Pushes the header's new state onto every content row. The fields are set directly and then
     * refreshed in one pass, followed by the same button refresh and id persistence as a row
     * change.
     */
    private CompoundButton.OnCheckedChangeListener headerCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Logger.debug("BLOCKED_NOTIFICATION_LIST_ACTIVITY", "updateNotificationInfoList(), head check change, isChecked = "
                + isChecked);
            if (adapter.isEmpty()) {
                return;
            }

            if (isChecked) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    BaseItem item = adapter.getItem(i);
                    if (!(item instanceof ContentItem)) {
                        continue;
                    }
                    ContentItem contentItem = ((ContentItem) item);
                    if (!contentItem.checked) {
                        contentItem.checked = true;
                    }
                }

            } else {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    BaseItem item = adapter.getItem(i);
                    if (!(item instanceof ContentItem)) {
                        continue;
                    }
                    ContentItem contentItem = ((ContentItem) item);
                    if (contentItem.checked) {
                        contentItem.checked = false;
                    }
                }
            }
            // The loops change the checked flags without notifying the adapter per item, so this
            // full refresh is what makes the row checkboxes redraw.
            adapter.notifyDataSetChanged();
            updateEmptyState();
            saveUnselectedIds();
        }
    };

    FrameLayout loadingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutRes.activity_notification_blocked);

        Logger.debug("BLOCKED_NOTIFICATION_LIST_ACTIVITY", "onCreate()");
        // The origin name is read from the launching intent. When the launch came from the
        // notification bar, a click event and the current session's topic event are logged.
        originName = getIntent().getStringExtra("EXTRA_KEY_JUMP_TO_ORGANIZER_DETAIL_ORIGIN_NAME");
        if (getIntent().getBooleanExtra("EXTRA_KEY_JUMP_TO_ORGANIZER_DETAIL_IS_FROM_NOTIFICATION_BAR",false)) {
            Analytics.logEvent("noti_clean_push_clicked");
            SessionManager.SessionData sessionData = SessionManager.getInstance().session;
            if (sessionData != null) {
                AutopilotFacade.getBooleanVariation(sessionData.getKey(), sessionData.getValue(), false);
                EventTracker.logTopicEvent(sessionData.getKey(), sessionData.getSource());
            }
        }

        final Toolbar toolbar = (Toolbar) findViewById(AppResources.ViewIds.toolbar);
        toolbar.setTitle(AppResources.StringRes.block_notification_title);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.white));

        // VectorDrawableCompat.create may return null, so the tint is applied only when a drawable
        // was built. The toolbar then receives that drawable or null.
        final VectorDrawableCompat navigationDrawable =
            VectorDrawableCompat.create(getResources(), AppResources.DrawableRes.ic_arrow_back_black, null);
        if (navigationDrawable != null) {
            navigationDrawable.setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
        toolbar.setNavigationIcon(navigationDrawable);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(AppResources.ViewIds.appbar);
        // Gives the toolbar a shadow only when the app bar is fully collapsed. Toolbar elevation
        // needs API 21 or later, hence the version check.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The offset is zero or negative while collapsing. With a scroll range of 200,
                    // an offset of -200 gives 4dp of elevation, and -150 gives 0.
                    if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
                        toolbar.setElevation(DensityUtil.dpToPx(4));
                    } else {
                        toolbar.setElevation(0);
                    }
                }

            }
        });

        // A launch from a notification click broadcasts CLOSE_SYSTEM_DIALOGS to collapse the
        // notification shade. It then logs the hour of the click as 0 to 23, for example "14".
        if (getIntent().getBooleanExtra("EXTRA_IS_START_FROM_NOTIFICATION_CLICK", false)) {
            Intent intentToCloseNotificationPanel = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            sendBroadcast(intentToCloseNotificationPanel);

            String hour = "" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            Analytics2.logEvent("Noti_NotiCenter_Bar_Clicked", "HourOfClickTime", hour);
        }

        getIntent().getStringExtra("EXTRA_ENTER_ORGANIZER_BLOCK_ORIGIN_NAME");
        Analytics.logEvent("noti_detail_page_view");
        // Logs the page view plus the session's variation, topic and tracking events whenever a
        // session exists.
        SessionManager.SessionData sessionData = SessionManager.getInstance().session;
        if (sessionData != null) {
            AutopilotFacade.getBooleanVariation(sessionData.getKey(), sessionData.getValue(), false);
            EventTracker.logTopicEvent(sessionData.getKey(), sessionData.getTrackId());
            AdTracker.log(sessionData.getTrackId());
        }

        emptyView = findViewById(AppResources.ViewIds.notification_block_empty);
        deleteButton = (Button) findViewById(AppResources.ViewIds.notification_btn_delete);
        deleteButton.setText(AppResources.StringRes.clean_uppercase);
        progressBar = (ProgressBar) findViewById(AppResources.ViewIds.notification_block_progress_bar);
        adsContainer = (ViewGroup) findViewById(AppResources.ViewIds.notification_organizer_ads_layout);

        // Starts with no data. The first load happens in onResume through dismissDialog.
        adapter = new ItemAdapter<>(null, this);
        RecyclerView recyclerView = (RecyclerView) findViewById(AppResources.ViewIds.notification_block_recyclerview);
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        loadingLayout = (FrameLayout) findViewById(AppResources.ViewIds.loading_frame_layout);
        // Hides the loading overlay after 3 seconds whether or not an ad arrives. onAdReady may
        // hide it sooner.
        loadingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        }, 3000);

        //setup the adapter
        if (ItemAdapter.DEBUG) {
            Log.i(ItemAdapter.TAG, "Set removeOrphanHeaders=true");
        }
        // Lets the adapter drop a header row that has no content rows left beneath it.
        adapter.removeOrphanHeaders = true;

        adapter.initItemTouchHelper();
        if (ItemAdapter.DEBUG) {
            Log.i(ItemAdapter.TAG, "Set handleDragEnabled=true");
        }
        adapter.touchHelperCallback.enableHandleDrag();
        // setupSwipe prepares swipe handling. The last call leaves swiping switched off, whatever
        // state the check finds.
        ItemAdapter swipeAdapter = adapter.setupSwipe();
        if (!swipeAdapter.swipeEnabled) {
            swipeAdapter.setSwipeEnabled(true);
        }
        swipeAdapter.setSwipeEnabled(false);

        // Removed rows slide out to the left by the root view's width, and added rows slide in
        // from the right edge back to zero.
        RecyclerView.ItemAnimator itemAnimator = new NotificationItemAnimator() {
            @Override
            public final void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
                ViewCompat.animate(holder.itemView)
                    .translationX((float) -holder.itemView.getRootView().getWidth())
                    .setInterpolator(interpolator)
                    .setListener(new RemoveAnimatorListener(holder))
                    .start();
            }

            @Override
            public final boolean animateAdd(RecyclerView.ViewHolder holder) {
                // Start off-screen so the add animation slides the item in
                holder.itemView.setTranslationX(holder.itemView.getRootView().getWidth());
                return super.animateAdd(holder);
            }

            @Override
            public final void animateAddImpl(final RecyclerView.ViewHolder holder) {
                ViewCompat.animate(holder.itemView)
                    .translationX(0.0F)
                    .setInterpolator(interpolator)
                    .setListener(new AddAnimatorListener(holder))
                    .start();
            }
        };
        // All four animation kinds last 200 ms.
        itemAnimator.setAddDuration(200L);
        itemAnimator.setMoveDuration(200L);
        itemAnimator.setRemoveDuration(200L);
        itemAnimator.setChangeDuration(200L);

        recyclerView.setItemAnimator(itemAnimator);

        // Collects the positions and row ids of checked content rows. It deletes them from the
        // provider on the executor, marks those rows changed, and 400 ms later either reloads in
        // place or opens the result page and finishes.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter.isEmpty()) {
                    return;
                }
                Analytics.logEvent("noti_detail_btn_click");
                final SessionManager.SessionData sessionData = SessionManager.getInstance().session;
                if (sessionData != null) {
                    AutopilotFacade.getBooleanVariation(sessionData.getKey(), sessionData.getValue(), false);
                    EventTracker.logTopicEvent(sessionData.getKey(), sessionData.getClickId());
                }

                // Blocks repeat taps during the clean. updateEmptyState can make the button
                // clickable again if the list is rebuilt.
                deleteButton.setClickable(false);


                // Must be set before the database deletes start, so that the observer callbacks
                // they trigger do not rebuild the list mid-clean.
                isCleaning = true;

                int total = 0;
                int selectNumber = 0;
                final List<Long> idList = new ArrayList<>();
                List<Integer> updateList = new ArrayList<>();
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    BaseItem baseItem = adapter.getItem(i);
                    if (baseItem instanceof ContentItem) {
                        total++;
                        ContentItem contentItem = (ContentItem)baseItem;
                        if (contentItem.checked) {
                            updateList.add(i);
                            idList.add(contentItem.item.rowId);
                            selectNumber++;
                        }
                    }
                }
                final int resultNum = selectNumber;

                // Deletes the whole table when every content row is selected. Example: with 4 rows
                // all checked, the table is cleared; with 2 of 4 checked, only ids go through the
                // id list.
                final boolean isClearDB = updateList.size() == total;
                Logger.debug("BLOCKED_NOTIFICATION_LIST_ACTIVITY",
                    "deleteDataBaseNotificationInfo, isClearDB = " + isClearDB + ", idList = " + (isClearDB ? null : idList));

                // When not every row is selected, idList is non-empty here, so idList.get(0) in
                // the selection builder cannot fail.
                if (isClearDB || !idList.isEmpty()) {
                    TaskExecutor.getInstance().executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (isClearDB) {
                                try {
                                    getContentResolver().delete(NotificationProvider.getContentUri(AppContext.getInstance()), null, null);
                                } catch (Exception e) {
                                    Logger.debug("BLOCKED_NOTIFICATION_LIST_ACTIVITY", "clearItemStyleType, e = " + e);
                                }
                                return;
                            }
                            // Builds a literal IN list from the row ids. For example, ids 5, 9 and
                            // 12 give the selection "id IN(5, 9, 12)" with no argument array.
                            StringBuilder selection = new StringBuilder("(" + idList.get(0));
                            for (int i = 1; i < idList.size(); i++) {
                                selection.append(", ").append(idList.get(i));
                            }
                            selection.append(")");
                            Logger.debug("BLOCKED_NOTIFICATION_LIST_ACTIVITY", "clearItemStyleType, selection = " + selection);
                            try {
                                int num = AppContext.getInstance().getContentResolver()
                                    .delete(NotificationProvider.getContentUri(AppContext.getInstance()), "id IN" + selection, null);
                                Logger.debug("BLOCKED_NOTIFICATION_LIST_ACTIVITY", "clearItemStyleType, num = " + num);
                            } catch (Exception e) {
                                Logger.debug("BLOCKED_NOTIFICATION_LIST_ACTIVITY", "clearItemStyleType, e = " + e);
                            }
                        }
                    });
                }

                // When everything is cleared, the header at position 0 is prepended so it is
                // marked changed along with the rows.
                if (isClearDB && adapter.getItem(0) instanceof HeaderItem) {
                    updateList.add(0, 0);
                }

                adapter.notifyItemsChanged(updateList, ItemChangeType.CHANGE);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may already be closing by the time this delayed step runs,
                        // for example after a back press.
                        if (isFinishing()) {
                            return;
                        }

                        String entranceValue = getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE");
                        // A launch from the toggle entrance stays on this screen: it re-enables
                        // observer reloads and reloads the list instead of showing the result
                        // page.
                        if (TextUtils.equals("ENTRANCE_VALUE_TOGGLE", entranceValue)) {
                            isCleaning = false;
                            dismissDialog();
                            return;
                        }

                        final String packageName = "NotificationOrganizer";
                        // Opens the result page under the fixed key also used by preloadAd. The
                        // message uses the plural string only when more than one row was selected,
                        // so 0 or 1 takes the singular form.
                        PromoteHelper.startPromotePage(
                            NotificationBlockedActivity.this,
                            packageName,
                            getString(AppResources.StringRes.block_notification_title),
                            getString(AppResources.StringRes.optimized),
                            resultNum > 1 ? getString(AppResources.StringRes.notification_result_content_plural, resultNum)
                                : getString(AppResources.StringRes.notification_result_content_singular, resultNum)

                        );
                        finish();

                    }
                }, 400);
                // Runs right away, before the delayed step. Clearing the stored unchecked ids
                // makes the next load treat every row as checked.
                SettingsStore.createWithName(NotificationBlockedActivity.this, "optimizer_notification_organizer_detail")
                    .putString("PREF_KEY_UN_SELECT_NOTIFICATION_IDS", "");
            }
        });

        // Pairs with the unregister in onDestroy.
        getContentResolver().registerContentObserver(NotificationProvider.getContentUri(this), true, notificationObserver);

        AdHelper.logChance("Notification_List");
        updateAdvertisement();

        Analytics2.logEvent("App_ManyInOne_PlacementViewed", "Content", "NotificationDetail");

        // Preloads an ad for the result page that the delete flow may open.
        PromoteHelper.preloadAd("NotificationOrganizer");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent from a notification click collapses the shade again, as onCreate does. The
        // intent itself is not stored.
        if (intent != null && intent.getBooleanExtra("EXTRA_IS_START_FROM_NOTIFICATION_CLICK", false)) {
            Intent intentToCloseNotificationPanel = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            sendBroadcast(intentToCloseNotificationPanel);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("BLOCKED_NOTIFICATION_LIST_ACTIVITY", "onResume(), startResultAnimator");
        // Reloads the list on every resume while access and the organizer are both on, and resumes
        // the provider that onPause pauses.
        if (AccessibilityChecker.isNotificationAccessGranted(this) && NotificationProvider.isOrganizerEnabled()) {
            dismissDialog();
            NotificationProvider.setPaused(false);
        } else {
            Logger.debug("BLOCKED_NOTIFICATION_LIST_ACTIVITY",
                "onResume(), access granted fail or switch off, startResultAnimator guide activity");
            // Without access, or with the organizer switched off, the user goes to the permission
            // flow and this screen closes.
            OrganizerPermission.openOrganizerActivity(this);
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with setPaused(false) in onResume.
        NotificationProvider.setPaused(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppResources.MenuRes.notification_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow just closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == AppResources.ViewIds.notification_setting) {
            startActivity(new Intent(this, NotificationSettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
            guideView.setVisibility(View.GONE);
            NotificationProvider.reset();
            StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, AppResources.ColorRes.notification_organizer_primary_color));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad view exists only if updateAdvertisement ran. It is destroyed here along with the
        // observer registration.
        if (adLoader != null) {
            adLoader.destroy();
        }
        getContentResolver().unregisterContentObserver(notificationObserver);
    }

    @Override
    public final int getThemeResId() {
        return AppResources.StyleRes.OrganizerBlockedActivityTheme;
    }

    // -- SwipeEvent methods --

    @Override
    public final void onItemSwiped(final int position) {
        // Ignores out-of-range positions and the header row. After removal, the header count
        // excludes the header itself. Example: header plus 3 rows becomes 3 items after a swipe,
        // so totalCount is 2.
        if (position < 0 || position >= adapter.getItemCount()) return;
        final BaseItem item = adapter.getItem(position);
        if (!(item instanceof ContentItem)) return;
        adapter.removeItem(position);
        final BaseItem headerItem = adapter.getItem(0);
        if (headerItem instanceof HeaderItem) {
            HeaderItem header = ((HeaderItem)headerItem);
            header.totalCount = adapter.getItemCount() - 1;//excluding the header
            adapter.updateItem(header);
        }

        // The provider row is deleted off the main thread by its id, passed as a bound argument.
        // The resulting change notification reloads the list unless a clean is running.
        TaskExecutor.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                ContentItem contentItem = (ContentItem)item;
                AppContext.getInstance().getContentResolver()
                    .delete(NotificationProvider.getContentUri(AppContext.getInstance()), "id=?",
                        new String[] { String.valueOf(contentItem.item.rowId) });
            }
        });

        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        // Refreshes the delete button for the remaining rows and rewrites the unchecked ids
        // without the removed row.
        updateEmptyState();
        saveUnselectedIds();

        Analytics2.logEvent("NotiOrganizer_DetailPage_Item_Slided");
    }

    @Override
    public final boolean onItemClicked(int position) {
        // Only content rows with a NotificationInfo can be opened. Every path returns false.
        if (position < 0 || position >= adapter.getItemCount()) {
            return false;
        }

        BaseItem baseItem = adapter.getItem(position);
        if (!(baseItem instanceof ContentItem)) {
            return false;
        }

        final ContentItem contentItem = (ContentItem)baseItem;
        NotificationInfo item = contentItem.item;
        if (item == null) {
            return false;
        }

        // Fires the notification's own content intent first. A canceled intent counts as not sent.
        PendingIntent pendingIntent = item.contentIntent;
        boolean sent = false;
        if (pendingIntent != null) {
            try {
                pendingIntent.send();
                sent = true;
            } catch (PendingIntent.CanceledException e) {
            }
        }
        if (!sent) {
            // Open App by Package Name
            String packageName = item.packageName;
            // Falls back to the app's launcher intent, which is null when the package has no
            // launch activity, in which case nothing opens.
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                // The start goes through the application context, which requires NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getApplicationContext().startActivity(intent);
                } catch (Exception e) {
                    Logger.debug("BLOCKED_NOTIFICATION_LIST_ACTIVITY", "onItemClicked(), start activity failed, e = " + e);
                }
            }
        }

        Analytics2.logEvent("NotiOrganizer_DetailPage_Item_Clicked");

        return false;
    }

    // -- Notification module methods --

    //Read the notifications
    private void dismissDialog() {
        // Loads the list: the query runs on the executor, and filtering and the adapter update run
        // on the handler's thread. The rebuild is skipped when the adapter already shows the same
        // rows in the same order, which keeps current check states and avoids a redraw.
        TaskExecutor.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<NotificationInfo> infos = NotificationProvider.queryNotifications(true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("BLOCKED_NOTIFICATION_LIST_ACTIVITY", "updateNotificationInfoList()");
                        progressBar.setVisibility(View.GONE);

                        List<NotificationInfo> existedInfos = new ArrayList<>();
                        // Installed packages are fetched once per load and matched by package name
                        // against every notification, so rows from uninstalled apps are dropped.
                        List<PackageInfo> packageInfoList = getPackageManager().getInstalledPackages(0);

                        for (NotificationInfo notificationInfo: infos) {
                            boolean appInstalled = false;
                            for (PackageInfo packageInfo : packageInfoList) {
                                if (TextUtils.equals(notificationInfo.packageName, packageInfo.packageName)) {
                                    appInstalled = true;
                                    break;
                                }
                            }

                            if (appInstalled) {
                                existedInfos.add(notificationInfo);
                            }
                        }

                        // On the first load ever, logs the row count as a bucket, for example 7
                        // becomes "6-10", and sets the flag so it is logged once.
                        if (!SettingsStore.getInstance().getBoolean("hasRecordFirstTimeUseOrganizer", false)) {
                            int count = existedInfos.size();
                            Analytics.logEvent("noti_detail_page_first_view", "pushcount", count == 0 ? "0" :
                                count <= 5 ? "1-5" :
                                    count <= 10 ? "6-10" :
                                        count <= 15 ? "11-15" :
                                            ">15");
                            SettingsStore.getInstance().putBoolean("hasRecordFirstTimeUseOrganizer", true);
                        }

                        // An empty result clears the adapter, so the empty view shows and the
                        // delete button is disabled.
                        if (existedInfos.isEmpty()) {
                            adapter.updateDataSet(null);
                            updateEmptyState();
                            return;
                        }

                        // The adapter holds the header plus one row per notification, so the count
                        // must equal size plus 1. Example: header plus 3 rows matches 3
                        // notifications only if the row ids at positions 1 to 3 match in order.
                        boolean isSameList = adapter.getItemCount() == existedInfos.size() + 1;
                        if (isSameList) {
                            for (int i = 0, size = existedInfos.size(); i < size; i++) {
                                BaseItem item = adapter.getItem(i + 1);
                                if (item instanceof ContentItem
                                    && ((ContentItem) item).item.rowId == existedInfos.get(i).rowId) {
                                    continue;
                                }
                                isSameList = false;
                                break;
                            }
                        }
                        if (isSameList) {
                            Logger.debug("BLOCKED_NOTIFICATION_LIST_ACTIVITY", "updateNotificationInfoList(), isSameList, return");
                            return;
                        }

                        List<BaseItem> adapterItems = new ArrayList<>();
                        List<Long> unSelectIds = getUnselectedIds();
                        boolean allChecked = true;
                        for (NotificationInfo info : existedInfos) {
                            // Rows default to checked. Only ids saved as unchecked start
                            // unchecked, and a single unchecked row leaves the header unchecked.
                            boolean isChecked = !unSelectIds.contains(info.rowId);
                            if (allChecked && !isChecked) {
                                allChecked = false;
                            }

                            ContentItem contentItem = new ContentItem(info, isChecked);
                            contentItem.checkedChangeListener = itemCheckListener;
                            adapterItems.add(contentItem);
                        }

                        HeaderItem headerItem = new HeaderItem(existedInfos.size(), allChecked);
                        headerItem.checkedChangeListener = headerCheckListener;

                        // The header goes to index 0, the slot the check listeners and the delete
                        // flow read it from.
                        adapterItems.add(0, headerItem);
                        adapter.updateDataSet(adapterItems);

                        updateEmptyState();
                    }
                });

            }
        });
    }

    /**
     * The empty view shows only when the adapter has no items at all. The delete button is
     * clickable and styled as active only when at least one content row is checked.
     */
    private void updateEmptyState() {
        emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);

        boolean canDelete = false;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            BaseItem baseItem = adapter.getItem(i);
            if (baseItem instanceof ContentItem) {
                if (((ContentItem) baseItem).checked) {
                    canDelete = true;
                }
            }
        }
        deleteButton.setClickable(canDelete);
        if (canDelete) {
            deleteButton.setBackgroundResource(AppResources.DrawableRes.button_custom);
        } else {
            deleteButton.setBackgroundResource(AppResources.DrawableRes.shape_notification_organizer_clear_empty);
        }
    }

    /**
     * Parses the stored comma-separated ids. For example, "3,8" gives [3, 8]. An entry that fails
     * to parse is skipped after its stack trace is printed.
     */
    private java.util.List<Long> getUnselectedIds() {
        List<Long> idList = new ArrayList<>();
        String unSelectIds = SettingsStore.createWithName(this, "optimizer_notification_organizer_detail")
            .getString("PREF_KEY_UN_SELECT_NOTIFICATION_IDS", "");
        String[] split = unSelectIds.split(",");
        for (String id : split) {
            try {
                idList.add(Long.parseLong(id));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return idList;
    }

    /**
     * Stores the row ids of all unchecked content rows joined by commas. For example, unchecked
     * rows 4 and 7 give "4,7", and no unchecked rows give an empty string.
     */
    private void saveUnselectedIds() {
        List<Long> idList = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            BaseItem item = adapter.getItem(i);
            if (item instanceof  ContentItem) {
                ContentItem contentItem = ((ContentItem) item);
                if (!contentItem.checked) {
                    idList.add(contentItem.item.rowId);
                }
            }
        }
        SettingsStore.createWithName(this, "optimizer_notification_organizer_detail")
            .putString("PREF_KEY_UN_SELECT_NOTIFICATION_IDS", TextUtils.join(",", idList));
    }

    // -- Ads methods --

    private NativeAdView adLoader;

    /**
     * Creates the ad view once per activity. Later calls do nothing while it exists.
     */
    private void updateAdvertisement() {
        Logger.debug("NotificationOrganizer", "updateAdvertisement()");

        if (adLoader == null) {
            adLoader = new NativeAdView(AppContext.getInstance(), "Notification_List");
            adLoader.setAutoSwitchAd(0);
            // Setting the switch listener starts loading an ad for the list.
            adLoader.setSwitchListener(new ExpressAdView2.SwitchListener() {
                @Override
                public void onAdLoaded(ExpressAdView2 adBase, AdError2 error) {

                }

                @Override
                public void onAdReady(ExpressAdView2 adView) {
                    // A view can have only one parent, so the ad view is detached from any earlier
                    // container before it is added here.
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    adsContainer.addView(adView);
                    adsContainer.setVisibility(View.VISIBLE);
                    // Showing the ad also ends the loading overlay ahead of its 3-second timeout.
                    loadingLayout.setVisibility(View.GONE);

                    final SessionManager.SessionData sessionData = SessionManager.getInstance().session;
                    if (sessionData != null) {
                        AdTracker.log(sessionData.getAdId());
                    }
                }
            });
        }
    }
}
