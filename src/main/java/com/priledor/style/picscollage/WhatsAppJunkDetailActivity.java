/*
 * Lists the files of one WhatsApp junk category from PhotoJunkManager and lets the user delete a
 * chosen subset; the category comes from the WHATS_APP_JUNK_TYPE intent extra. buildItems puts an
 * ad header first. It then splits the files by JunkFileUtils.getTimeCategory into up to four age
 * headers, using rows of up to three files for images, videos and GIFs and one item per file for
 * other types. addSelectedFile and removeSelectedFile maintain selectedFiles. A full adapter
 * change reads that list to update the clean button, and the confirm dialog deletes those files,
 * reports them in a toast, clears the list and rebuilds the items.
 */
package com.priledor.style.picscollage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bridazo.test.view.TouchableRecycleView;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class WhatsAppJunkDetailActivity extends SessionTrackingActivity {
    private ExpressAdView2 adView;
    /**
     * Files currently chosen for deletion, in the order they were added; nothing stops the same
     * file being added twice.
     */
    List<File> selectedFiles = new ArrayList<>();
    CommonAdapter<BaseItem> adapter;
    private TextView totalSizeText;
    private RecyclerView.AdapterDataObserver adapterDataObserver;
    private Toolbar toolbar;
    Button cleanButton;
    /**
     * Set on the first scroll event, which also turns the adapter's entrance animation off, so
     * only the items shown before any scrolling animate.
     */
    boolean hasScrolled;

    /**
     * Opens a tapped media file. Images go to WhatsAppPhotoViewActivity with the path in
     * PICTURE_PATH. Every other type goes to whatever app handles ACTION_VIEW for its MIME type,
     * with read permission granted on the URI.
     */
    private WhatsAppMediaJunkSection.MediaJunkClickListener itemFileClickListener = new WhatsAppMediaJunkSection.MediaJunkClickListener() {
        @Override
        public void onItemClick(File file, String juckType) {
            if (juckType.equals("WHATS_APP_JUNK_IMAGE")) {
                Intent intent = new Intent(WhatsAppJunkDetailActivity.this, WhatsAppPhotoViewActivity.class);
                intent.putExtra("PICTURE_PATH", file.getPath());
                startActivity(intent);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String type = JunkFileUtils.getMimeType(file);
                    intent.setDataAndType(FileUriHelper.fromPath(file.getPath()), type);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Used by the one-file-per-row items; always opens the file in an external viewer, with the
     * same catch-and-print handling as the media listener.
     */
    private WhatsAppOtherJunkItem.OtherJunkClickListener checkBoxFileClickListener = new WhatsAppOtherJunkItem.OtherJunkClickListener() {
        @Override
        public void onFileClick(File file) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String type = JunkFileUtils.getMimeType(file);
                intent.setDataAndType(FileUriHelper.fromPath(file.getPath()), type);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme is called before setContentView so the layout inflates against the WhatsApp
        // theme.
        setTheme(AppResources3.StyleRes.AppTheme_WhatsApp);
        setContentView(AppResources3.LayoutRes.activity_whats_app_detail);
        getWindow().setBackgroundDrawable(null);

        AdEventLogger.logChance("express_ad_clean_photo_top_content");
        adView = new ExpressAdView(this, "express_ad_clean_photo_top_content");
        adView.setSwitchListener(null);
        // Maps each AdStatistics field to a view ID inside express_ad_photo_manager_layout before
        // the layout is handed to the ad view.
        AdStatistics adCustomLayoutBuilder = new AdStatistics(AppResources3.LayoutRes.express_ad_photo_manager_layout);
        adCustomLayoutBuilder.loads = AppResources3.ViewIds.action;
        adCustomLayoutBuilder.shows = AppResources3.ViewIds.choice;
        adCustomLayoutBuilder.failures = AppResources3.ViewIds.subtitle;
        adCustomLayoutBuilder.closes = AppResources3.ViewIds.icon;
        adCustomLayoutBuilder.errors = AppResources3.ViewIds.primary;
        adCustomLayoutBuilder.clicks = AppResources3.ViewIds.title;
        adView.setCustomLayout(adCustomLayoutBuilder);
        // Posting defers the first ad request until the UI thread's queue reaches it, after
        // onCreate has returned.
        adView.post(() -> loadAd());


        //toolbar
        toolbar = findViewById(AppResources3.ViewIds.toolbar);
        android.support.graphics.drawable.VectorDrawableCompat backDrawable = android.support.graphics.drawable.VectorDrawableCompat.create(getResources(),
                AppResources3.DrawableRes.ic_arrow_back_black, null);
        toolbar.setNavigationIcon(backDrawable);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener((v) -> {
            onNavigationClick(v);
        });


        //TextView show size
        totalSizeText = findViewById(AppResources3.ViewIds.detail_total_size_tv);
        // Shows the size of the whole category's file list, not of the current selection.
        updateTotalSize();

        cleanButton = findViewById(AppResources3.ViewIds.clean_button);

        TouchableRecycleView mRecyclerView = findViewById(AppResources3.ViewIds.clean_recycle_view);

        adapter = new CommonAdapter<>(buildItems());
        adapter.getAnimationConfig()
                .setEnabled(true)
                .setDuration(375L)
                .setInterpolator(new EaseInterpolator());

        // Only onChanged is overridden, so only whole-set notifications such as
        // notifyDataSetChanged refresh the total text and the button. An empty selection turns the
        // button gray and unclickable.
        adapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateTotalSize();
                if (selectedFiles.size() == 0) {
                    cleanButton.setBackgroundResource(AppResources3.DrawableRes.whats_app_clean_wait_gray_button);
                    cleanButton.setClickable(false);
                } else {
                    // The enabled background is looked up from the buttonCustom theme attribute
                    // rather than a fixed drawable.
                    cleanButton.setBackgroundResource(ThemeUtils.getThemeResourceId(WhatsAppJunkDetailActivity.this, AppResources3.AttrRes.buttonCustom));
                    cleanButton.setClickable(true);
                }
            }
        };
        adapter.registerAdapterDataObserver(adapterDataObserver);
        mRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!hasScrolled) {
                    hasScrolled = true;
                    adapter.getAnimationConfig().setEnabled(false);
                }
            }
        });

        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CleanConfirmDialog cleanConfirmDialog = new CleanConfirmDialog(WhatsAppJunkDetailActivity.this);
                cleanConfirmDialog.listener = new CleanConfirmDialog.OnCleanConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Size and count are read before selectedFiles is cleared at the end of
                        // this method. The HashSet drops repeated entries, so each file reaches
                        // deleteJunk once.
                        long totalSize = JunkFileUtils.getTotalSize(selectedFiles);
                        String sizeString = new FileSize(totalSize).display;
                        String junkType = getIntent().getStringExtra("WHATS_APP_JUNK_TYPE");
                        PhotoJunkManager.getInstance().deleteJunk(junkType,
                                JunkFileUtils.toFileList(new HashSet<>(selectedFiles)), null);
                        View toastView = View.inflate(WhatsAppJunkDetailActivity.this, AppResources3.LayoutRes.whats_app_clean_toast, null);
                        TextView toastSizeText = toastView.findViewById(AppResources3.ViewIds.toast_clean_size);
                        TextView toastFileNumberText = toastView.findViewById(AppResources3.ViewIds.toast_clean_number);
                        int selectSize = selectedFiles.size();
                        String text = getResources().getString(AppResources3.StringRes.whats_app_toast_clean, sizeString);
                        // Finds the size inside the formatted message so only that part is colored
                        // green; if it is absent, indexOf gives -1 and no span is set.
                        int startIndex = text.indexOf(sizeString);
                        SpannableString spannableString = new SpannableString(text);
                        if (startIndex >= 0) {
                            ForegroundColorSpan colorSpanOK = new ForegroundColorSpan(getResources().getColor(AppResources3.ColorRes.primary_green));
                            spannableString.setSpan(colorSpanOK, startIndex, startIndex + sizeString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        toastSizeText.setText(spannableString);
                        toastFileNumberText.setText(getResources().getString(AppResources3.StringRes.whats_app_toast_file_number, selectSize));
                        // The inflated layout becomes the toast's whole view, built on the
                        // application context.
                        Toast toast = new Toast(getApplicationContext());
                        toast.setView(toastView);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                        // Empties the selection, then replaces every item with a list rebuilt from
                        // PhotoJunkManager's current list for this category.
                        selectedFiles.clear();
                        adapter.updateDataSet(buildItems());
                    }
                };
                DialogUtils.show(cleanConfirmDialog);
            }
        });
        // setOnClickListener makes a view clickable, so the button is disabled only after the
        // listener is set. It stays disabled until onChanged sees a non-empty selection.
        cleanButton.setClickable(false);
        selectedFiles.clear();
    }

    private void loadAd() {
        adView.switchAdInitiative();
    }


    /**
     * The intent must carry WHATS_APP_JUNK_TYPE, since a switch on a null String throws
     * NullPointerException. An unknown type leaves the text unchanged. Each case sums the full
     * list of its category through an unmodifiable view.
     */
    void updateTotalSize() {
        String junkType = getIntent().getStringExtra("WHATS_APP_JUNK_TYPE");
        switch (junkType) {
            case "WHATS_APP_JUNK_IMAGE":
                totalSizeText.setText(new FileSize(JunkFileUtils.getTotalSize(Collections.unmodifiableList(PhotoJunkManager.getInstance().imageFiles))).display);
                break;
            case "WHATS_APP_JUNK_VIDEO":
                totalSizeText.setText(new FileSize(JunkFileUtils.getTotalSize(Collections.unmodifiableList(PhotoJunkManager.getInstance().videoFiles))).display);
                break;
            case "WHATS_APP_JUNK_GIF":
                totalSizeText.setText(new FileSize(JunkFileUtils.getTotalSize(Collections.unmodifiableList(PhotoJunkManager.getInstance().gifFiles))).display);
                break;
            case "WHATS_APP_JUNK_AUDIO":
                totalSizeText.setText(new FileSize(JunkFileUtils.getTotalSize(Collections.unmodifiableList(PhotoJunkManager.getInstance().audioFiles))).display);
                break;
            case "WHATS_APP_JUNK_VOICE":
                totalSizeText.setText(new FileSize(JunkFileUtils.getTotalSize(Collections.unmodifiableList(PhotoJunkManager.getInstance().voiceFiles))).display);
                break;
            case "WHATS_APP_JUNK_DOCUMENT":
                totalSizeText.setText(new FileSize(JunkFileUtils.getTotalSize(Collections.unmodifiableList(PhotoJunkManager.getInstance().documentFiles))).display);
                break;
            default:
                break;
        }
    }

    private void onNavigationClick(View v) {
        finish();
    }


    /**
     * Besides returning items, this sets the toolbar title for the category. An unknown type or an
     * empty list returns an empty list with no ad header. Otherwise the ad header comes first,
     * followed by headers in category order 1 to 4, each added only if it has files.
     */
    List<BaseItem> buildItems() {
        List<BaseItem> mItems = new ArrayList<>();
        List<File> files = null;
        String junkType = getIntent().getStringExtra("WHATS_APP_JUNK_TYPE");
        switch (junkType) {
            case "WHATS_APP_JUNK_IMAGE":
                toolbar.setTitle(getString(AppResources3.StringRes.image_message));
                files = Collections.unmodifiableList(PhotoJunkManager.getInstance().imageFiles);
                break;
            case "WHATS_APP_JUNK_VIDEO":
                toolbar.setTitle(getString(AppResources3.StringRes.video_message));
                files = Collections.unmodifiableList(PhotoJunkManager.getInstance().videoFiles);
                break;
            case "WHATS_APP_JUNK_GIF":
                toolbar.setTitle(getString(AppResources3.StringRes.gif_message));
                files = Collections.unmodifiableList(PhotoJunkManager.getInstance().gifFiles);
                break;
            case "WHATS_APP_JUNK_AUDIO":
                toolbar.setTitle(getString(AppResources3.StringRes.audio_message));
                files = Collections.unmodifiableList(PhotoJunkManager.getInstance().audioFiles);
                break;
            case "WHATS_APP_JUNK_VOICE":
                toolbar.setTitle(getString(AppResources3.StringRes.voice_message));
                files = Collections.unmodifiableList(PhotoJunkManager.getInstance().voiceFiles);
                break;
            case "WHATS_APP_JUNK_DOCUMENT":
                toolbar.setTitle(getString(AppResources3.StringRes.documents_message));
                files = Collections.unmodifiableList(PhotoJunkManager.getInstance().documentFiles);
                break;
            default:
                break;
        }

        if (files == null || files.isEmpty()) {
            return mItems;
        }

        mItems.add(new AdHeaderItem(adView));

        List<File> weekAgoFiles = new ArrayList<>();
        List<File> weekFiles = new ArrayList<>();
        List<File> yesterdayFiles = new ArrayList<>();
        List<File> todayFiles = new ArrayList<>();

        for (File f : files) {
            // Only categories 1 to 4 are kept; a file with any other value appears under no
            // header.
            int time = JunkFileUtils.getTimeCategory(f);
            switch (time) {
                case 1:
                    weekAgoFiles.add(f);
                    break;
                case 2:
                    weekFiles.add(f);
                    break;
                case 3:
                    yesterdayFiles.add(f);
                    break;
                case 4:
                    todayFiles.add(f);
                    break;
            }
        }

        if (!weekAgoFiles.isEmpty()) {
            // Images, videos and GIFs get grid rows of up to three files; audio, voice and
            // documents get one checkable item per file.
            if (junkType.equals("WHATS_APP_JUNK_IMAGE") || junkType.equals("WHATS_APP_JUNK_VIDEO")
                    || junkType.equals("WHATS_APP_JUNK_GIF")) {
                mItems.add(createPairedItems(weekAgoFiles, 1, junkType));
            } else {
                mItems.add(createSingleItems(weekAgoFiles, 1, junkType));
            }
        }

        if (!weekFiles.isEmpty()) {
            if (junkType.equals("WHATS_APP_JUNK_IMAGE") || junkType.equals("WHATS_APP_JUNK_VIDEO")
                    || junkType.equals("WHATS_APP_JUNK_GIF")) {
                mItems.add(createPairedItems(weekFiles, 2, junkType));
            } else {
                mItems.add(createSingleItems(weekFiles, 2, junkType));
            }
        }

        if (!yesterdayFiles.isEmpty()) {
            if (junkType.equals("WHATS_APP_JUNK_IMAGE") || junkType.equals("WHATS_APP_JUNK_VIDEO")
                    || junkType.equals("WHATS_APP_JUNK_GIF")) {
                mItems.add(createPairedItems(yesterdayFiles, 3, junkType));
            } else {
                mItems.add(createSingleItems(yesterdayFiles, 3, junkType));
            }
        }

        if (!todayFiles.isEmpty()) {
            if (junkType.equals("WHATS_APP_JUNK_IMAGE") || junkType.equals("WHATS_APP_JUNK_VIDEO")
                    || junkType.equals("WHATS_APP_JUNK_GIF")) {
                mItems.add(createPairedItems(todayFiles, 4, junkType));
            } else {
                mItems.add(createSingleItems(todayFiles, 4, junkType));
            }
        }
        return mItems;
    }


    /**
     * The header's title is the bucket's total size text. Each row links back to this header
     * through selection and uses the media click listener.
     */
    private WhatsAppJunkHeaderItem createPairedItems(List<File> filesList, int category, String junkType) {
        long size = JunkFileUtils.getTotalSize(filesList);
        String sizeString = new FileSize(size).display;
        WhatsAppJunkHeaderItem headerItem = new WhatsAppJunkHeaderItem(category, sizeString);
        int index = 0;
        // Groups the files into rows of up to three
        while (index < filesList.size()) {
            List<File> items = new ArrayList<>();
            items.add(filesList.get(index));
            index++;
            if (index < filesList.size()) {
                items.add(filesList.get(index));
                index++;
            }
            if (index < filesList.size()) {
                items.add(filesList.get(index));
            }
            WhatsAppMediaJunkSection item = new WhatsAppMediaJunkSection(this, items, junkType);
            headerItem.children.add(item);
            item.listener = itemFileClickListener;
            item.selection = headerItem;
            // The third file is taken without advancing index, so this increment covers it. With
            // five files, the first row takes 0, 1 and 2 and index ends at 3. The second row takes
            // 3 and 4, index reaches 5 and then 6 here, and the loop stops.
            index++;
        }
        return headerItem;
    }


    /**
     * Builds a date header with one WhatsAppOtherJunkItem per file. Each item points back to the
     * header through parentHeader and opens its file through the external-viewer listener.
     */
    private WhatsAppDateHeaderSection createSingleItems(List<File> filesList, int category, String junkType) {
        long size = JunkFileUtils.getTotalSize(filesList);
        String sizeString = new FileSize(size).display;
        WhatsAppDateHeaderSection headerItem = new WhatsAppDateHeaderSection(category, sizeString);
        for (int i = 0; i < filesList.size(); i++) {
            WhatsAppOtherJunkItem item = new WhatsAppOtherJunkItem(WhatsAppJunkDetailActivity.this, filesList.get(i), junkType);
            headerItem.items.add(item);
            item.listener = checkBoxFileClickListener;
            item.parentHeader = headerItem;
        }
        return headerItem;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.unregisterAdapterDataObserver(adapterDataObserver);
        if (adView != null) {
            adView.destroy();
        }
        selectedFiles.clear();
    }

    /**
     * Adds without checking for duplicates; removeSelectedFile removes only the first equal entry,
     * as List.remove(Object) does.
     */
    public void addSelectedFile(File file) {
        selectedFiles.add(file);
    }

    public void removeSelectedFile(File file) {
        selectedFiles.remove(file);
    }

    /**
     * Top-level list row that hosts the shared ad view. It has no tree parent, and equals returns
     * false even against itself, so no comparison by equals ever matches it.
     */
    final class AdHeaderItem extends BaseItem implements Item {

        @Override
        public void bindViewHolder(CommonAdapter adapter, RecyclerView.ViewHolder holder, int position) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            // A View can have only one parent and addView throws if it already has one. The ad
            // view is therefore attached only while it is detached, and a later rebind leaves it
            // where it is.
            if (adView.getParent() == null) {
                adViewHolder.adContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        @Override
        public TreeNode getParent() {
            return null;
        }

        @Override
        public void setParent(TreeNode payloadSource) {

        }

        @Override
        public boolean equals(Object o) {
            return false;
        }

        private ExpressAdView2 adView;

        AdHeaderItem(ExpressAdView2 adView) {
            this.adView = adView;
        }

        @Override
        public int getLayoutId() {
            return AppResources3.LayoutRes.item_whats_app_ad;
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(CommonAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
            return new AdViewHolder(inflater.inflate(AppResources3.LayoutRes.item_whats_app_ad, parent, false), adapter);
        }

        final class AdViewHolder extends BaseViewHolder {
            ViewGroup adContainer;

            AdViewHolder(View view, CommonAdapter adapter) {
                super(view, adapter);
                adContainer = (ViewGroup) view.findViewById(AppResources3.ViewIds.whats_app_ad_container);
            }
        }
    }

}
