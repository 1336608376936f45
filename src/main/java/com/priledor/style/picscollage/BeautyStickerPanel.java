/*
 * Places bitmap stickers for one face or body area over the photo, then lets the user move,
 * reshape, fade and recolour them with undo. onEnter reads the sticker list for the current menu
 * name from ConfigManager, builds the picker and tool views and, for face menus, requests face
 * detection. onShare receives the chosen bitmaps and either places them through addStickers or,
 * while detection is still pending, keeps them in a PendingApply that fitFaceToView replays. Each
 * sticker pairs a PolygonShape that reshaperView draws in screen pixels with a FilterBase model
 * holding the same quad in normalised image coordinates; updateStickerMatrix and the display
 * matrix keep the two in step. Placing, replacing, clearing, dragging and fading are pushed onto
 * undoManager as UndoableActions, whose undo() applies the change and whose execute() restores the
 * earlier state.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.percent.PercentFrameLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.lantavel.colorcam.widget.EditMenuBaseView;
import com.lantavel.colorcam.widget.ReshaperContainerView;
import com.lantavel.colorcam.widget.ZoomGPUImageView;
import com.sensetime.stmobile.model.STHumanAction;
import com.sensetime.stmobile.model.STPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the reshaper callbacks for shape edits and selection, the zoom view's matrix listener
 * so shapes follow zoom and pan, ShareListener, whose onShare receives the picked bitmaps, and the
 * undo history listener that refreshes the undo and redo buttons.
 */
