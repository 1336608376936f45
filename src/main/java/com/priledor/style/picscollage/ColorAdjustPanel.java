/*
 * Offers seven image adjustments through one shared seek bar and previews them stacked as a single
 * filter group. A horizontal menu picks which adjustment the bar drives, and switching restores
 * that adjustment's saved progress. The first nonzero progress on an adjustment creates its filter
 * and rebuilds the group, and every change goes through the adjustment's FilterAdjuster before a
 * rerender. applyEdit writes the rendered result into the edit state, and leaving asks for
 * confirmation once any adjustment exists.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lantavel.colorcam.widget.CustomSeekBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 调整图像：亮度、对比度、饱和度、色温、锐化、晕影和褪色
 */
public final class ColorAdjustPanel extends BaseFeatureEditor {

    private static final String MENU_BRIGHTNESS = "MENU_BRIGHTNESS";
    private static final String MENU_CONTRAST = "MENU_CONTRAST";
    private static final String MENU_TEMPERATURE = "MENU_TEMPERATURE";
    private static final String MENU_SATURATION = "MENU_SATURATION";
    private static final String MENU_SHARPEN = "MENU_SHARPEN";
    private static final String MENU_VIGNETTE = "MENU_VIGNETTE";
    private static final String MENU_FADE = "MENU_FADE";

    /**
     * Built once for the class in display order; the first entry starts selected to match
     * selectedMenu's default.
     */
    private static final List<MenuItem3> menuItems;
    static {
        List<MenuItem3> mi = new ArrayList<>();
        mi.add(new MenuItem3(MENU_BRIGHTNESS, R.drawable.ic_brightness, R.string.ahm));
        mi.add(new MenuItem3(MENU_CONTRAST, R.drawable.ic_contrast, R.string.ahn));
        mi.add(new MenuItem3(MENU_VIGNETTE, R.drawable.ic_vignette, R.string.ahv));
        mi.add(new MenuItem3(MENU_FADE, R.drawable.ic_fade, R.string.ahq));
        mi.add(new MenuItem3(MENU_TEMPERATURE, R.drawable.ic_temperature, R.string.ahu));
        mi.add(new MenuItem3(MENU_SATURATION, R.drawable.ic_saturation, R.string.ahs));
        mi.add(new MenuItem3(MENU_SHARPEN, R.drawable.ic_sharpen, R.string.aht));
        mi.get(0).selected = true;
        menuItems = Collections.unmodifiableList(mi);
    }

    private CustomSeekBar seekBar;

    private String selectedMenu = MENU_BRIGHTNESS;
    /**
     * Holds one entry per adjustment moved off zero, in the order first touched, which is also the
     * filter order in the group. This class only adds entries, so an adjustment set back to zero
     * stays in the group.
     */
    private List<AdjustItem> adjustments = new ArrayList<>();

    public ColorAdjustPanel(Activity activity, Bundle extraParams) {
        super(activity, extraParams);
    }

