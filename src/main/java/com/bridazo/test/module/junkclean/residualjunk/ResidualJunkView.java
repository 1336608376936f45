/*
 * Full-screen overlay dialog that lists an app's residual junk caches, lets the user uncheck
 * entries and runs the clean with an animated collapse. setAppJunkCache fills the list and summary
 * and wires the clean button. The click chains animators; the shrink animator's end listener,
 * ResidualJunkView$8, shows the cleaned message and expands the dialog for the card set by
 * setPlaceHandleView. A static isShowing flag is set on attach and cleared after a successful
 * removal. It guards dismiss, which unregisters the home key receiver, cancels animators, releases
 * the card's ad state and removes this view from the window manager.
 */
package com.bridazo.test.module.junkclean.residualjunk;

import android.support.v4.content.ContextCompat;

import android.support.v4.view.animation.PathInterpolatorCompat;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;
import com.priledor.style.picscollage.AccessibilityUtils;
import com.priledor.style.picscollage.CleanTaskManager;
import com.priledor.style.picscollage.FileSize;
import com.priledor.style.picscollage.IconLoader;
import com.priledor.style.picscollage.JunkCleanCardView;
import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.ThemeColors;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.DefaultItemAnimator;
import com.bridazo.test.module.junkclean.view.FileDeletingIconView;

import java.util.ArrayList;
import java.util.List;

public class ResidualJunkView extends RelativeLayout {

    /**
     * The flag is static, so every instance shares it. dismiss returns early while it is false, so
     * the receiver is not unregistered twice.
     */
    private static boolean isShowing;

    ViewGroup dialogView;
    ViewGroup titleBar;
    ViewGroup appInfoView;
    ImageView appIconView;
    ViewGroup appDescriptionGroup;
    private TextView appDescriptionView;
    ViewGroup cleanedDescriptionGroup;
    private ImageView triangleView;
    RecyclerView junkList;
    private TextView cleanView;
    private TextView cancelView;
    View dividerView;
    ViewGroup cardViewGroup;

    /**
     * ResidualJunkView$8 posts its delayed steps to this handler, and dismiss removes all of them.
     */
    Handler handler = new Handler();
    private ValueAnimator heightAnimator;
    ValueAnimator collapseAnimator;

    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private BroadcastReceiver homeKeyReceiver;
    /**
     * ResidualJunkView$2 clears this once the card is shown. While it is true, the back key
     * dismisses the dialog.
     */
    boolean backKeyEnabled = true;

    /**
     * Adapter over the caches with a parallel list of checked flags, one per cache. All flags
     * start checked, so an untouched list cleans every entry.
     */
    final class JunkAdapter extends RecyclerView.Adapter<JunkAdapter.JunkViewHolder> {

        private List<HSAppJunkCache> caches;
        /**
         * Indexed like caches, and it must stay the same length: getCheckedCaches reads both lists
         * by the same index.
         */
        List<Boolean> checkedStates;

        public JunkAdapter(List<HSAppJunkCache> caches) {
            this.caches = caches;

            checkedStates = new ArrayList<>();
            for (HSAppJunkCache cache : caches) {
                checkedStates.add(true);
            }
        }