public class BeautyStickerPanel extends BaseFeatureEditor implements
    ReshaperContainerView.ReshaperChangedListener, ReshaperContainerView.ReshaperEventListener,
    ZoomGPUImageView.OnOuterMatrixChangedListener, ShareListener, UndoStack.HistoryListener {

  private ReshaperContainerView reshaperView;
  /**
   * intensitySeekBar runs from 0 to 60 and sets opacity to 0.2 + progress / 100. hueSeekBar runs
   * from 0 to 360 and sets the model ratio to progress − 1.
   */
  private SeekBar intensitySeekBar, hueSeekBar;
  private UndoStack undoManager;
  private List<BeautyStickerItem> menuItems;
  private RecyclerView menuList;
  public StickerAdapter adapter;
  private LinearLayout bottomPanel;
  private EditMenuBaseView reshapeMenu, stretchMenu, hueMenu;
  /**
   * The live stickers in filter order. Undo actions add, remove and rewrite entries in it, and
   * StickerSnapshot swaps the whole list object.
   */
  private List<StickerItem> stickers = new ArrayList<>();
  /**
   * Scratch matrices that updateStickerMatrix reuses for the display matrix and its inverse. They
   * carry no state between calls.
   */
  private Matrix matrix = new Matrix();
  private Matrix inverseMatrix = new Matrix();
  /**
   * Copies of the stickers as they stood after the last onShare. The replace path reads their
   * bitmaps and names as the old side of StickerReplace, so it needs at least as many entries as
   * the new selection.
   */
  private List<StickerItem> savedStickers = new ArrayList<>();
  /**
   * Copies of stickers cleared by onFinish. addStickers reuses an entry whose name matches a newly
   * picked file instead of building a fresh shape and model.
   */
  private List<StickerItem> removedStickers = new ArrayList<>();
  /**
   * True while the bottom tool panel (stretch, reshape, hue) is open. Selection shows or hides the
   * intensity bar only while this is false.
   */
  private boolean panelOpen = false;
  private FilterBase baseModel;
  /**
   * Set when the detection timeout fires with no result. hasFaceData then lets stickers through
   * without landmarks.
   */
  private boolean noFaceDetected;
  private LoadingDotsView loadingView;
  /**
   * Stickers chosen before face data arrived. fitFaceToView replays them once and then clears this
   * field.
   */
  private PendingApply pendingApply;
  /**
   * Hue per sticker name, stored when the hue bar is released and already shifted by −1.
   * getProgressFor reads it back and uses −1 when a name has no entry.
   */
  private Map<String, Integer> progressMap = new HashMap<>();
  /**
   * Posts the ten-second detection timeout. onExit removes all of its callbacks.
   */
  private Handler handler = new Handler();
  private Activity activity;

  public BeautyStickerPanel(Activity activity, Bundle args) {
    super(activity, args);
    this.activity=activity;
  }

  /**
   * Builds both layouts, wires the listeners and a fresh undo stack, then starts face detection
   * for face menus. getTitleRes throws for any menu name outside the eight handled below.
   */
  @Override
  public final void onEnter(int animation) {
    super.onEnter(animation);
    LayoutInflater layoutInflater = LayoutInflater.from(context);
    PercentFrameLayout overlayLayout = (PercentFrameLayout) layoutInflater
        .inflate(R.layout.lx, null, false);

    reshaperView = (ReshaperContainerView) overlayLayout.findViewById(R.id.ho);
    reshaperView.setAnimationEnabled(true);

    intensitySeekBar = (SeekBar) overlayLayout.findViewById(R.id.b0q);
    // A maximum of 60 keeps opacity between 0.2 at progress 0 and 0.8 at progress 60.
    intensitySeekBar.setMax(60);
    intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      // These hold the progress at touch start and touch end, so one drag records a single
      // ProgressChange rather than one per step.
      int startProgress = 0;
      int stopProgress = 0;

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Example: progress 30 gives 0.2 + 0.3 = 0.5, the default opacity of non-eyebrow stickers.
        float opacity = 0.2f + (float) progress / 100;
        // The value goes to every sticker at once, not only the selected one.
        for (StickerItem stickerItem : stickers) {
          if (stickerItem != null) {
            stickerItem.model.setOpacity(opacity);
            stickerItem.progress = progress;
          }
        }
        zoomImageView.requestRender();
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        startProgress = seekBar.getProgress();
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        stopProgress = seekBar.getProgress();
        // The action keeps a reference to the live list object, so undoing it changes whichever
        // stickers are in that object at that time.
        ProgressChange action = new ProgressChange(stickers, startProgress, stopProgress);
        undoManager.addAction(action);
      }
    });

    hueSeekBar = (SeekBar) overlayLayout.findViewById(R.id.b0r);
    hueSeekBar.setMax(360);
    hueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        for (StickerItem stickerItem : stickers) {
          // The ratio is progress − 1, so the 0–360 bar gives −1 to 359. −1 matches the default
          // that getProgressFor returns for a sticker with no stored hue.
          stickerItem.model.setRatio(progress - 1);
        }
        zoomImageView.requestRender();
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        for (StickerItem stickerItem : stickers) {
          progressMap.put(stickerItem.name, seekBar.getProgress() - 1);
        }
      }
    });

    // This panel is the stack's history listener, so onStateChanged refreshes the undo and redo
    // buttons after each change.
    undoManager = new UndoStack();
    undoManager.historyListener = this;

    FrameLayout layout = (FrameLayout) LayoutInflater.from(context)
        .inflate(R.layout.lw, null, false);
    menuList = (RecyclerView) layout.findViewById(R.id.hq);

    String stickerType = null;

    // Maps the menu name to the config key for its sticker set.
    switch (controllerName) {
      case "MENU_EYE_LASH":
        stickerType = "eye_lash";
        break;
      case "MENU_EYE_SHADOW":
        stickerType = "eye_shadow";
        break;
      case "MENU_CONTACTS":
        stickerType = "iris";
        break;
      case "MENU_EYEBROW":
        stickerType = "eyebrow";
        break;
      case "MENU_BLUSH":
        stickerType = "blush";
        break;
      case "MENU_MALE_ABS":
        stickerType = "abs_man";
        break;
      case "MENU_FEMALE_ABS":
        stickerType = "abs_woman";
        break;
      case "MENU_PECS":
        stickerType = "chests";
        break;
    }

    // Each entry is read as a Map with a name and two optional booleans, autoDownload and
    // needWatchRewardVideoToUnlock. Both default to false when absent.
    List<?>
        newMenuItems =
        ConfigManager.getList("Application", "Edit", "BeautySticker",
            stickerType);
    // Only these four eye-area sets can be fitted to face landmarks in addStickers.
    boolean isEyeElement =
        stickerType.equals("eye_lash") || stickerType.equals("eye_shadow") || stickerType
            .equals("iris") || stickerType.equals("eyebrow");
    List<BeautyStickerItem> finalList = new ArrayList<>();
    for (int i = 0; i < newMenuItems.size(); i++) {
      String newItem = (String) ((Map) newMenuItems.get(i)).get("name");
      Boolean autoDownload = (Boolean) ((Map) newMenuItems.get(i)).get("autoDownload");
      if (autoDownload == null) {
        autoDownload = false;
      }
      Boolean showBadge = (Boolean) ((Map) newMenuItems.get(i)).get("needWatchRewardVideoToUnlock");
      if (showBadge == null) {
        showBadge = false;
      }

      BeautyStickerItem item = new BeautyStickerItem(stickerType, newItem, isEyeElement);
      item.forceHighlight = autoDownload;
      item.showBadge = showBadge;
      finalList.add(item);
    }
    // Optional landmark positions inside the sticker bitmaps. They are loaded into every item, but
    // addStickers reads them only from the first menu item.
    final Map
        menuPoints =
        ConfigManager.getMap("Application", "Edit", "BeautySticker",
            "PointsInSticker", stickerType);
    if (menuPoints != null && !menuPoints.isEmpty()) {
      for (BeautyStickerItem item : finalList) {
        item.loadLandmarks(menuPoints);
      }
    }
    menuItems = finalList;

    adapter = new StickerAdapter(menuItems, this,activity);

    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    menuList.setLayoutManager(layoutManager);

    menuList.setAdapter(adapter);

    bottomPanel = (LinearLayout) layout.findViewById(R.id.bf);
    stretchMenu = (EditMenuBaseView) bottomPanel.findViewById(R.id.b57);
    stretchMenu.setTextResId(R.string.ig);
    stretchMenu.setImageResId(R.drawable.ic_menu_strech);
    // stretchMenu runs onApplyClick, reshapeMenu runs onCancelClick and hueMenu runs
    // onConfirmClick. Each handler highlights its own view through selectMenu.
    stretchMenu.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onApplyClick(v);
      }
    });

    reshapeMenu = (EditMenuBaseView) layout.findViewById(R.id.awa);
    reshapeMenu.setTextResId(R.string.ie);
    reshapeMenu.setImageResId(R.drawable.ic_menu_reshape);
    reshapeMenu.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onCancelClick(v);
      }
    });

    hueMenu = (EditMenuBaseView) layout.findViewById(R.id.a8x);
    hueMenu.setTextResId(R.string.if_rr1);
    hueMenu.setImageResId(R.drawable.ic_menu_hue);
    hueMenu.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onConfirmClick(v);
      }
    });

    // The hue tool is hidden for eye lash and the three body menus.
    boolean isReshapeMenu =
        controllerName.equals("MENU_EYE_LASH") || controllerName.equals("MENU_MALE_ABS")
            || controllerName.equals("MENU_FEMALE_ABS")
            || controllerName.equals("MENU_PECS");
    if (isReshapeMenu) {
      hueMenu.setVisibility(View.GONE);
    }

    // All three listeners attached here are removed again in onExit.
    zoomImageView.addOuterMatrixChangedListener(this);
    reshaperView.setOnReshaperChangedListener(this);
    reshaperView.setReshaperEventListener(this);

    // The overlay holds the shapes and both seek bars over the image. The menu layout holds the
    // picker and the bottom panel.
    overlayContainer.addView(overlayLayout);
    menuContainer.addView(layout);

    // For face menus, a detector result that already reports zero faces shows the toast and stops
    // here. Any other case waits for detection, which zooms to the face and replays pending
    // stickers.
    if (isFaceMenu()) {
      if (getEditState().detector.result != null
          && getEditState().detector.result.getFaceCount() == 0) {
        showNoFaceToast();
        // Returning skips the detection request. The existing non-null result already makes
        // hasFaceData true.
        return;
      }
      getEditState().requestDetectResult(result -> applyFaceIfReady(result));
    }
  }

  /**
   * Detection can finish after the panel has exited. The entered flag drops such late results.
   */
  private void applyFaceIfReady(FilterEngine.DetectResult result) {
    if (entered) {
      fitFaceToView(result);
    }
  }

  @Override
  public final void onExit(int animation) {
    super.onExit(animation);
    // Drops the pending detection timeout so it cannot fire after exit.
    handler.removeCallbacksAndMessages(null);
    reshaperView.removeAllItems();
    zoomImageView.setOnClickListener(null);
    zoomImageView.removeOuterMatrixChangedListener(this);
    reshaperView.setOnReshaperChangedListener(null);
    reshaperView.setReshaperEventListener(null);
    undoManager.clear();
    stickers.clear();

    // Unregisters every download listener the adapter holds, so finished downloads no longer call
    // into this panel.
    for (Map.Entry<DownloadTask, StickerAdapter.StickerDownloadListener> l : adapter.downloadListeners
        .entrySet()) {
      DownloadManager.getInstance().removeListener(l.getKey(), l.getValue());
    }
  }

  @Override
  protected final boolean needsExitConfirm() {
    return !stickers.isEmpty();
  }

  /**
   * Generate the filter to display.
   */
  final ImageFilter2 buildFilter() {
    // One model per sticker, in list order. The code calls setFilter(buildFilter()) whenever the
    // list or a model object changes, and only requestRender when properties of existing models
    // change.
    List<ImageFilter2> effects = new ArrayList<>();
    for (StickerItem stickerItem : stickers) {
      effects.add(stickerItem.model);
    }
    return new FilterGroup(effects);
  }

  /**
   * Runs as a shape is edited. It refreshes only that sticker's model coordinates and redraws; a
   * shape with no matching sticker is ignored.
   */
  @Override
  public final void onItemChanged(PolygonShape item) {
    StickerItem sticker = findSticker(item);
    if (sticker != null) {
      updateStickerMatrix(item, sticker.model);
      zoomImageView.requestRender();
    }
  }

  @Override
  public final void onItemSelected(PolygonShape item) {
    // While the tool panel is open, selection leaves the intensity bar alone. Otherwise the bar
    // shows only when a shape is selected and takes that sticker's progress.
    if (!panelOpen) {
      if (item == null) {
        intensitySeekBar.setVisibility(View.INVISIBLE);
        return;
      } else {
        intensitySeekBar.setVisibility(View.VISIBLE);
      }

      StickerItem sticker = findSticker(item);
      if (sticker != null) {
        intensitySeekBar.setProgress(sticker.progress);
      }
    }
  }

  /**
   * Places the chosen sticker bitmaps, or waits for face detection first.
   * @param oldBackImage the chosen sticker bitmaps
   */
  @Override
  public final void onShare(List<Bitmap> oldBackImage, String type, List<String> filename, View view) {
    // Bitmaps and names are paired by index, so lists of different lengths are dropped.
    if (oldBackImage.size() != filename.size()) {
      return;
    }
    // Face menus wait for a detector result or for the timeout. A later call before then replaces
    // the pending selection and posts another timeout.
    if (!hasFaceData()) {
      if (loadingView == null) {
        loadingView = new LoadingDotsView(context);
        loadingView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT));
        overlayContainer.addView(loadingView);
      }
      loadingView.setVisibility(View.VISIBLE);
      pendingApply = new PendingApply(oldBackImage, type, filename);
      // After 10 s with no result, onFaceDetectTimeout sets noFaceDetected and replays the pending
      // selection without landmarks.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          onFaceDetectTimeout();
        }
      }, 10 * 1000);
      return;
    }
    // The usage tip can show only for the MENU_BEAUTY and MENU_BODY groups, while ShowTipUtil
    // reports it unshown and a source view is given. Replays from fitFaceToView pass null for the
    // view.
    boolean showTipOfIcon;
    String menuGroupName = ShowTipUtil.toMenuGroup(controllerName);
    switch (menuGroupName) {
      case "MENU_BEAUTY":
      case "MENU_BODY":
        showTipOfIcon = !ShowTipUtil.hasTipBeenShown(menuGroupName);
        break;
      default:
        showTipOfIcon = false;
        break;
    }
    if (showTipOfIcon && view != null) {
      ShowTipUtil.markTipShown(controllerName);
      final AppCompatImageView mIcon = new AppCompatImageView(context);
      int width = view.getWidth();
      int height = view.getHeight();
      int[] xy = new int[2];
      view.getLocationOnScreen(xy);
      int oldX = xy[0];
      int oldY = xy[1];
      // Despite the names, divWidth is half the view height and divHeight is half its width.
      // Example: a 100 × 140 view at (40, 800) anchors the tip at x 90, y 820 − dp(3), and
      // highlights a 100 × 100 square from (40, 820).
      int divWidth = height / 2;
      int divHeight = width / 2;
      xy[0] += divHeight;
      xy[1] += divWidth - divHeight - DisplayUtils2.dpToPx(3.0f);
      mIcon.setImageResource(R.drawable.a9k);
      mIcon.setId(R.id.sv);
      View tip = LayoutInflater.from(context).inflate(R.layout.om, null);
      Button okBt = (Button) tip.findViewById(R.id.ls);
      okBt.setBackground(
          ButtonDrawables.createColoredRippleDrawable(context.getResources().getColor(R.color.fo),
              context.getResources().getDimension(R.dimen.mq)));
      final TipBuilder
          tipBuilder =
          new TipBuilder(context).setContentView(tip).setBackgroundColor(context.getResources().getColor(R.color.rt));
      tipBuilder.anchorLocation = xy;
      final TipBuilder
          build =
          tipBuilder.setArrowDirection(0)
              .setFocusable(false)
              .setDismissOnTouchOutside(true)
              .setAnimationAlpha(0.0f, 1.0f)
              .setMaskColor(context.getResources().getColor(R.color.mp)).build();
      build.showHighlight(mIcon, oldX, oldY + divWidth - divHeight, width, width);
      okBt.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          hideTipView(build, mIcon, v);
        }
      });
    }

    // The first selection builds new stickers. Later selections keep the existing shapes,
    // positions and models and swap only bitmaps and names, matched by index.
    if (stickers.isEmpty()) {
      addStickers(oldBackImage, filename, type);
    } else {
      zoomImageView.requestRender();
      List<String> newNames = new ArrayList<>();
      List<Bitmap> oldBitmaps = new ArrayList<>();
      List<String> oldNames = new ArrayList<>();
      for (int i = 0; i < oldBackImage.size(); i++) {
        newNames.add(filename.get(i));
        // Index i must exist in both savedStickers and stickers, because StickerReplace writes to
        // stickers.get(i).
        oldBitmaps.add(savedStickers.get(i).bitmap);
        oldNames.add(savedStickers.get(i).name);
      }
      StickerReplace action = new StickerReplace(oldBitmaps, oldNames, oldBackImage, newNames);
      // undo() applies the new bitmaps right away, and the same action then goes on the stack.
      action.undo();
      undoManager.addAction(action);
    }
    // Snapshot taken so the next replacement knows what to put back.
    savedStickers = copyStickers();
  }

  private static void hideTipView(TipBuilder tipBuilder, AppCompatImageView mIcon, View v) {
    tipBuilder.dismiss();
    mIcon.setVisibility(View.INVISIBLE);
  }

  private void onFaceDetectTimeout() {
    // Acts only if detection never produced a result. A late success has already gone through
    // fitFaceToView.
    if (getEditState().detector.result == null) {
      noFaceDetected = true;
      showNoFaceToast();
      fitFaceToView(null);
    }
  }

  @Override
  protected final void applyEdit() {
    // Commits the zoom view's result bitmap to the edit state, then logs the applied sticker names
    // before the base class finishes.
    getEditState().updateBitmap(zoomImageView.getResultBitmap(), false);

    if (!stickers.isEmpty()) {
      List<String> list = new ArrayList<>();
      for (StickerItem item : stickers) {
        list.add(item.name);
      }
      Analytics.logEvent("edit_sticker_feature_applied", "feature", list.toString());
    }
    super.applyEdit();
  }

  /**
   * Creates one shape and one overlay model per bitmap. They are placed either in a row across the
   * view or, for eye-type stickers, fitted to face landmarks. All of them go in as one
   * StickerToggle, so a single undo removes the whole set. Returns at once if stickers already
   * exist.
   */
  private void addStickers(List<Bitmap> oldBackImage, List<String> filename, String selectedType) {
    if (!stickers.isEmpty()) {
      return;
    }

    int viewWidth = reshaperView.getWidth();
    int viewHeight = reshaperView.getHeight();

    boolean
        isEyeElement =
        selectedType.equals("eye_lash") || selectedType.equals("eye_shadow") || selectedType
            .equals("iris") || selectedType.equals("eyebrow");

    List<StickerItem> newStickers = new ArrayList<>();
    for (int i = 0; i < oldBackImage.size(); i++) {
      StickerItem needReplace = null;
      // A removed sticker with the same name comes back as it was, keeping its shape, position and
      // opacity. With duplicates, the last match wins.
      for (StickerItem item : removedStickers) {
        if (filename.get(i).equals(item.name)) {
          needReplace = item;
        }
      }
      if (needReplace != null) {
        newStickers.add(needReplace);
        removedStickers.remove(needReplace);
        continue;
      }

      final Bitmap bitmap = oldBackImage.get(i);
      // The current detector result decides between landmark fitting and the plain row layout.
      final FilterEngine.DetectResult minResult = getEditState().detector.result;

      boolean hasLandmarks = false;
      // Landmarks count as usable only when the checked points have positive coordinates: points
      // 104 and 105 for STHumanAction, landmarks 0 and 9 for the Face++ result. Any other non-null
      // result is cast to FacppDetectResult.
      if (minResult != null && minResult instanceof STHumanAction) {
        STHumanAction result = (STHumanAction) minResult;
        if (result.getMobileFaces() != null
            && result.getMobileFaces()[0].getPoints_array() != null) {
          STPoint[] array = result.getMobileFaces()[0].getPoints_array();
          if (array != null
              && array[104].getX() > 0
              && array[104].getY() > 0
              && array[105].getX() > 0
              && array[105].getY() > 0) {
            hasLandmarks = true;
          }
        }
      } else if (minResult == null) {
        hasLandmarks = false;
      } else {
        FaceppDetector.FacppDetectResult result = (FaceppDetector.FacppDetectResult) minResult;
        FaceppDetector.FaceInfo faces[] = result.faces;
        if (faces != null && faces.length > 0) {
          if (faces[0].landmarks[0].x > 0 && faces[0].landmarks[0].y > 0 && faces[0].landmarks[9].x > 0
              && faces[0].landmarks[9].y > 0) {
            hasLandmarks = true;
          }
        }
      }

      List<PointF> points = null;
      // Falls back to the plain layout unless this is an eye-type sticker with usable landmarks
      // from a FacppDetectResult.
      if (minResult == null || !isEyeElement || !hasLandmarks
          || !(minResult instanceof FaceppDetector.FacppDetectResult)) {
        // Each of n stickers is a third of the view width divided by n, keeps its bitmap's aspect
        // ratio and is centred vertically, with centres at viewWidth/(n+1) steps. Example:
        // viewWidth 900 and two stickers give 150-px-wide quads centred at x 300 and 600, so the
        // first starts at x 225.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float newImageWidth = viewWidth / 3.0f / oldBackImage.size();
        float newImageHeight = newImageWidth / width * height;
        RectF rectF = new RectF(0.0f, 0.0f, newImageWidth, newImageHeight);
        // This local matrix hides the field of the same name.
        Matrix matrix = new Matrix();
        matrix.postTranslate((viewWidth / (oldBackImage.size() + 1.0f) * (i + 1.0f))
                - (newImageWidth / 2),
            viewHeight / 2.0f - newImageHeight / 2.0f);
        RectF mappedRectF = new RectF();
        matrix.mapRect(mappedRectF, rectF);
        points = rectToPoints(mappedRectF);
      } else {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        FaceppDetector.FaceInfo[] faceInfos =
            ((FaceppDetector.FacppDetectResult) getEditState().detector.result).faces;
        // With no faces array, the shape gets an empty point list.
        if (faceInfos == null) {
          points = new ArrayList<>();
        } else {
          // Even-indexed bitmaps are fitted to the first landmark set below and odd-indexed
          // bitmaps to the second, so a two-bitmap selection covers both.
          boolean split = i % 2 == 0;

          boolean isContacts = selectedType.equals("iris");
          boolean isEyeLash = selectedType.equals("eye_lash");
          boolean isEyeShadow = selectedType.equals("eye_shadow");
          boolean isEyeBrow = selectedType.equals("eyebrow");

          FaceppDetector.FaceInfo faceInfo = faceInfos[0];
          PointF[] pointFS = faceInfo.landmarks;
          float[] srcPoints = new float[6];
          float[] dstPoints = new float[6];
          float[] contactsPoint = new float[]{0.0f, 0.0f};
          float[]
              boundPoint =
              new float[]{0.0f, 0.0f, width, 0.0f, width, height, 0.0f, height};
          float[] point = {0, 0};

          //calculate the scale of eye and eyebrow
          float
              minScale =
              MatrixUtils.calculator.distance(faceInfo.landmarks[5].x, faceInfo.landmarks[5].y,
                  faceInfo.landmarks[7].x,
                  faceInfo.landmarks[7].y) / 2.1f;

          // Every sticker reads its bitmap landmarks from the first menu item, not from the item
          // that was picked.
          BeautyStickerItem beautyStickerItem = menuItems.get(0);
          if (split) {
            if (isEyeLash || isEyeShadow) {
              // srcPoints hold detected face landmarks in image pixels. dstPoints hold the
              // matching positions inside the sticker bitmap, as x,y pairs at indices 0, 2 and 4.
              srcPoints[0] = pointFS[1].x;
              srcPoints[1] = pointFS[1].y;
              srcPoints[4] = pointFS[2].x;
              srcPoints[5] = pointFS[2].y;
              srcPoints[2] = pointFS[3].x;
              srcPoints[3] = pointFS[3].y;

              // When the first item's config lacks landmark 1, 2 or 3, fixed bitmap positions are
              // used instead, one set for lashes and one for shadow.
              if (beautyStickerItem.getLandmark(1) == null
                  || beautyStickerItem.getLandmark(2) == null
                  || beautyStickerItem.getLandmark(3) == null) {
                if (isEyeLash) {
                  dstPoints[0] = 137.0f;
                  dstPoints[1] = 192.0f;
                  dstPoints[4] = 365.0f;
                  dstPoints[5] = 212.0f;
                  dstPoints[2] = 251.0f;
                  dstPoints[3] = 147.0f;
                } else {
                  dstPoints[0] = 183.0f;
                  dstPoints[1] = 220.0f;
                  dstPoints[4] = 400.0f;
                  dstPoints[5] = 240.0f;
                  dstPoints[2] = 291.0f;
                  dstPoints[3] = 177.0f;
                }
              } else {
                dstPoints[0] = beautyStickerItem.getLandmark(1).x;
                dstPoints[1] = beautyStickerItem.getLandmark(1).y;
                dstPoints[4] = beautyStickerItem.getLandmark(2).x;
                dstPoints[5] = beautyStickerItem.getLandmark(2).y;
                dstPoints[2] = beautyStickerItem.getLandmark(3).x;
                dstPoints[3] = beautyStickerItem.getLandmark(3).y;
              }
            } else if (isContacts) {
              point[0] = faceInfo.landmarks[0].x;
              point[1] = faceInfo.landmarks[0].y;
            } else if (isEyeBrow) {
              srcPoints[0] = faceInfo.landmarks[19].x;
              srcPoints[1] = faceInfo.landmarks[19].y;
              srcPoints[2] = faceInfo.landmarks[20].x;
              srcPoints[3] = faceInfo.landmarks[20].y;
              srcPoints[4] = faceInfo.landmarks[18].x;
              srcPoints[5] = faceInfo.landmarks[18].y;

              // Eyebrows read landmarks 19, 20 and 18 from the config, with no fixed fallback.
              dstPoints[0] = beautyStickerItem.getLandmark(19).x;
              dstPoints[1] = beautyStickerItem.getLandmark(19).y;
              dstPoints[2] = beautyStickerItem.getLandmark(20).x;
              dstPoints[3] = beautyStickerItem.getLandmark(20).y;
              dstPoints[4] = beautyStickerItem.getLandmark(18).x;
              dstPoints[5] = beautyStickerItem.getLandmark(18).y;
            }
          } else {
            if (isEyeLash || isEyeShadow) {
              srcPoints[0] = pointFS[10].x;
              srcPoints[1] = pointFS[10].y;
              srcPoints[4] = pointFS[11].x;
              srcPoints[5] = pointFS[11].y;
              srcPoints[2] = pointFS[12].x;
              srcPoints[3] = pointFS[12].y;

              if (beautyStickerItem.getLandmark(1) == null
                  || beautyStickerItem.getLandmark(2) == null
                  || beautyStickerItem.getLandmark(3) == null) {
                if (isEyeLash) {
                  dstPoints[0] = 69.0f;
                  dstPoints[1] = 216.0f;
                  dstPoints[4] = 297.0f;
                  dstPoints[5] = 188.0f;
                  dstPoints[2] = 178.0f;
                  dstPoints[3] = 148.0f;
                } else {
                  dstPoints[0] = 95.0f;
                  dstPoints[1] = 247.0f;
                  dstPoints[4] = 315.0f;
                  dstPoints[5] = 221.0f;
                  dstPoints[2] = 201.0f;
                  dstPoints[3] = 182.0f;
                }
              } else {
                dstPoints[0] = beautyStickerItem.getLandmark(10).x;
                dstPoints[1] = beautyStickerItem.getLandmark(10).y;
                dstPoints[4] = beautyStickerItem.getLandmark(11).x;
                dstPoints[5] = beautyStickerItem.getLandmark(11).y;
                dstPoints[2] = beautyStickerItem.getLandmark(12).x;
                dstPoints[3] = beautyStickerItem.getLandmark(12).y;
              }
            } else if (isEyeBrow) {
              srcPoints[0] = faceInfo.landmarks[26].x;
              srcPoints[1] = faceInfo.landmarks[26].y;
              srcPoints[2] = faceInfo.landmarks[28].x;
              srcPoints[3] = faceInfo.landmarks[28].y;
              srcPoints[4] = faceInfo.landmarks[27].x;
              srcPoints[5] = faceInfo.landmarks[27].y;

              dstPoints[0] = beautyStickerItem.getLandmark(26).x;
              dstPoints[1] = beautyStickerItem.getLandmark(26).y;
              dstPoints[2] = beautyStickerItem.getLandmark(28).x;
              dstPoints[3] = beautyStickerItem.getLandmark(28).y;
              dstPoints[4] = beautyStickerItem.getLandmark(27).x;
              dstPoints[5] = beautyStickerItem.getLandmark(27).y;
            } else if (isContacts) {
              point[0] = faceInfo.landmarks[9].x;
              point[1] = faceInfo.landmarks[9].y;
            }
          }

          Matrix matrix = new Matrix();
          Matrix stickerMatrix = new Matrix();
          // matrix receives the display matrix, which maps image pixels to screen pixels.
          zoomImageView.getDisplayMatrix(matrix);

          if (isContacts) {
            // Moves the landmark left by minScale × width/height and up by minScale, which gives
            // the quad's top-left corner in image pixels.
            float realPointX = point[0] - minScale * width / height;
            float realPointY = point[1] - minScale * 1.0f;
            contactsPoint[0] = realPointX;
            contactsPoint[1] = realPointY;
            matrix.mapPoints(contactsPoint);
          } else if (isEyeLash || isEyeShadow || isEyeBrow) {
            matrix.mapPoints(srcPoints);
            // The polyToPoly source is the sticker's own landmark positions in bitmap pixels
            // (dstPoints) and the target is the face landmarks already mapped to screen
            // (srcPoints), so stickerMatrix carries bitmap space onto the screen. Eyebrows use two point
            // pairs (rotate, uniform scale, translate only); the eye types use three (a full
            // affine map), even though all three pairs are always filled.
            stickerMatrix.setPolyToPoly(dstPoints, 0, srcPoints,
                0,
                isEyeBrow ? 2 : 3);
            // The bitmap's four corners, carried through stickerMatrix, become the sticker quad on
            // screen; this is why boundPoint starts as the bitmap's full width × height rectangle.
            stickerMatrix.mapPoints(boundPoint);
          }
          // point is mapped to screen as well, so for contacts distance is minScale in screen
          // pixels. For the other types the value is not used.
          matrix.mapPoints(point);
          float distance = Math.abs(contactsPoint[1] - point[1]);
          float transY = distance;

          points = new ArrayList<>();
          PointF firstP = new PointF();
          PointF secondP = new PointF();
          if (isContacts) {

            firstP.x = contactsPoint[0];
            firstP.y = contactsPoint[1];
            // The quad is 2 × distance tall and width/height times as wide, which centres it on
            // the landmark. Example: minScale 20 image px, display scale 1.5 and a 200 × 100
            // bitmap give distance 30 and a 120 × 60 screen quad.
            secondP.x = firstP.x + transY * 2 * width / height;
            secondP.y = firstP.y + transY * 2;
            RectF rectF = new RectF(firstP.x, firstP.y, secondP.x, secondP.y);
            points = rectToPoints(rectF);
          } else if (isEyeLash || isEyeShadow || isEyeBrow) {
            // The corners come in the same order rectToPoints uses: top-left, top-right,
            // bottom-right, bottom-left of the bitmap.
            points.add(new PointF(boundPoint[0], boundPoint[1]));
            points.add(new PointF(boundPoint[2], boundPoint[3]));
            points.add(new PointF(boundPoint[4], boundPoint[5]));
            points.add(new PointF(boundPoint[6], boundPoint[7]));
          }
        }
      }

      PolygonShape item = reshaperView.addSticker(filename.get(i), points, false);
      // visible is true only for non-face menus.
      item.visible = isReshapeMode();
      FilterBase model = createModel();
      model.setImage(bitmap);
      model.setOpacity(getStickerAlpha(selectedType));
      // Writes the quad's image-space coordinates into the model before its first draw.
      updateStickerMatrix(item, model);
      // The starting progress maps the default opacity back onto the 0–60 bar: about 30 for 0.5
      // and about 50 for the eyebrow value of 0.7.
      newStickers.add(new StickerItem(item, model, bitmap, filename.get(i),
          (int) ((getStickerAlpha(selectedType) - 0.2f) * 100)));
    }
    // undo() adds every new sticker to the view and to the list. Pushing the same action lets one
    // undo remove the whole set again.
    StickerToggle action = new StickerToggle(newStickers);
    action.undo();
    undoManager.addAction(action);

    // Show them.
    zoomImageView.setFilter(buildFilter());
  }

  private static float getStickerAlpha(String selectedType) {
    // Eyebrows start at opacity 0.7; every other type starts at 0.5.
    if (TextUtils.equals(selectedType, "eyebrow")) {
      return 0.7f;
    } else {
      return 0.5f;
    }
  }

  /**
   * The face menus are the four eye-area menus. They wait for face detection, start in reshape
   * rather than stretch mode and place shapes with visible set to false.
   */
  private boolean isFaceMenu() {
    boolean
        isEyeBrow =
        controllerName.equals("MENU_EYE_LASH")
            || controllerName.equals("MENU_EYE_SHADOW")
            || controllerName.equals("MENU_CONTACTS")
            || controllerName.equals("MENU_EYEBROW");
    return isEyeBrow;
  }

  /**
   * Corners go clockwise from top-left. Shapes, models and the undo actions all rely on this
   * order.
   */
  private static List<PointF> rectToPoints(RectF rectF) {
    List<PointF> points = new ArrayList<>();
    points.add(new PointF(rectF.left, rectF.top));
    points.add(new PointF(rectF.right, rectF.top));
    points.add(new PointF(rectF.right, rectF.bottom));
    points.add(new PointF(rectF.left, rectF.bottom));
    return points;
  }

  /**
   * Converts the shape's four screen corners to image pixels through the inverse display matrix,
   * normalises them against the image size with ColorFilterParams.normalize and stores them on the
   * model. The undo actions reverse this with denormalize and the display matrix. Nothing happens
   * when the model or the zoom view is null.
   */
  private void updateStickerMatrix(PolygonShape item, FilterBase finalModel) {
    // Map the shape's screen points back into image coordinates.
    float[] oldPoints = item.getPointArray();
    if (finalModel != null && null != zoomImageView) {
      zoomImageView.getDisplayMatrix(matrix);
      matrix.invert(inverseMatrix);
      inverseMatrix.mapPoints(oldPoints);

      int imageWidth = zoomImageView.getImageWidth();
      int imageHeight = zoomImageView.getImageHeight();
      // Only the first eight values, the four corners, are passed on, so every shape is treated as
      // a quad.
      float[]
          converted =
          new float[]{oldPoints[0], oldPoints[1], oldPoints[2], oldPoints[3], oldPoints[4],
              oldPoints[5], oldPoints[6], oldPoints[7]};
      float[] re = new float[8];
      ColorFilterParams.normalize(converted, re, imageWidth, imageHeight);
      finalModel.setCoordinates(re);
    }
  }

  @Override
  protected final int getTitleRes() {
    // Throws for any menu name outside the eight handled ones.
    switch (controllerName) {
      case "MENU_CONTACTS":
        return R.string.ahz;
      case "MENU_EYE_LASH":
        return R.string.ai1;
      case "MENU_EYE_SHADOW":
        return R.string.ai2;
      case "MENU_EYEBROW":
        return R.string.ai3;
      case "MENU_BLUSH":
        return R.string.ahy;
      case "MENU_MALE_ABS":
        return R.string.ai8;
      case "MENU_FEMALE_ABS":
        return R.string.ai5;
      case "MENU_PECS":
        return R.string.ai9;

      default:
        throw new RuntimeException("Invalid name");
    }
  }

  @Override
  public final void onItemsChanged() {
    // Refreshes every sticker's model from its shape, then redraws once.
    for (StickerItem item : stickers) {
      updateStickerMatrix(item.sticker, item.model);
    }

    zoomImageView.requestRender();
  }

  @Override
  public final void onItemRemoved(PolygonShape item) {
  }

  @Override
  protected final boolean isZoomEnabled() {
    return true;
  }

  @Override
  public final void onStateChanged() {
    updateButtons();
  }

  @Override
  public final void undo() {
    // undo() calls the stack's redo(), while redo() below calls its undo(). Both clear the
    // reshaper's selected flag first.
    reshaperView.resetSelectedFlag();
    undoManager.redo();
  }

  @Override
  public final void redo() {
    reshaperView.resetSelectedFlag();
    undoManager.undo();
  }

  @Override
  public final void updateButtons() {
    // Both buttons stay disabled until onEnter has created undoManager.
    editViewHandler.setUndoEnabled(undoManager != null && undoManager.canUndo());
    editViewHandler.setRedoEnabled(undoManager != null && undoManager.canRedo());
  }

  @Override
  public final void disableFilter() {
    // Shows the image without the stickers and hides the shapes and the intensity bar.
    // enableFilter restores the shapes but leaves the bar hidden until a shape is selected again.
    zoomImageView.setFilterDisabled(true);
    reshaperView.resetSelectedFlag();
    reshaperView.setVisibility(View.INVISIBLE);
    intensitySeekBar.setVisibility(View.INVISIBLE);
  }

  @Override
  public final void enableFilter() {
    zoomImageView.setFilterDisabled(false);
    reshaperView.setVisibility(View.VISIBLE);
  }

  /**
   * A subclass that returns another model type must also override cloneModel, because the default
   * casts to BitmapOverlayFilter.
   */
  protected FilterBase createModel() {
    return new BitmapOverlayFilter();
  }

  protected FilterBase cloneModel(FilterBase other) {
    return new BitmapOverlayFilter((BitmapOverlayFilter) other);
  }

  @Override
  public final void onItemPressed(PolygonShape shape) {
    // Snapshots the pressed sticker's model, so onItemReleased can tell whether the drag changed
    // its coordinates.
    if (shape != null) {
      baseModel = cloneModel(findSticker(shape).model);
    }
  }

  @Override
  public final void onItemReleased(PolygonShape shape) {
    if (shape != null) {
      StickerItem stickerItem = findSticker(shape);
      FilterBase cloneModel = cloneModel(stickerItem.model);
      // A release while the reshaper animation runs is not recorded.
      if (reshaperView.animator != null && reshaperView.animator.isStarted()) {
        return;
      }
      // Example: a tap with no drag leaves the coordinates equal, so nothing enters the history.
      if (!Arrays.equals(baseModel.getCoordinates(), cloneModel.getCoordinates())) {
        undoManager.addAction(new ModelSwap(stickerItem, baseModel, cloneModel));
      }
    }
  }

  @Override
  public final void onEmptyPressed() {
    if (!panelOpen) {
      intensitySeekBar.setVisibility(View.INVISIBLE);
    }
  }

  private boolean hasFaceData() {
    // True for body menus, once any detector result exists, or after the timeout has set
    // noFaceDetected.
    return !isFaceMenu() || getEditState().detector.result != null || noFaceDetected;
  }

  private boolean isReshapeMode() {
    return !isFaceMenu();
  }

  @Override
  public final void onStart() {
    // Opens the tool panel only when face data is ready and at least one sticker exists. A call
    // while the panel is already open does nothing.
    if (!hasFaceData() || stickers.size() == 0) {
      return;
    }
    if (!panelOpen) {
      Analytics.logEvent("more_ button_clicked");
      menuList.setVisibility(View.INVISIBLE);
      bottomPanel.setVisibility(View.VISIBLE);
      intensitySeekBar.setVisibility(View.INVISIBLE);
      Animation animation = AnimationFactory.createShowAnimation();
      bottomPanel.startAnimation(animation);
      showConfirmPanel();
      panelOpen = true;
      // Body menus start in stretch mode, face menus in reshape mode. The first sticker is
      // selected if nothing is selected yet.
      if (isReshapeMode()) {
        selectMenu(stretchMenu);
      } else {
        selectMenu(reshapeMenu);
      }
      if (reshaperView.getSelected() == null && !stickers.isEmpty() && stickers.get(0) != null) {
        reshaperView.setSelected(stickers.get(0).sticker);
      }
    }
  }

  @Override
  protected final void onConfirmStarted() {
    super.onConfirmStarted();
    Animation animation = AnimationFactory.createHideAnimation();
    // The views switch back only when the hide animation ends.
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        hueSeekBar.setVisibility(View.INVISIBLE);
        bottomPanel.setVisibility(View.INVISIBLE);
        menuList.setVisibility(View.VISIBLE);
        // When hue was the active tool, the selection is cleared, so the intensity bar below stays
        // hidden.
        if (hueMenu.isSelected()) {
          reshaperView.setSelected(null);
        }
        reshaperView.setVisibility(View.VISIBLE);
        if (reshaperView.getSelected() != null) {
          intensitySeekBar.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    bottomPanel.startAnimation(animation);
    // Restores the default mode: stretch for body menus, reshape for face menus.
    reshaperView.setStretchMode(isReshapeMode());
    panelOpen = false;
  }

  @Override
  public final void onFinish() {
    // Clears every sticker as one undoable step. Copies go to removedStickers for later reuse by
    // name. StickerSnapshot.undo() swaps in an empty list, while its saved field keeps the old
    // list for execute() to restore.
    if (!stickers.isEmpty()) {
      List<StickerItem> saved = copyStickers();
      removedStickers.addAll(saved);
      StickerSnapshot action = new StickerSnapshot();
      action.undo();
      undoManager.addAction(action);
    }
  }

  /**
   * Matches by identity. With duplicates the last match wins, and the result is null when no
   * sticker owns the shape.
   */
  private StickerItem findSticker(PolygonShape item) {
    StickerItem found = null;
    for (int i = 0; i < stickers.size(); i++) {
      if (stickers.get(i).sticker == item) {
        found = stickers.get(i);
      }
    }
    return found;
  }

  /**
   * Stretch tool: shows the shapes, hides the hue bar, selects the first sticker if nothing is
   * selected and turns stretch mode on. onCancelClick does the same but turns stretch mode off.
   */
  private void onApplyClick(View v) {
    Analytics.logEvent("more_edit_feature_used", "stretch");
    selectMenu(v);
    reshaperView.setVisibility(View.VISIBLE);
    hueSeekBar.setVisibility(View.INVISIBLE);
    if (!stickers.isEmpty() && reshaperView.getSelected() == null) {
      reshaperView.setSelected(stickers.get(0).sticker);
    }
    reshaperView.setStretchMode(true);
  }

  private void onCancelClick(View v) {
    Analytics.logEvent("more_edit_feature_used", "reshape");
    selectMenu(v);
    reshaperView.setVisibility(View.VISIBLE);
    hueSeekBar.setVisibility(View.INVISIBLE);
    if (!stickers.isEmpty() && reshaperView.getSelected() == null) {
      reshaperView.setSelected(stickers.get(0).sticker);
    }
    reshaperView.setStretchMode(false);
  }

  /**
   * Hue tool: hides the shapes and shows the hue bar.
   */
  private void onConfirmClick(View v) {
    Analytics.logEvent("more_edit_feature_used", "hue");
    selectMenu(v);
    reshaperView.setVisibility(View.INVISIBLE);
    hueSeekBar.setVisibility(View.VISIBLE);
    if (!stickers.isEmpty()) {
      // Adds one to undo the −1 shift. A sticker with no stored hue gives −1 + 1 = 0.
      int progress = getProgressFor(stickers.get(0)) + 1;
      hueSeekBar.setProgress(progress);
    }
  }

  private void selectMenu(View selectedView) {
    // The chosen tool is marked selected and disabled, so it cannot be clicked again. A null view
    // gives id −1, which deselects all three.
    int id = selectedView != null ? selectedView.getId() : -1;
    List<EditMenuBaseView> menuViews = new ArrayList<>();
    menuViews.add(reshapeMenu);
    menuViews.add(stretchMenu);
    menuViews.add(hueMenu);
    for (EditMenuBaseView highLightView : menuViews) {
      if (highLightView.getId() == id) {
        highLightView.setSelected(true);
        highLightView.setEnabled(false);
      } else {
        highLightView.setSelected(false);
        highLightView.setEnabled(true);
      }
    }
  }

  /**
   * Used for savedStickers and for the removedStickers entries.
   */
  private List<StickerItem> copyStickers() {
    List<StickerItem> saved = new ArrayList<>();
    for (StickerItem item : stickers) {
      saved.add(new StickerItem(item));
    }
    return saved;
  }

  @Override
  public void onOuterMatrixChanged(Matrix matrix) {
    // Keeps the shapes lined up with the image as it is zoomed or panned.
    reshaperView.applyMatrix(matrix);
  }

  /**
   * Hides the loading dots, zooms and pans onto the face when it is small in the image, and shows
   * the no-face toast when the result reports zero faces. It then replays any pending sticker
   * selection. A null result skips the zoom but still replays.
   */
  private void fitFaceToView(FilterEngine.DetectResult result) {
    if (loadingView != null) {
      loadingView.setVisibility(View.INVISIBLE);
    }
    int imageWidth = zoomImageView.getImageWidth();
    int imageHeight = zoomImageView.getImageHeight();
    int viewWidth = zoomImageView.getWidth();
    int viewHeight = zoomImageView.getHeight();
    if (result == null || result.getFaceCount() != 0) {
      if (result != null) {
        float[] eyesPoint;
        float[] rightEye;
        float[] leftEye;
        float[] mouth;
        // eyesPoint is the image's far corner (imageWidth, imageHeight) and boundPoint is its
        // origin. Mapped to screen, they give the image's right and bottom edges and its left and
        // top edges, which clamp the pan.
        float[] imageInfo = {imageWidth, imageHeight};
        float[] boundPoint = {0, 0};
        if (result instanceof STHumanAction) {
          STHumanAction detectResult = (STHumanAction) result;
          // STHumanAction uses points 104, 105 and 49; the Face++ result uses landmarks 0, 9 and
          // 35.
          STPoint[] points = detectResult.getMobileFaces()[0].getPoints_array();
          eyesPoint = imageInfo;
          rightEye = new float[]{points[104].getX(), points[104].getY()};
          leftEye = new float[]{points[105].getX(), points[105].getY()};
          mouth = new float[]{points[49].getX(), points[49].getY()};
        } else {
          FaceppDetector.FaceInfo[] faceInfos =
              ((FaceppDetector.FacppDetectResult) result).faces;
          eyesPoint = imageInfo;
          rightEye = new float[]{faceInfos[0].landmarks[0].x, faceInfos[0].landmarks[0].y};
          leftEye = new float[]{faceInfos[0].landmarks[9].x, faceInfos[0].landmarks[9].y};
          mouth = new float[]{faceInfos[0].landmarks[35].x, faceInfos[0].landmarks[35].y};
        }
        Matrix transformMatrix = zoomImageView.getTransformMatrix(null);
        Matrix displayMatrix = zoomImageView.getDisplayMatrix(null);
        float[] rightEyeInScreen = new float[2];
        float[] leftEyeInScreen = new float[2];
        float[] mouthInScreen = new float[2];
        float[] boundInScreen = new float[2];
        float[] sizeInScreen = new float[2];
        // Zoom in when the eye distance is less than 35% of the image width.
        float fitFactor = 0.35f;
        // Example: eyes 200 px apart in a 1000-px-wide image give 0.2, so the view zooms. If they
        // are 100 screen px apart in a 1080-px view, scaleFactor is 0.35 × 1080 / 100 = 3.78,
        // making them 35 % of the view width.
        if ((leftEye[0] - rightEye[0]) / imageWidth < fitFactor) {
          displayMatrix.mapPoints(rightEyeInScreen, rightEye);
          displayMatrix.mapPoints(leftEyeInScreen, leftEye);
          displayMatrix.mapPoints(mouthInScreen, mouth);
          float scaleFactor = fitFactor * viewWidth / (leftEyeInScreen[0] - rightEyeInScreen[0]);
          // Zoom.
          transformMatrix
              .postScale(scaleFactor, scaleFactor, mouthInScreen[0], mouthInScreen[1]);
          // Both matrices take the same scale about the mouth, so the remapping below sees the
          // zoomed positions.
          displayMatrix.postScale(scaleFactor, scaleFactor, mouthInScreen[0], mouthInScreen[1]);

          // Move.
          final float faceInViewHorizontalPosition = 0.5f;
          final float faceInViewVerticalPosition = 0.6f;
          displayMatrix.mapPoints(mouthInScreen, mouth);
          displayMatrix.mapPoints(rightEyeInScreen, rightEye);
          displayMatrix.mapPoints(leftEyeInScreen, leftEye);
          displayMatrix.mapPoints(boundInScreen, boundPoint);
          displayMatrix.mapPoints(sizeInScreen, eyesPoint);
          // The target puts the mouth at the horizontal centre, 60 % of the way down the view.
          PointF targetPosition =
              new PointF(viewWidth * faceInViewHorizontalPosition,
                  viewHeight * faceInViewVerticalPosition);
          // Each pan moves the mouth towards the target but stops before an image edge comes
          // inside the view. A leftward move stops when the right edge reaches viewWidth, a
          // rightward move when the left edge reaches 0, and the vertical pair works the same way.
          if (targetPosition.x < mouthInScreen[0]) {
            transformMatrix
                .postTranslate(Math.max(targetPosition.x - mouthInScreen[0],
                    viewWidth - sizeInScreen[0]), 0);
          } else if (targetPosition.x > mouthInScreen[0]) {
            transformMatrix
                .postTranslate(Math.min(targetPosition.x - mouthInScreen[0],
                    0 - boundInScreen[0]), 0);
          }
          if (targetPosition.y < mouthInScreen[1]) {
            transformMatrix.postTranslate(0,
                Math.max(targetPosition.y - mouthInScreen[1], viewHeight - sizeInScreen[1]));
          } else if (targetPosition.y > mouthInScreen[1]) {
            transformMatrix.postTranslate(0,
                Math.min(targetPosition.y - mouthInScreen[1], 0 - boundInScreen[1]));
          }
          ZoomGPUImageView imageView = zoomImageView;
          if (transformMatrix != null) {
            // Resets the view's static touch mode and cancels any running zoom animation before
            // the new matrix is applied.
            ZoomGPUImageView.touchMode = 0;
            if (imageView.animator != null) {
              imageView.animator.cancel();
            }
            Matrix delta = new Matrix();
            // delta is the change that takes the current zoomMatrix to transformMatrix: the
            // inverse of zoomMatrix followed by transformMatrix.
            imageView.zoomMatrix.invert(delta);
            delta.postConcat(transformMatrix);
            Matrix change = new Matrix(delta);
            // applyMatrix moves the zoom to transformMatrix, tells the listeners and redraws.
            imageView.applyMatrix(change);
          }
        }
      }
    } else {
      // A result with zero faces shows the toast, then still falls through to the replay.
      showNoFaceToast();
    }
    // Apply the stickers chosen while detection was pending.
    if (pendingApply != null) {
      // view is null, so the replay never shows the tip. pendingApply is cleared right after, so
      // the selection replays only once.
      onShare(pendingApply.bitmaps, pendingApply.style, pendingApply.ids, null);
      pendingApply = null;
    }
  }

  private void showNoFaceToast() {
    Toast toast = Toast.makeText(context, R.string.b25, Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  /**
   * Returns the stored ratio, already shifted by −1, or −1 for a name with no stored hue.
   */
  private int getProgressFor(StickerItem stickerItem) {
    Integer progress = progressMap.get(stickerItem.name);
    return progress == null ? -1 : progress;
  }

  /**
   * Holds one onShare call's arguments until face data is ready.
   */
  final class PendingApply {

    List<Bitmap> bitmaps;
    String style;
    List<String> ids;

    PendingApply(List<Bitmap> bitmaps, String style, List<String> filename) {
      this.bitmaps = bitmaps;
      this.style = style;
      this.ids = filename;
    }
  }

  /**
   * execute() restores fromProgress and undo() applies toProgress, both with the seek bar's
   * opacity formula. Example: a drag from 30 to 50 moves opacity from 0.5 to 0.7 on undo() and
   * back on execute().
   */
  final class ProgressChange implements UndoableAction {

    List<StickerItem> stickerList;
    int fromProgress, toProgress;

    ProgressChange(List<StickerItem> stickers, int from, int to) {
      fromProgress = from;
      toProgress = to;
      stickerList = stickers;
    }

    @Override
    public void execute() {
      for (StickerItem item : stickerList) {
        item.progress = fromProgress;
        item.model.setOpacity(fromProgress / 100.0f + 0.2f);
      }
      // Setting the bar also fires onProgressChanged when the value differs, and that applies the
      // same opacity to every sticker in the live list.
      intensitySeekBar.setProgress(fromProgress);
      zoomImageView.requestRender();
    }

    @Override
    public void undo() {
      for (StickerItem item : stickerList) {
        item.progress = toProgress;
        item.model.setOpacity(toProgress / 100.0f + 0.2f);
      }
      intensitySeekBar.setProgress(toProgress);
      zoomImageView.requestRender();
    }
  }

  /**
   * Swaps the sticker's model object between the clones taken at press and at release. It then
   * moves the shape onto that model's stored quad and rebuilds the filter, because the model
   * instance changed. execute() sets the press-time model; undo() sets the release-time model.
   */
  final class ModelSwap implements UndoableAction {

    private StickerItem sticker;
    private FilterBase oldModel, newModel;

    ModelSwap(StickerItem sticker, FilterBase model, FilterBase clone) {
      this.sticker = sticker;
      this.oldModel = model;
      this.newModel = clone;
    }

    @Override
    public void execute() {
      sticker.model = oldModel;
      // The coordinates are denormalised to image pixels and mapped through the current display
      // matrix, so the shape matches today's zoom, not the zoom when the action was recorded.
      float[] oldPoints = sticker.model.getCoordinates();
      float[] re = new float[8];
      ColorFilterParams.denormalize(oldPoints, re, zoomImageView.getImageWidth(),
          zoomImageView.getImageHeight());
      float[] reFinal = new float[8];
      Matrix mappedMatrix = new Matrix();
      zoomImageView.getDisplayMatrix(mappedMatrix);
      mappedMatrix.mapPoints(reFinal, re);
      PolygonShape item = sticker.sticker;
      List<PointF> points = new ArrayList<>();
      points.add(new PointF(reFinal[0], reFinal[1]));
      points.add(new PointF(reFinal[2], reFinal[3]));
      points.add(new PointF(reFinal[4], reFinal[5]));
      points.add(new PointF(reFinal[6], reFinal[7]));
      item.copyPointsFrom(points);
      // Reapplies the stored hue, since the cloned model may hold an older ratio.
      sticker.model.setRatio(getProgressFor(sticker));
      zoomImageView.setFilter(buildFilter());
    }

    @Override
    public void undo() {
      sticker.model = newModel;
      float[] oldPoints = sticker.model.getCoordinates();
      float[] re = new float[8];
      ColorFilterParams.denormalize(oldPoints, re, zoomImageView.getImageWidth(),
          zoomImageView.getImageHeight());
      float[] reFinal = new float[8];
      Matrix mappedMatrix = new Matrix();
      zoomImageView.getDisplayMatrix(mappedMatrix);
      mappedMatrix.mapPoints(reFinal, re);
      PolygonShape item = sticker.sticker;
      List<PointF> points = new ArrayList<>();
      points.add(new PointF(reFinal[0], reFinal[1]));
      points.add(new PointF(reFinal[2], reFinal[3]));
      points.add(new PointF(reFinal[4], reFinal[5]));
      points.add(new PointF(reFinal[6], reFinal[7]));
      item.copyPointsFrom(points);
      sticker.model.setRatio(getProgressFor(sticker));
      zoomImageView.setFilter(buildFilter());
    }
  }

  /**
   * Swaps the bitmap, name, shape tag and model image of the first N stickers by index, keeping
   * each sticker's position. execute() restores the old set; undo() applies the new one.
   */
  final class StickerReplace implements UndoableAction {

    List<Bitmap> oldBitmaps, newBitmaps;
    List<String> oldNames, newNames;

    StickerReplace(List<Bitmap> oldBitmaps, List<String> oldNames, List<Bitmap> newBitmaps,
        List<String> newNames) {
      this.oldBitmaps = oldBitmaps;
      this.oldNames = oldNames;
      this.newBitmaps = newBitmaps;
      this.newNames = newNames;
    }

    @Override
    public void execute() {
      for (int i = 0; i < oldBitmaps.size(); i++) {
        StickerItem sticker = stickers.get(i);
        sticker.bitmap = oldBitmaps.get(i);
        sticker.model.setImage(oldBitmaps.get(i));
        sticker.sticker.tag = oldNames.get(i);
        sticker.name = oldNames.get(i);
        float[] oldPoints = sticker.model.getCoordinates();
        float[] re = new float[8];
        ColorFilterParams.denormalize(oldPoints, re, zoomImageView.getImageWidth(),
            zoomImageView.getImageHeight());

        float[] reFinal = new float[8];
        Matrix mappedMatrix = new Matrix();
        zoomImageView.getDisplayMatrix(mappedMatrix);
        mappedMatrix.mapPoints(reFinal, re);
        PolygonShape item = sticker.sticker;
        List<PointF> points = new ArrayList<>();
        points.add(new PointF(reFinal[0], reFinal[1]));
        points.add(new PointF(reFinal[2], reFinal[3]));
        points.add(new PointF(reFinal[4], reFinal[5]));
        points.add(new PointF(reFinal[6], reFinal[7]));
        item.copyPointsFrom(points);
        // The hue is looked up under the name just written, so it follows the sticker file rather
        // than its slot.
        sticker.model.setRatio(getProgressFor(sticker));
      }

      zoomImageView.requestRender();
    }

    @Override
    public void undo() {
      for (int i = 0; i < newBitmaps.size(); i++) {
        StickerItem sticker = stickers.get(i);
        sticker.bitmap = newBitmaps.get(i);
        sticker.model.setImage(newBitmaps.get(i));
        sticker.sticker.tag = newNames.get(i);
        sticker.name = newNames.get(i);
        float[] oldPoints = sticker.model.getCoordinates();
        float[] re = new float[8];
        ColorFilterParams.denormalize(oldPoints, re, zoomImageView.getImageWidth(),
            zoomImageView.getImageHeight());

        float[] reFinal = new float[8];
        Matrix mappedMatrix = new Matrix();
        zoomImageView.getDisplayMatrix(mappedMatrix);
        mappedMatrix.mapPoints(reFinal, re);
        PolygonShape item = sticker.sticker;
        List<PointF> points = new ArrayList<>();
        points.add(new PointF(reFinal[0], reFinal[1]));
        points.add(new PointF(reFinal[2], reFinal[3]));
        points.add(new PointF(reFinal[4], reFinal[5]));
        points.add(new PointF(reFinal[6], reFinal[7]));
        item.copyPointsFrom(points);
        sticker.model.setRatio(getProgressFor(sticker));
      }
      zoomImageView.requestRender();
    }
  }

  /**
   * undo() adds the listed stickers to the view and to the live list; execute() removes them
   * again. Both rebuild the filter.
   */
  final class StickerToggle implements UndoableAction {

    List<StickerItem> stickerList;

    StickerToggle(List<StickerItem> stickers) {
      stickerList = stickers;
    }

    @Override
    public void execute() {
      for (StickerItem item : stickerList) {
        ReshaperContainerView view = reshaperView;
        PolygonShape shape = item.sticker;
        // Removes the shape from the reshaper's item list directly, together with any queued
        // messages for it, then redraws.
        if (view.items.remove(shape)) {
          view.handler.removeCallbacksAndMessages(shape);
          view.postInvalidate();
        }
        stickers.remove(item);
      }
      zoomImageView.setFilter(buildFilter());
    }

    @Override
    public void undo() {
      // A lone sticker is added highlighted. When there are several, each is added unhighlighted
      // but selected and locked, with an unhighlight scheduled for it.
      boolean highlight = stickerList.size() == 1;
      for (StickerItem item : stickerList) {
        float[] oldPoints = item.model.getCoordinates();
        float[] re = new float[8];
        ColorFilterParams.denormalize(oldPoints, re, zoomImageView.getImageWidth(),
            zoomImageView.getImageHeight());
        float[] reFinal = new float[8];
        Matrix mappedMatrix = new Matrix();
        zoomImageView.getDisplayMatrix(mappedMatrix);
        mappedMatrix.mapPoints(reFinal, re);
        PolygonShape item1 = item.sticker;
        List<PointF> points = new ArrayList<>();
        points.add(new PointF(reFinal[0], reFinal[1]));
        points.add(new PointF(reFinal[2], reFinal[3]));
        points.add(new PointF(reFinal[4], reFinal[5]));
        points.add(new PointF(reFinal[6], reFinal[7]));
        item1.copyPointsFrom(points);
        item.model.setRatio(getProgressFor(item));
        if (highlight) {
          reshaperView.addItem(item.sticker, true);   //highlight when there is just one sticker
        } else {
          reshaperView.addItem(item.sticker, false);
          reshaperView.selectedItems.add(item.sticker);
          item.sticker.locked = true;
          reshaperView.scheduleUnhighlight(item.sticker);
        }
        stickers.add(item);
        // The intensity bar ends at the last sticker's progress.
        intensitySeekBar.setProgress(item.progress);
      }
      zoomImageView.setFilter(buildFilter());
    }
  }

  /**
   * Built from the live list object. undo() replaces the field with an empty list and clears the
   * view; execute() puts the saved list back and re-adds each shape highlighted, at its quad under
   * the current zoom.
   */
  final class StickerSnapshot implements UndoableAction {

    List<StickerItem> saved;

    StickerSnapshot() {
      saved = stickers;
    }

    @Override
    public void execute() {
      reshaperView.removeAllItems();
      stickers = saved;
      for (StickerItem item : stickers) {
        float[] oldPoints = item.model.getCoordinates();
        float[] re = new float[8];
        ColorFilterParams.denormalize(oldPoints, re, zoomImageView.getImageWidth(),
            zoomImageView.getImageHeight());
        float[] reFinal = new float[8];
        Matrix mappedMatrix = new Matrix();
        zoomImageView.getDisplayMatrix(mappedMatrix);
        mappedMatrix.mapPoints(reFinal, re);
        PolygonShape item1 = item.sticker;
        List<PointF> points = new ArrayList<>();
        points.add(new PointF(reFinal[0], reFinal[1]));
        points.add(new PointF(reFinal[2], reFinal[3]));
        points.add(new PointF(reFinal[4], reFinal[5]));
        points.add(new PointF(reFinal[6], reFinal[7]));
        item1.copyPointsFrom(points);
        item.model.setRatio(getProgressFor(item));
        reshaperView.addItem(item.sticker, true);
      }
      zoomImageView.setFilter(buildFilter());
    }

    @Override
    public void undo() {
      stickers = new ArrayList<>();
      reshaperView.removeAllItems();
      zoomImageView.setFilter(buildFilter());
    }
  }

  /**
   * Ties one on-screen shape to its overlay model, bitmap, config name and intensity progress on
   * the 0–60 bar.
   */
  final class StickerItem {

    FilterBase model;
    PolygonShape sticker;
    int progress;
    Bitmap bitmap;
    String name;

    StickerItem(PolygonShape item, FilterBase base, Bitmap bitmap, String filename, int progress) {
      this.model = base;
      this.progress = progress;
      this.sticker = item;
      this.bitmap = bitmap;
      this.name = filename;
    }

    /**
     * The model and shape are copied, so later edits to the live sticker leave the copy unchanged.
     * The bitmap object is shared.
     */
    StickerItem(StickerItem item) {
      this.model = cloneModel(item.model);
      this.sticker = new PolygonShape(item.sticker);
      this.progress = item.progress;
      this.bitmap = item.bitmap;
      this.name = item.name;
    }
  }
}
