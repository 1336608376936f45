package com.priledor.style.picscollage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The hair colour by styles, on devices that support it (HairDyeFeature, the colour brush, stands
 * in elsewhere). The styles are the config's hair dye entries of type "style"; each is a .webp
 * that HairColorAdapter shows and downloads, the first entry being "none". The hair is painted
 * with the brush, which dyes it in the chosen style's colour (the mean colour of its picture).
 */
public final class HairDyeEditor extends BaseFeatureEditor implements HairColorAdapter.OnColorSelectedListener {

    private final BlurBrushImageView paintView = new BlurBrushImageView(context);
    private final List<ColorSource> styles = new ArrayList<>();
    private HairColorAdapter styleAdapter;
    private ColorSource selectedStyle;

    public HairDyeEditor(Activity activity, Bundle arguments) {
        super(activity, arguments);
        paintView.setOnPaintListener(new BrushImageView.OnPaintListener() {
            @Override public void onStrokeStart() {
                editViewHandler.hideToolbar(0);
            }

            @Override public void onLayerRedraw() {
            }

            @Override public void onStrokeReset() {
            }

            @Override public void onStrokeEnd() {
                editViewHandler.showToolbar(0);
                updateButtons();
            }
        });
    }

    @Override
    public void onEnter(int mode) {
        super.onEnter(mode);
        zoomImageView.setZoomEnable(false);

        styles.clear();
        styles.add(new ColorSource("", -1, false));
        List<?> rewardConfig = ConfigManager.getList("Application", "RewardVideo", "rewardVideoConfig", "hairdye");
        for (Object entry : ConfigManager.getList("Application", "Edit", "HairDye")) {
            Map<?, ?> hairDye = (Map<?, ?>) entry;
            if ("style".equals(hairDye.get("type"))) {
                String name = (String) hairDye.get("name");
                styles.add(new ColorSource(name, rewardConfig.contains(name)));
            }
        }

        RecyclerView styleList = new RecyclerView(context);
        styleList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        styleAdapter = new HairColorAdapter(styles, this, context);
        styleAdapter.registerDownloadListeners();
        styleList.setAdapter(styleAdapter);
        menuContainer.addView(styleList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        overlayContainer.addView(paintView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Nothing is dyed until a style is chosen.
        paintView.loadSourceBitmap(getEditState().getCurrentBitmap(), Color.TRANSPARENT, EffectType.GRAY_TINT);
        paintView.setEffectHidden(true);
        editViewHandler.setBitmap(null);
    }

    @Override
    public void onExit(int to) {
        super.onExit(to);
        if (styleAdapter != null) {
            DownloadManager.getInstance().removeListener(styleAdapter.downloadListener);
        }
    }

    /**
     * "None" hides the dye; a style not yet on the device (its download has just started) changes
     * nothing; any other dyes the painted hair in its colour.
     */
    @Override
    public void onColorSelected(ColorSource style) {
        if (style.index == -1) {
            selectedStyle = null;
            paintView.setEffectHidden(true);
            return;
        }
        Bitmap picture = BitmapFactory.decodeFile(style.builtIn ? style.previewPath : style.getPath());
        if (picture == null) {
            return;
        }
        selectedStyle = style;
        paintView.setEffectHidden(false);
        paintView.reprocess(meanColor(picture), EffectType.GRAY_TINT);
        picture.recycle();
    }

    /** The picture's mean colour, opaque. */
    static int meanColor(Bitmap picture) {
        Bitmap pixel = Bitmap.createScaledBitmap(picture, 1, 1, true);
        int color = pixel.getPixel(0, 0);
        if (pixel != picture) {
            pixel.recycle();
        }
        return Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
    }

    @Override
    protected void applyEdit() {
        if (selectedStyle != null) {
            Analytics.logEvent("hair_color_saved", "style", selectedStyle.styleName);
            getEditState().updateBitmap(paintView.renderResult(), false);
        }
        super.applyEdit();
    }

    @Override
    protected boolean needsExitConfirm() {
        return selectedStyle != null && paintView.strokeHistory.canUndo();
    }

    @Override
    protected boolean isZoomEnabled() {
        return true;
    }

    @Override
    public void disableFilter() {
        paintView.setEffectHidden(true);
    }

    @Override
    public void enableFilter() {
        paintView.setEffectHidden(selectedStyle == null);
    }

    @Override
    public void undo() {
        paintView.undoStroke();
    }

    @Override
    public void redo() {
        paintView.redoStroke();
    }

    @Override
    public void updateButtons() {
        editViewHandler.setUndoEnabled(paintView.strokeHistory.canUndo());
        editViewHandler.setRedoEnabled(paintView.strokeHistory.canRedo());
    }

    @Override
    protected int getTitleRes() {
        return R.string.ai6;
    }
}