        @Override
        public JunkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_residualjunk, parent, false);
            return new JunkViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final JunkViewHolder holder, int position) {
            // Uses the holder's adapter position rather than the position argument; that index is
            // used for both caches and checkedStates.
            HSAppJunkCache cache = caches.get(holder.getAdapterPosition());

            // A null cache skips binding, so the recycled row keeps its previous contents and
            // click listener.
            if (cache == null) {
                return;
            }

            holder.checkBox.setChecked(checkedStates.get(holder.getAdapterPosition()));
            Drawable iconDrawable = VectorDrawableCompat.create(
                    getResources(),
                    R.drawable.ic_list_file_junk,
                    null);
            holder.iconView.setImageDrawable(iconDrawable);

            holder.leftText.setText(cache.cacheName);

            String sizeText = new FileSize(cache.getSize()).display;
            holder.rightText.setText(sizeText);

            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the box and copies the new state into checkedStates at the holder's
                    // current position, so getCheckedCaches sees it.
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                    checkedStates.set(holder.getAdapterPosition(), holder.checkBox.isChecked());
                }
            });
        }

        @Override
        public int getItemCount() {
            return caches == null ? 0 : caches.size();
        }

        /**
         * Collects the caches whose flag is true, in list order. Flags [true, false, true] yield
         * the first and third caches; an empty or null list yields an empty result.
         */
        public List<HSAppJunkCache> getCheckedCaches() {
            List<HSAppJunkCache> checkedCaches = new ArrayList<>();

            if (caches == null || caches.isEmpty()) {
                return checkedCaches;
            }

            for (int i = 0; i < caches.size(); i++) {
                if (checkedStates.get(i)) {
                    checkedCaches.add(caches.get(i));
                }
            }

            return checkedCaches;
        }

        public final class JunkViewHolder extends RecyclerView.ViewHolder {

            View itemView;
            ImageView iconView;
            TextView leftText;
            TextView rightText;
            CheckBox checkBox;

            public JunkViewHolder(View itemView) {
                super(itemView);

                this.itemView = itemView;
                iconView = (ImageView) itemView.findViewById(R.id.item_residualjunk_iv_icon);
                leftText = (TextView) itemView.findViewById(R.id.item_residualjunk_tv_left);
                rightText = (TextView) itemView.findViewById(R.id.item_residualjunk_tv_right);
                checkBox = (CheckBox) itemView.findViewById(R.id.item_residualjunk_checkbox);
            }
        }
    }

    public ResidualJunkView(Context context) {
        super(context);
        init();
    }

    public ResidualJunkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ResidualJunkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        layoutParams = new WindowManager.LayoutParams();
        // On KitKat and later without the SYSTEM_ALERT_WINDOW permission the window uses the toast
        // type; otherwise it uses the system alert type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !AccessibilityUtils.hasPermission(Manifest.permission.SYSTEM_ALERT_WINDOW))) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Listens for ACTION_CLOSE_SYSTEM_DIALOGS and dismisses only when the reason extra equals
        // "homekey"; other reasons and a missing extra are ignored. It is registered in
        // onAttachedToWindow and unregistered in dismiss.
        homeKeyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    return;
                }
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.equals("homekey")) {
                        dismiss();
                    }
                }
            }
        };
    }

    /**
     * Looks up the child views once the layout is inflated. setAppJunkCache and the helper
     * listeners read these fields, so inflation must finish before they run. The cancel button
     * dismisses the dialog at any time.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        dialogView = (ViewGroup) findViewById(R.id.dialog_sysevents_residualjunk_dialog_view);

        titleBar = (ViewGroup) findViewById(R.id.dialog_sysevents_residualjunk_title_bar);

        appInfoView = (ViewGroup) findViewById(R.id.dialog_sysevents_residualjunk_app_info_view_group);

        appIconView = (ImageView) findViewById(R.id.dialog_sysevents_residualjunk_app_icon_view);

        appDescriptionGroup = (ViewGroup) findViewById(R.id.dialog_sysevents_residualjunk_app_description_view_group);
        appDescriptionView = (TextView) findViewById(R.id.dialog_sysevents_residualjunk_app_description_view);

        cleanedDescriptionGroup = (ViewGroup) findViewById(R.id.dialog_sysevents_residualjunk_app_cleaned_description_view_group);

        triangleView = (ImageView) findViewById(R.id.dialog_sysevents_residualjunk_triangle_view);

        junkList = (RecyclerView) findViewById(R.id.dialog_sysevents_residualjunk_junk_list);

        cleanView = (TextView) findViewById(R.id.dialog_sysevents_residualjunk_clean_view);

        cancelView = (TextView) findViewById(R.id.dialog_sysevents_residualjunk_cancel_view);
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dividerView = findViewById(R.id.dialog_sysevents_residualjunk_divider_view);
        cardViewGroup = (ViewGroup) findViewById(R.id.dialog_sysevents_residualjunk_card_view_group);
    }

    /**
     * Card shown after cleaning. It is set through setPlaceHandleView and read by
     * ResidualJunkView$8 and dismiss; when it is null, the card step is skipped.
     */
    JunkCleanCardView placementView;

    public void setPlaceHandleView(JunkCleanCardView placeView) {
        placementView = placeView;
    }

    /**
     * Needs a non-empty list, because the first cache supplies the app name, package icon and
     * highlighted text; an empty list throws at get(0).
     */
    public void setAppJunkCache(List<HSAppJunkCache> caches) {
        RelativeLayout.LayoutParams junkListLayoutParams = (RelativeLayout.LayoutParams) junkList.getLayoutParams();
        // Zero or one entry gets the single-row list height; more entries get the multiple-row
        // height.
        if (caches.size() <= 1) {
            junkListLayoutParams.height =
                    getResources().getDimensionPixelSize(R.dimen.sysevents_residual_junk_list_height_single);
        } else {
            junkListLayoutParams.height =
                    getResources().getDimensionPixelSize(R.dimen.sysevents_residual_junk_list_height_multiple);
        }
        junkList.setLayoutParams(junkListLayoutParams);
        junkList.setLayoutManager(new LinearLayoutManager(getContext()));
        junkList.setItemAnimator(new DefaultItemAnimator());

        final JunkAdapter adapter = new JunkAdapter(caches);
        junkList.setAdapter(adapter);

        // Sums every cache's size, checked or not, for the summary. For example, 3000 and 5000
        // bytes total 8000 bytes before FileSize formats them.
        long size = 0;
        for (int i = 0; i < caches.size(); i++) {
            size += caches.get(i).getSize();
        }
        final String name = caches.get(0).getAppName();
        final String sizeStr = new FileSize(size).display;

        // 设置 appDescriptionView 字体颜色
        String startString = name + getContext().getString(R.string.residual_junk_left) + sizeStr + getContext().getString(R.string.residual_junk_residual_files);
        int highlightColor = ThemeColors.getHighlightColor();
        SpannableString content = new SpannableString(startString);
        // Highlights the first occurrence of the app name and of the size string in the sentence.
        content.setSpan(new ForegroundColorSpan(highlightColor), startString.indexOf(name),
                startString.indexOf(name) + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new ForegroundColorSpan(highlightColor), startString.indexOf(sizeStr),
                startString.indexOf(sizeStr) + sizeStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        appDescriptionView.setText(content);

        cleanView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled at once so a second tap cannot start another clean and
                // animation set.
                cleanView.setClickable(false);
                triangleView.animate()
                        .alpha(0)
                        .setDuration(600);
                cancelView.animate()
                        .alpha(0)
                        .setDuration(600);
                cleanView.animate()
                        .alpha(0)
                        .setDuration(600);
                appDescriptionView.setText(getResources().getString(R.string.content_cleaning));

                // Each visible child row slides half the view width to the left and fades over 280
                // ms, staggered 200 ms apart. With 3 rows, the last row starts at 400 ms and ends
                // at 680 ms.
                for (int i = 0; i < junkList.getChildCount(); i++) {
                    View view = junkList.getChildAt(i);
                    view.animate()
                            .translationX(-getWidth() / 2f)
                            .alpha(0)
                            .setInterpolator(PathInterpolatorCompat.create(0.4f, 0, 1, 1))
                            .setDuration(280)
                            .setStartDelay(i * 200);
                }

                final View redPointView = findViewById(R.id.dialog_sysevents_residualjunk_app_icon_view_red_point);

                final FileDeletingIconView fileDeletingIconView = (FileDeletingIconView) findViewById(R.id.dialog_sysevents_residualjunk_app_icon_dynamic_view);
                final ValueAnimator animator2 = ValueAnimator.ofFloat(0, 1);
                animator2.setDuration(80);
                // Starts 80 ms after the last row finishes; with 3 rows that is 200 × 2 + 80 + 280
                // = 760 ms. It then cross-fades over 80 ms from the deleting icon to the app icon.
                animator2.setStartDelay(200 * (junkList.getChildCount() - 1) + 80 + 280);
                animator2.addUpdateListener(new AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        appIconView.setAlpha(value);
                        fileDeletingIconView.setAlpha(1 - value);
                        if (redPointView != null) {
                            redPointView.setAlpha(1 - value);
                        }
                    }
                });
                animator2.addListener(new ResidualJunkView$6(ResidualJunkView.this, fileDeletingIconView));

                // Shrinks the dialog to the title bar plus app info, starting when the last row
                // finishes. With 3 rows the delay is 200 × 2 + 280 = 680 ms.
                heightAnimator = ValueAnimator.ofInt(dialogView.getHeight(), titleBar.getHeight() + appInfoView.getHeight());
                heightAnimator.setDuration(360);
                heightAnimator.setInterpolator(PathInterpolatorCompat.create(0.4f, 0, 0.2f, 1));
                heightAnimator.setStartDelay(200 * (junkList.getChildCount() - 1) + 280);
                heightAnimator.addUpdateListener(new AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ViewGroup.LayoutParams layoutParams = dialogView.getLayoutParams();
                        layoutParams.height = (int) animation.getAnimatedValue();
                        dialogView.setLayoutParams(layoutParams);

                        // Fades the cleaned group in during the shrink. ResidualJunkView$8 then
                        // resets its alpha to 0 before running its own fade and slide.
                        cleanedDescriptionGroup.setAlpha(animation.getAnimatedFraction());
                    }
                });
                // Its end listener continues the sequence with the cleaned message and the
                // placement card.
                heightAnimator.addListener(new ResidualJunkView$8(ResidualJunkView.this, sizeStr));

                int startColor = ContextCompat.getColor(getContext(), R.color.sysevents_gray);
                int endColor = ContextCompat.getColor(getContext(), R.color.white_primary);
                // Blends the title bar background from the gray color to the white color over 360
                // ms, after a 100 ms delay.
                ValueAnimator animator1 = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
                animator1.addUpdateListener(new AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int curColor = (int) animation.getAnimatedValue();
                        titleBar.setBackgroundColor(curColor);
                    }
                });
                animator1.setDuration(360);
                animator1.setStartDelay(100);

                // All three animators start together; their staggering comes only from their own
                // start delays.
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animator1, heightAnimator, animator2);
                animatorSet.start();

                // The clean runs only when at least one entry is checked, and it runs alongside
                // the animations.
                List<HSAppJunkCache> checkedCaches = adapter.getCheckedCaches();
                if (!checkedCaches.isEmpty()) {
                    CleanTaskManager.Manager.getInstance().clean(adapter.getCheckedCaches(), null);
                }
            }
        });

        // Loads the icon of the first cache's package into the header image.
        IconLoader.getIconRequest(getContext()).load(caches.get(0).getPackageName())
                .into(appIconView);
    }

    public final void dismiss() {
        // Returns at once when not showing, so calls after a successful removal, from cancel,
        // close, back or the home key, do nothing.
        if (!isShowing) {
            return;
        }

        getContext().unregisterReceiver(homeKeyReceiver);

        if (heightAnimator != null) {
            heightAnimator.cancel();
        }
        if (collapseAnimator != null) {
            collapseAnimator.cancel();
        }

        // Marks the card as selected so ResidualJunkView$8 will not bind an ad or content into it.
        // It then releases the ad presenter, cancels the loader and stops the flash button.
        if (placementView != null) {
            JunkCleanCardView cardView = placementView;
            cardView.selected = true;
            if (cardView.itemView != null) {
                cardView.itemView = null;
            }
            if (cardView.presenter != null) {
                cardView.presenter.release();
                cardView.presenter = null;
            }
            if (cardView.adLoader != null) {
                cardView.adLoader.cancel();
                cardView.adLoader = null;
            }
            if (cardView.flashButton != null) {
                cardView.flashButton.flashing = false;
            }
        }
        // Drops the pending delayed steps posted by ResidualJunkView$8 so they cannot run after
        // removal.
        handler.removeCallbacksAndMessages(null);
        try {
            // isShowing is cleared only when the removal does not throw.
            windowManager.removeViewImmediate(this);
            isShowing = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with dismiss, which undoes both the flag and the receiver registration.
        isShowing = true;
        getContext().registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While backKeyEnabled is true, the back key is consumed and dismisses the dialog;
        // otherwise normal dispatch applies.
        if (backKeyEnabled && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