    @Override
    public void onEnter(int mode) {
        super.onEnter(mode);

        // 底部菜单列表
        RecyclerView rv = new RecyclerView(context);
        float itemWidth;
        // Landscape uses 7.5 and portrait 5.5, capped at the item count; with seven items,
        // landscape passes 7 and portrait keeps 5.5.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            itemWidth = 7.5f;
        } else {
            itemWidth = 5.5f;
        }
        if (menuItems.size() < itemWidth) {
            itemWidth = menuItems.size();
        }
        MenuAdapter adapter = new MenuAdapter(itemWidth, true);
        adapter.setItems(menuItems);
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rv.setAdapter(adapter);
        menuContainer.addView(rv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adapter.listener = this::onMenuItemSelected;

        // seek bar
        View seekbar_container = View.inflate(context, R.layout.ib, null);
        overlayContainer.addView(seekbar_container);
        seekBar = seekbar_container.findViewById(R.id.b0p);
        seekBar.setVisibility(View.VISIBLE);
        // Starts at 0 for the initial brightness entry; the second argument comes from
        // resolveMenuGroup.
        seekBar.setProgress(0, resolveMenuGroup(selectedMenu));
        seekBar.setOnProgressChangedListener(new CustomSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float value) {
                // The adjustment is looked up by the currently selected name on each change, so
                // the bar drives whichever entry is selected at that moment.
                AdjustItem adjustItem = findAdjustment(selectedMenu);
                // A zero on an adjustment with no filter yet is ignored, so merely selecting a
                // menu entry adds nothing to the group.
                if (adjustItem == null && progress == 0) {
                    return;
                }
                if (adjustItem == null) {
                    adjustItem = new AdjustItem(selectedMenu);
                    adjustments.add(adjustItem);
                    // The group is rebuilt from every adjustment so the new filter joins those
                    // already applied.
                    List<ImageFilter2> groups = new ArrayList<>();
                    for (AdjustItem ad : adjustments) {
                        groups.add(ad.filter);
                    }
                    zoomImageView.setFilter(new FilterGroup(groups));
                }

                // Without an adjuster, only the progress is recorded.
                if (adjustItem.filterParams.adjuster != null) {
                    adjustItem.filterParams.adjuster.adjust(progress);
                }
                // This saved value is what onMenuItemSelected restores when the entry is chosen
                // again.
                adjustItem.progress = progress;

                zoomImageView.requestRender();
            }
        });
    }

    private void onMenuItemSelected(View view, MenuItem3 menuItem) {
        selectedMenu = menuItem.name;
        AdjustItem adjustItem = findAdjustment(selectedMenu);
        // An adjustment never moved starts the bar at 0.
        int progress = adjustItem != null ? adjustItem.progress : 0;
        seekBar.setProgress(progress, resolveMenuGroup(selectedMenu));
    }

    @Override
    public void disableFilter() {
        zoomImageView.setFilterDisabled(true);
    }

    @Override
    public void enableFilter() {
        zoomImageView.setFilterDisabled(false);
    }

    @Override
    protected void applyEdit() {
        getEditState().updateBitmap(zoomImageView.getResultBitmap(), false);

        super.applyEdit();
    }

    @Override
    protected boolean needsExitConfirm() {
        // Becomes true once any adjustment has been created, even if its progress was later set
        // back to 0.
        return !adjustments.isEmpty();
    }

    private static int resolveMenuGroup(String name) {
        // Brightness, contrast, temperature and saturation give -100, while sharpen, vignette and
        // fade give 0; any other name falls back to -100.
        int group = -100;
        switch (name) {
            case MENU_BRIGHTNESS:
            case MENU_CONTRAST:
            case MENU_TEMPERATURE:
            case MENU_SATURATION:
                group = -100;
                break;
            case MENU_SHARPEN:
            case MENU_VIGNETTE:
            case MENU_FADE:
                group = 0;
                break;
        }
        return group;
    }

    private AdjustItem findAdjustment(String name) {
        for (AdjustItem ai : adjustments) {
            if (TextUtils.equals(ai.menuName, name)) {
                return ai;
            }
        }
        return null;
    }

    @Override
    protected int getTitleRes() {
        return R.string.ahp;
    }

    final class AdjustItem {
        public String menuName;
        public ImageFilter2 filter;
        int progress = 0;
        FilterFactory.FilterAdjuster filterParams;


        /**
         * Builds the filter and its adjuster together from the menu name. A name other than the
         * seven MENU_ constants throws a RuntimeException.
         */
        AdjustItem(String name) {
            this.menuName = name;
            int type;
            switch (name) {
                case MENU_BRIGHTNESS:
                    type = FilterFactory.FilterType.BRIGHTNESS;
                    break;
                case MENU_CONTRAST:
                    type = FilterFactory.FilterType.CONTRAST;
                    break;
                case MENU_TEMPERATURE:
                    type = FilterFactory.FilterType.TEMPERATURE;
                    break;
                case MENU_SATURATION:
                    type = FilterFactory.FilterType.SATURATION;
                    break;
                case MENU_SHARPEN:
                    type = FilterFactory.FilterType.SHARPEN;
                    break;
                case MENU_VIGNETTE:
                    type = FilterFactory.FilterType.VIGNETTE;
                    break;
                case MENU_FADE:
                    type = FilterFactory.FilterType.FADE;
                    break;
                default:
                    throw new RuntimeException("Invalid name");
            }
            filter = FilterFactory.createFilter(context, type);
            filterParams = new FilterFactory.FilterAdjuster(filter);
        }
    }
}
