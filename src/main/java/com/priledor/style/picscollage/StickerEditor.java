/*
 * Lets the user place up to 15 stickers on the photo, move them with ReshaperContainerView, and
 * see them rendered by the preview as one combined filter. A StickerGroupFragment in the menu area
 * lists groups; choosing one starts StickerGroupActivity with request code 98. The result comes
 * back through setArguments, which loads the chosen bitmap, centers it, and adds it to the overlay
 * and to stickerMap. Overlay edits call back into onItemChanged and its siblings, which re-project
 * sticker corners into normalized image coordinates. onStart bakes the render into the edit state,
 * cancelEdit discards it, and onExit detaches listeners and hides the fragment.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lantavel.colorcam.sticker.Sticker;
import com.lantavel.colorcam.sticker.StickerGroup;
import com.lantavel.colorcam.widget.ReshaperContainerView;
import com.lantavel.colorcam.widget.ZoomGPUImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StickerEditor extends EditFeaturePanel implements ReshaperContainerView.ReshaperChangedListener,
        StickerGroupAdapter.GroupSelectListener {
    private ReshaperContainerView reshaperView;
    private FrameLayout stickerContainer;
    /**
     * Id of the layout hosting the sticker fragment; fragment transactions add into it.
     */
    private int containerId;
    /**
     * Scratch matrices kept as fields and reused by every updateStickerTransform call.
     */
    private Matrix transformMatrix = new Matrix();
    private Matrix inverseMatrix = new Matrix();
    private Handler handler = new Handler();
    /**
     * Maps each overlay shape to its filter parameters. Insertion order sets the layer order in
     * buildCombinedFilter, and the size is checked against the 15-sticker limit.
     */
    private LinkedHashMap<PolygonShape, ColorFilterParams> stickerMap = new LinkedHashMap<>();
    /**
     * Kept in a field so onExit can remove the same listener instance; a fresh method reference
     * would be a different object.
     */
    private final ZoomGPUImageView.OnOuterMatrixChangedListener matrixListener = this::updateReshaperMatrix;

    public StickerEditor(Activity activity, Bundle arguments) {
        super(activity, arguments);
        // When the fragment already has a view, its parent layout and id are reused so the
        // fragment stays where it is. Otherwise, a new FrameLayout gets a generated id.
        Fragment fragment = findStickerFragment();
        if (fragment != null && fragment.getView() != null) {
            stickerContainer = (FrameLayout) fragment.getView().getParent();
            containerId = stickerContainer.getId();
        } else {
            stickerContainer = new FrameLayout(context);
            containerId = View.generateViewId();
            stickerContainer.setId(containerId);
        }
    }

    @Override
    public final void onEnter(int prevIndex) {
        super.onEnter(prevIndex);
        editViewHandler.setCurrentMenu(controllerName);
        editViewHandler.hideMenuDot(controllerName);

        // A View can have only one parent, and adding one that already has a parent throws. The
        // old overlay and the container are therefore detached before being added again.
        if (reshaperView != null && reshaperView.getParent() != null) {
            ((ViewGroup) reshaperView.getParent()).removeView(reshaperView);
        }
        reshaperView = new ReshaperContainerView(context);

        zoomImageView.addOuterMatrixChangedListener(matrixListener);
        reshaperView.setOnReshaperChangedListener(this);
        reshaperView.resetSelectedFlag();

        if (stickerContainer.getParent() != null) {
            ((ViewGroup) stickerContainer.getParent()).removeView(stickerContainer);
        }
        menuContainer.addView(stickerContainer);

        StickerGroup storeGroup = arguments.getParcelable("apply_store_item");

        // commitNow adds the fragment synchronously, so lookups by tag find it right away. An
        // existing fragment is only shown again, because onExit hides rather than removes it.
        StickerGroupFragment fragmentManager = findStickerFragment();
        if (fragmentManager == null) {
            fragmentManager = StickerGroupFragment.newInstance(storeGroup, true, 0);

            ActivityContext host = (ActivityContext) context;
            host.getFragmentManagerCompat().beginTransaction()
                    .add(containerId, fragmentManager, "FRAGMENT_STICKERGROUP")
                    .commitNow();
        } else {
            ActivityContext host = (ActivityContext) context;
            host.getFragmentManagerCompat().beginTransaction().show(fragmentManager).commit();
        }
        fragmentManager.listener = this;

        if (reshaperView.getParent() != null) {
            ((ViewGroup) reshaperView.getParent()).removeView(reshaperView);
        }
        overlayContainer.addView(reshaperView);

        // A store group passed in the arguments opens the store straight away.
        if (storeGroup != null) {
            openStickerStore(storeGroup);
        }
    }

    private void updateReshaperMatrix(Matrix matrix) {
        reshaperView.applyMatrix(matrix);
    }

    /**
     * Request code 98 is the value setArguments matches when the result is handed back. The passed
     * offset lets the group list scroll back to where it was.
     */
    private void openStickerStore(StickerGroup storeGroup) {
        Intent intent = new Intent();
        intent.setClass(context, StickerGroupActivity.class);
        intent.putExtra("EXTRA_SELECTED_GROUP", storeGroup);
        intent.putExtra("EXTRA_OFFSET", findStickerFragment().getHorizontalOffset());
        ((Activity) context).startActivityForResult(intent, 98);
        ((Activity) context).overridePendingTransition(R.anim.a6, R.anim.aj);
        editViewHandler.dismissOverlay();
    }

    /**
     * Confirmation is asked only when at least one sticker is placed.
     */
    @Override
    protected final boolean needsConfirmation() {
        return !stickerMap.isEmpty();
    }

    /**
     * With stickers placed, stores the rendered result in the edit state and logs their tags. The
     * topic events are logged either way. The overlay and map are then cleared, and the preview
     * returns to the edit state's current bitmap with no filter.
     */
    @Override
    protected final void onStart() {
        if (!stickerMap.isEmpty()) {
            getEditState().updateBitmap(zoomImageView.getResultBitmap(), false);
            List<String> names = new ArrayList<>();
            for (PolygonShape polygon : stickerMap.keySet()) {
                names.add(polygon.tag);
            }
            Analytics.logEvent("edit_sticker_saved", "group_name", names.toString());
        }

        EventTracker.logTopicEvent("topic-6xvdcmwe5", "edit_stickers_applied");
        EventTracker.logTopicEvent("topic-6xvdcmwe5", "edit_feature_applied");

        reshaperView.removeAllItems();
        stickerMap.clear();

        editViewHandler.setBitmap(getEditState().getCurrentBitmap());
        zoomImageView.setFilter(null);
        hidePanel();
    }

    /**
     * Drops all placed stickers without touching the edit state.
     */
    @Override
    protected final void cancelEdit() {
        reshaperView.removeAllItems();
        stickerMap.clear();

        zoomImageView.setFilter(null);
        hidePanel();
    }

    /**
     * Hides rather than removes the fragment so the next onEnter reuses it. Removing pending
     * handler callbacks stops a deferred store opening from firing after exit.
     */
    @Override
    public final void onExit(int nextIndex) {
        super.onExit(nextIndex);

        reshaperView.removeAllItems();

        zoomImageView.setOnClickListener(null);
        zoomImageView.removeOuterMatrixChangedListener(matrixListener);
        reshaperView.setOnReshaperChangedListener(null);
        reshaperView.setReshaperEventListener(null);

        StickerGroupFragment fragmentManager = findStickerFragment();
        if (fragmentManager != null) {
            ((ActivityContext) context).getFragmentManagerCompat().beginTransaction().hide(fragmentManager).commit();
            fragmentManager.listener = null;
        }

        stickerMap.clear();

        handler.removeCallbacksAndMessages(null);
    }

    private void updateStickerMatrix(Matrix matrix) {
        reshaperView.applyMatrix(matrix);
    }

    @Override
    public final void setArguments(Bundle args) {
        super.setArguments(args);
        // With EXTRA_REQUEST_CODE present, this handles a returned store result. Otherwise, it
        // looks for a store group in the controller arguments and opens the store 500 ms later.
        if (args.containsKey("EXTRA_REQUEST_CODE")) {
            int requestCode = args.getInt("EXTRA_REQUEST_CODE");

            switch (requestCode) {
                case 98:
                    int offset = args.getInt("EXTRA_OFFSET");
                    StickerGroup selectedGroup = args.getParcelable("EXTRA_SELECTED_GROUP");

                    StickerGroupFragment fragmentManager = findStickerFragment();
                    if (fragmentManager != null) {
                        fragmentManager.scrollToOffset(offset);
                        fragmentManager.selectGroup(selectedGroup);
                    }

                    // Only an OK result carrying a sticker adds anything. The panel is shown
                    // whenever a sticker came back, even if its bitmap did not load.
                    int resultCode = args.getInt("EXTRA_RESULT_CODE");
                    if (resultCode == Activity.RESULT_OK) {
                        Sticker targetSticker = args.getParcelable("EXTRA_STICKER_TO_SHOW");
                        if (targetSticker != null) {
                            Bitmap bitmap = null;
                            // Only downloaded stickers are loaded. inDensity 480 with the device
                            // density as target makes BitmapFactory scale the image, for example
                            // halving it on a 240 dpi screen.
                            if (targetSticker.isDownloaded()) {
                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                opts.inDensity = 480;
                                opts.inTargetDensity = AppContext.getContext().getResources().getDisplayMetrics().densityDpi;
                                ImageOptions2.BitmapLoadOptionsBuilder optionsBuilder =
                                        new ImageOptions2.BitmapLoadOptionsBuilder();
                                optionsBuilder.bitmapLoadOptions = opts;
                                optionsBuilder.cacheInMemory = true;
                                ImageOptions2 displayOptions = optionsBuilder.build();
                                ImageLoader2 imageLoader = ImageLoader2.getInstance();
                                String source;
                                // Bundled stickers come from assets under Stickers/pack/file.
                                // Others come from the PNG file if one exists, else from the
                                // sticker's file path.
                                if (targetSticker.bundled) {
                                    String assetPath = "Stickers/" + targetSticker.packName + "/" + targetSticker.fileName;
                                    source = ImageSource2.ImageSourceType.ASSETS.wrap(assetPath);
                                } else {
                                    String str = targetSticker.hasPngFile() ? targetSticker.getPngPath() : targetSticker.getFilePath();
                                    source = ImageSource2.ImageSourceType.FILE.wrap(str);
                                }
                                bitmap = imageLoader.loadBitmap(source, displayOptions);
                            }
                            String name = targetSticker.packName;
                            if (bitmap != null && stickerMap != null && reshaperView != null) {
                                // At 15 placed stickers, a toast is shown instead of adding
                                // another.
                                if (stickerMap.size() >= 15) {
                                    Toast.makeText(context, context.getString(R.string.az9),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    int w = reshaperView.getWidth();
                                    int h = reshaperView.getHeight();
                                    int bw = bitmap.getWidth();
                                    int bh = bitmap.getHeight();
                                    // Centers the sticker in the overlay using integer subtraction
                                    // and halving, so a 1080-wide overlay and a 301-wide bitmap
                                    // give left 389.
                                    float left = (w - bw) / 2;
                                    float top = (h - bh) / 2;
                                    float[] temp1 = {left, top, left + bw, top + bh};
                                    RectF rect = new RectF(temp1[0], temp1[1], temp1[2], temp1[3]);
                                    PolygonShape polygonShape = reshaperView
                                            .addSticker(name, rect, true);
                                    ColorFilterParams colorFilterParams = new ColorFilterParams();
                                    colorFilterParams.setBitmap(bitmap);
                                    colorFilterParams.intensity = 1.0F;
                                    // Coordinates are set before the filter is rebuilt so the
                                    // rebuilt filter already has this sticker's position.
                                    updateStickerTransform(polygonShape, colorFilterParams);
                                    reshaperView.addItem(polygonShape, true);
                                    stickerMap.put(polygonShape, colorFilterParams);
                                    zoomImageView.setFilter(buildCombinedFilter());
                                }
                            }
                            showPanel();
                        }
                    }
                    break;
            }

        } else {
            StickerGroup storeGroup = arguments.getParcelable("apply_store_item");
            if (storeGroup != null) {
                StickerGroupFragment fragmentManager = findStickerFragment();
                if (fragmentManager != null) {
                    fragmentManager.selectGroup(storeGroup);
                }
                // Posted with a delay through handler, so onExit's removeCallbacksAndMessages
                // cancels it if the editor closes first.
                handler.postDelayed(() -> {
                    openStickerStoreDeferred(storeGroup);
                }, 500);
            }
        }
    }

    private void openStickerStoreDeferred(StickerGroup group) {
        openStickerStore(group);
    }

    private StickerGroupFragment findStickerFragment() {
        return (StickerGroupFragment) ((ActivityContext) context).getFragmentManagerCompat()
                .findFragmentByTag("FRAGMENT_STICKERGROUP");
    }

    /**
     * Layers the non-null parameters of every sticker, in map insertion order, into one
     * FilterGroup.
     */
    private ImageFilter2 buildCombinedFilter() {
        List<ImageFilter2> filters = new ArrayList<>();
        Collection<ColorFilterParams> colorFilterParamsList = stickerMap.values();
        for (ColorFilterParams params : colorFilterParamsList) {
            if (params != null) {
                filters.add(params);
            }
        }
        return new FilterGroup(filters);
    }

    /**
     * Maps the shape's four on-screen corners (eight x,y values) through the inverse of the
     * display matrix into image pixels. It then normalizes them by the image width and height for
     * the filter. Returns without change when the shape has no parameters.
     */
    private void updateStickerTransform(PolygonShape polygonShape, ColorFilterParams filterParams) {
        float[] temp1 = polygonShape.getPointArray();
        if (filterParams == null || zoomImageView == null) {
            return;
        }
        zoomImageView.getDisplayMatrix(transformMatrix);
        transformMatrix.invert(inverseMatrix);
        inverseMatrix.mapPoints(temp1);
        int width = zoomImageView.getImageWidth();
        int height = zoomImageView.getImageHeight();
        float[] temp2 = {temp1[0], temp1[1], temp1[2], temp1[3],
                temp1[4], temp1[5], temp1[6], temp1[7]};
        float[] temp3 = new float[8];
        ColorFilterParams.normalize(temp2, temp3, width, height);
        filterParams.setCoordinates(temp3);
    }

    /**
     * Re-projects every sticker, then requests a single render.
     */
    @Override
    public void onItemsChanged() {
        for (Map.Entry<PolygonShape, ColorFilterParams> entry : stickerMap.entrySet()) {
            updateStickerTransform(entry.getKey(), entry.getValue());
        }
        zoomImageView.requestRender();
    }

    @Override
    public void onItemChanged(PolygonShape polygonShape) {
        updateStickerTransform(polygonShape, stickerMap.get(polygonShape));
        zoomImageView.requestRender();
    }

    @Override
    public void onItemRemoved(PolygonShape polygonShape) {
        // The filter group is rebuilt, not just re-rendered, because its list of stickers changed.
        stickerMap.remove(polygonShape);
        zoomImageView.setFilter(buildCombinedFilter());
    }

    /**
     * While the panel is active, this toggles the preview filter. Otherwise, it shows the edit
     * state's previous bitmap, and enableFilter shows the current one, for a before/after view.
     * The overlay is hidden or shown either way.
     */
    @Override
    public void disableFilter() {
        if (active) {
            zoomImageView.setFilterDisabled(true);
        } else {
            editViewHandler.setBitmap(getEditState().getPreviousBitmap());
        }
        reshaperView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void enableFilter() {
        if (active) {
            zoomImageView.setFilterDisabled(false);
        } else {
            editViewHandler.setBitmap(getEditState().getCurrentBitmap());
        }
        reshaperView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGroupSelected(StickerGroup selectedGroup) {
        openStickerStore(selectedGroup);
    }

    /**
     * Opens FilterActivity limited to its sticker tab.
     */
    @Override
    public void onPreviewPicked() {
        Intent intent = new Intent(context, FilterActivity.class);
        intent.putExtra("intent_key_default_tab", "tab_sticker");
        intent.putExtra("show_default_tab_only", true);
        intent.putExtra("entry_from", 1);
        context.startActivity(intent);
    }

    @Override
    protected final int getTitleRes() {
        return R.string.wj;
    }
}
