/*
 * A row in the junk detail list that stands for one sub-category under a JunkCategoryItem, with
 * behavior chosen by a category string. It keeps a three-state check value in step with its
 * wrapper and its JunkDetailItem children and sums their sizes for display. A checkbox click
 * pushes the new state down, notifies the parent, refreshes the adapter and logs an event. The
 * nested holder binds views and, for ad and residual rows, opens a detail dialog whose ignore box
 * either removes the row or, if it is the activity's last wrapper, starts the full clean and its
 * animation.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.AlertDialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridazo.test.module.junkclean.JunkDetailActivity;
import com.bridazo.test.module.junkclean.model.AppJunkWrapper;
import com.bridazo.test.module.junkclean.model.JunkWrapper;
import com.bridazo.test.view.ThreeStatesCheckBox;

import java.util.ArrayList;
import java.util.List;

public final class JunkSubCategoryItem extends BaseItem implements ExpandableItem {
    /**
     * Detail rows under this item; addChild derives checkState from their selection and
     * setAllChecked sets it.
     */
    List<JunkDetailItem> children = new ArrayList<JunkDetailItem>();
    /**
     * Carries size, name and package for the residual, ad, memory and cache categories; list-based
     * categories may leave it null, which hashCode allows.
     */
    public JunkWrapper junkWrapper;
    /**
     * Must be a JunkDetailActivity at runtime for the dialog path, which casts it to that type.
     */
    BaseActivity2 context;
    private boolean expanded = false;
    /**
     * One of the CATEGORY_ strings; every switch here keys on it, so it must not be null, and
     * hashCode falls back to it when the wrapper is null.
     */
    String category;
    // 0 unchecked, 1 partly checked, 2 checked
    public int checkState = 2;
    public boolean checkboxVisible = true;
    /**
     * Size shown for the CATEGORY_FAKE_SYSTEM_JUNK row; when it is 0, the size text is left blank.
     */
    public long fakeSystemSize;
    public JunkRemovedListener junkRemovedListener;
    /**
     * Parent category row: told of check changes, and on an ignore asked to drop this item.
     */
    public JunkCategoryItem changeListener;
    /**
     * When set, it decides whether a checkbox touch release is consumed, except when the row is
     * fully checked.
     */
    TouchInterceptor touchInterceptor;

    public JunkSubCategoryItem(BaseActivity2 context, String category) {
        this.context = context;
        this.category = category;
    }

    /**
     * Sets checkState to fully checked (2) or unchecked (0) from the wrapper; only addChild
     * produces the partial value 1.
     */
    public void setJunkWrapper(JunkWrapper junkWrapper) {
        this.junkWrapper = junkWrapper;
        this.checkState = junkWrapper.isSelected() ? 2 : 0;
    }

    /**
     * Only residual, memory and ad rows store their selection on the wrapper itself; other
     * categories are selected only through their children.
     */
    public void setAllChecked(boolean checked) {
        checkState = checked ? 2 : 0;
        switch (this.category) {
            case "CATEGORY_RESIDUAL_JUNK":
            case "CATEGORY_MEMORY_JUNK":
            case "CATEGORY_AD_JUNK":
                junkWrapper.setSelected(checked);
                break;
        }
        for (JunkDetailItem detailItem : children) {
            detailItem.setChecked(checked);
        }
        // The parent is notified only after this item and all children hold the new state, so it
        // reads final values.
        if (changeListener != null) {
            changeListener.onCheckStateChanged();
        }
    }

    /**
     * List-based categories sum child sizes, wrapper-based ones take the wrapper size, the fake
     * system row uses fakeSystemSize, and any other category gives 0.
     */
    public long getTotalSize() {
        long totalSize = 0;
        switch (this.category) {
            case "CATEGORY_SYSTEM_JUNK":
            case "CATEGORY_APK_JUNK":
            case "CATEGORY_CACHE_JUNK":
                if (children != null) {
                    for (JunkDetailItem item : children) {
                        totalSize += item.junk.getSize();
                    }
                }
                break;
            case "CATEGORY_RESIDUAL_JUNK":
            case "CATEGORY_AD_JUNK":
            case "CATEGORY_MEMORY_JUNK":
                if (junkWrapper != null) {
                    totalSize = junkWrapper.getSize();
                }
                break;
            case "CATEGORY_FAKE_SYSTEM_JUNK":
                totalSize = fakeSystemSize;
                break;
            default:
        }
        return totalSize;
    }

    /**
     * Recomputes checkState over all children after each add, overriding whatever setJunkWrapper
     * set: all selected gives 2, a mix gives 1, none selected gives 0. For children selected then
     * unselected, the loop marks a selection and then sets 1, so the result is 1.
     */
    public void addChild(JunkDetailItem child) {
        children.add(child);
        checkState = 2;
        // Set once any child is selected; if it stays false, checkState ends at 0, even though the
        // loop may have left it at 2 or 1.
        boolean oneMountedTwo = false;
        for (JunkDetailItem item : children) {
            if (item.junk.isSelected()) {
                oneMountedTwo = true;
            } else {
                checkState = 1;
            }
        }
        if (!oneMountedTwo) {
            checkState = 0;
        }
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by identity only, while hashCode uses the wrapper or category, so two items
        // built from the same wrapper hash alike but are not equal.
        if (this == o) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return junkWrapper == null ? category.hashCode() : junkWrapper.hashCode();
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
    public int getItemViewType() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return AppResources3.LayoutRes.item_junk_sub_category;
    }

    @Override
    public void bindViewHolder(final CommonAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        SubCategoryViewHolder subCategoryHolder = (SubCategoryViewHolder) holder;
        subCategoryHolder.expandTriangle.setVisibility(expanded ? View.VISIBLE : View.INVISIBLE);
        subCategoryHolder.checkBox.setVisibility(checkboxVisible ? View.VISIBLE : View
                .INVISIBLE);
        subCategoryHolder.checkBox.setTag(this);
        subCategoryHolder.checkBox.setCheckedState(checkState);
        // On release of an unchecked or partly checked box, touchInterceptor decides; returning
        // false lets the checkbox handle the touch itself.
        subCategoryHolder.checkBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && touchInterceptor != null &&
                        checkState != 2) {
                    return touchInterceptor.consumeTouch();
                }
                return false;
            }
        });
        subCategoryHolder.checkBox.setOnCheckBoxClickListener(new ThreeStatesCheckBox
                .OnCheckBoxClickListener() {
            @Override
            public void onClick(ThreeStatesCheckBox checkBox, int checkState) {
                // While JunkDetailActivity reports enabled, unchecking shows a toast and dismisses
                // its dialog before the state change below.
                if (JunkDetailActivity.isEnabled()) {
                    if (checkState == 0) {
                        Toast.makeText(AppContext.getContext(), context.getString(AppResources3.StringRes
                                .check_box_first_time_clicked_in_current_session), Toast
                                .LENGTH_SHORT).show();
                        JunkDetailActivity.dismissDialog();
                    }
                }

                ((JunkSubCategoryItem) (checkBox.getTag()))
                        .setAllChecked(checkState == 2);
                // A full refresh, since setAllChecked may have changed the children and the parent
                // row as well as this one.
                adapter.notifyDataSetChanged();
                // Maps the category to the event's Which label; APK and system rows share
                // SystemCache, and an unmatched category logs an empty string.
                String which = "";
                switch (category) {
                    case "CATEGORY_APK_JUNK":
                    case "CATEGORY_SYSTEM_JUNK":
                        which = "SystemCache";
                        break;
                    case "CATEGORY_CACHE_JUNK":
                        which = "AppJunk";
                        break;
                    case "CATEGORY_AD_JUNK":
                        which = "AdJunk";
                        break;
                    case "CATEGORY_RESIDUAL_JUNK":
                        which = "ResidualJunk";
                        break;
                    case "CATEGORY_MEMORY_JUNK":
                        which = "Memory";
                        break;
                    case "CATEGORY_FAKE_SYSTEM_JUNK":
                        which = "FakeSystemCache";
                        break;
                }

                EventLogger.logEvent("Clean_DetailPage_Checkbox_Clicked", "Which", which);

            }
        });
        // Size text is computed on each bind from getTotalSize, so it follows the latest child or
        // wrapper state.
        FileSize size = new FileSize(getTotalSize());
        subCategoryHolder.sizeView.setText(size.display);
        // Default folder icon: APK and residual rows replace it, cache and memory rows load the
        // app icon through IconLoader, and system, fake system and ad rows keep it.
        subCategoryHolder.iconView.setImageResource(AppResources3.DrawableRes
                .ic_list_fold_junk);
        switch (this.category) {
            case "CATEGORY_SYSTEM_JUNK":
                subCategoryHolder.descView.setText(context.getString(AppResources3.StringRes
                        .app_system_cache));
                break;
            case "CATEGORY_FAKE_SYSTEM_JUNK":
                subCategoryHolder.descView.setText(context.getString(AppResources3.StringRes
                        .app_system_cache));
                // A zero fake size is shown as blank rather than as a formatted zero.
                if (fakeSystemSize == 0) {
                    subCategoryHolder.sizeView.setText("");
                }
                break;
            case "CATEGORY_APK_JUNK":
                subCategoryHolder.descView.setText(context.getString(AppResources3.StringRes
                        .apk_junk));
                subCategoryHolder.iconView.setImageResource(AppResources3.DrawableRes
                        .ic_list_apk_junk);
                break;
            case "CATEGORY_CACHE_JUNK":
                subCategoryHolder.descView.setText(junkWrapper.getDisplayName());
                IconLoader.getIconRequest(context)
                        .load(junkWrapper.getPackageName())
                        .into(subCategoryHolder.iconView);
                break;
            case "CATEGORY_AD_JUNK":
                subCategoryHolder.descView.setText(junkWrapper.getDisplayName());
                break;
            case "CATEGORY_MEMORY_JUNK":
                subCategoryHolder.descView.setText(junkWrapper.getDisplayName());
                IconLoader.getIconRequest(context)
                        .load(junkWrapper.getPackageName())
                        .into(subCategoryHolder.iconView);
                break;
            case "CATEGORY_RESIDUAL_JUNK":
                String desc = junkWrapper.getDisplayName();
                // Uses the package name when JunkCleanPrefs.isNoneValue treats the display name as
                // a none value.
                if (JunkCleanPrefs.isNoneValue(desc)) {
                    desc = junkWrapper.getPackageName();
                }
                subCategoryHolder.descView.setText(desc);
                subCategoryHolder.iconView.setImageResource(AppResources3.DrawableRes
                        .ic_list_file_junk);
                break;
        }
    }

    @Override
    public List<JunkDetailItem> getSubItems() {
        return children;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(CommonAdapter adapter, LayoutInflater inflater, ViewGroup
            parent) {
        return new SubCategoryViewHolder(inflater.inflate(AppResources3.LayoutRes
                .item_junk_sub_category, parent, false), adapter);
    }

    /**
     * Holds one row's views and handles expand, collapse and clicks; the bound item is read back
     * from the checkbox tag.
     */
    final class SubCategoryViewHolder extends BaseViewHolder {

        ThreeStatesCheckBox checkBox;
        TextView descView;
        TextView sizeView;
        TextView subDescView;
        AppCompatImageView iconView;
        View expandTriangle;
        ProgressBar progressBar;

        public SubCategoryViewHolder(View itemView, CommonAdapter adapter) {
            super(itemView, adapter);
            subDescView = (TextView) itemView.findViewById(AppResources3.ViewIds
                    .junk_sub_desc_view);
            iconView = (AppCompatImageView) itemView.findViewById(AppResources3.ViewIds.junk_icon);
            descView = (TextView) itemView.findViewById(AppResources3.ViewIds.junk_desc_view);
            sizeView = (TextView) itemView.findViewById(AppResources3.ViewIds.junk_size);
            expandTriangle = itemView.findViewById(AppResources3.ViewIds.triangle_expand);
            checkBox = (ThreeStatesCheckBox) itemView.findViewById(AppResources3.ViewIds.junk_check);
            progressBar = (ProgressBar) itemView.findViewById(AppResources3.ViewIds.progress_bar);
        }
        public float getExpandOffset() {
            return DeviceUtils2.dpToPx(4);
        }

        @Override
        public void addAnimators(List<Animator> animators, int position, boolean expand) {
            AnimatorUtils.addItemAnimator(animators, itemView, adapter.getRecyclerView());
        }

        @Override
        public void expand(int position) {
            // After the base expand, the row is rebound with payload true only if the adapter now
            // reports this position expanded.
            super.expand(position);
            if (adapter.isExpanded(position)) {
                adapter.notifyItemChanged(position, true);
            }
        }

        @Override
        public void collapse(int position) {
            // Mirror of expand: the row is rebound only if the adapter now reports this position
            // collapsed.
            super.collapse(position);
            if (!adapter.isExpanded(position)) {
                adapter.notifyItemChanged(position, true);
            }

        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            final JunkSubCategoryItem item = (JunkSubCategoryItem) checkBox.getTag();
            final JunkWrapper wrapper = item.junkWrapper;
            // Only ad and residual rows open the dialog; other categories get just the base click
            // handling.
            switch (item.category) {
                case "CATEGORY_AD_JUNK":
                case "CATEGORY_RESIDUAL_JUNK":
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View view = inflater.inflate(AppResources3.LayoutRes.dialog_junk_detail, null);
                    // The dialog shows the item's total size and its details in a scrollable text
                    // view, and its title is the wrapper's display name.
                    FileSize size = new FileSize(item.getTotalSize());
                    ((TextView) view.findViewById(AppResources3.ViewIds.size_desc)).setText(size
                            .display);
                    ((TextView) view.findViewById(AppResources3.ViewIds.path_desc))
                            .setMovementMethod(new
                                    ScrollingMovementMethod());
                    ((TextView) view.findViewById(AppResources3.ViewIds.path_desc))
                            .setText(wrapper.getDetails());
                    // This local checkBox is the dialog's ignore box and shadows the holder's
                    // field of the same name.
                    final CheckBox checkBox = (CheckBox) view.findViewById(AppResources3
                            .ViewIds.ignore_checkbox);
                    AlertDialog.Builder alertDialogCompatBuilder = new
                            AlertDialog.Builder(context);
                    alertDialogCompatBuilder.setTitle(wrapper.getDisplayName());
                    alertDialogCompatBuilder.setView(view);
                    alertDialogCompatBuilder.setPositiveButton(context.getString(AppResources3.StringRes.done), new
                            DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // With the ignore box unchecked, Done only closes the dialog.
                                    if (!checkBox.isChecked()) {
                                        return;
                                    }
                                    // The listener is told before the last-item check below, which
                                    // then reads the activity's wrapper list.
                                    if (item.junkRemovedListener != null) {
                                        item.junkRemovedListener.onJunkRemoved(wrapper);
                                    }
                                    // Last remaining junk: clean everything with the full animation
                                    if (((JunkDetailActivity) context).junkWrappers.size() == 1 &&
                                            ((JunkDetailActivity) context).junkWrappers.get(0)
                                                    .equals(wrapper)
                                            && adapter.getRecyclerView().getContext() != null
                                            && adapter.getRecyclerView().getContext()
                                                instanceof JunkDetailActivity) {
                                            JunkDetailActivity activity = (JunkDetailActivity) adapter
                                                    .getRecyclerView().getContext();

                                            // The list and the clean button are disabled before
                                            // the clean starts; the end of the animator set is
                                            // reported to CleanEndPromoteListener.
                                            activity.recyclerView.setTouchable(false);
                                            activity.cleanButton.setClickable(false);
                                            // cleanJunk below also calls incrementCleanCount.
                                            JunkCleanPrefs.incrementCleanCount();
                                            activity.cleanButton.setText(activity.getString(AppResources3.StringRes
                                                    .cleaning));
                                            // Colors for the current total, passed through
                                            // JunkDetailActivity.reverseArray before animating;
                                            // for 80 MB the input is theme, yellow, red.
                                            Integer[] colors = JunkCleanUtils2.getSizeColors
                                                    (activity.totalSize);

                                            ValueAnimator colorAnimator = ValueAnimator
                                                    .ofObject(new ArgbEvaluator(),
                                                            (Object[]) JunkDetailActivity.reverseArray(colors));
                                            colorAnimator.addUpdateListener(new JunkDetailActivity.BarColorUpdater(activity));
                                            // The size counts down from the current total to 0
                                            // over the set's 1200 ms, which also applies to the
                                            // color animator.
                                            ValueAnimator sizeAnimator = ValueAnimator.ofFloat
                                                    (activity.totalSize, 0);
                                            sizeAnimator.addUpdateListener(new JunkDetailActivity.JunkSizeUpdater(activity));

                                            // Cleans only the selected wrappers in the activity's
                                            // list, and starts before the animation does.
                                            JunkCleanUtils2.cleanJunk(activity.junkWrappers);

                                            AnimatorSet animatorSet = new AnimatorSet();
                                            animatorSet.setDuration(1200L)
                                                    .addListener(new JunkDetailActivity.CleanEndPromoteListener(activity));

                                            animatorSet.playTogether(colorAnimator, sizeAnimator);
                                            animatorSet.start();

                                            // Staggers the row slide-outs over about one second:
                                            // with 4 children, each starts 250 ms after the
                                            // previous one and slides left by its own width while
                                            // fading over 500 ms; with no children, the delay is 0
                                            // and the loop does nothing.
                                            long itemAnimationDuration = (activity.recyclerView
                                                    .getChildCount() == 0) ?
                                                    0 : 1000L /
                                                    activity.recyclerView.getChildCount();
                                            for (int i = 0; i < activity.recyclerView.getChildCount
                                                    (); i++) {
                                                View v = activity.recyclerView.getChildAt(i);
                                                v.animate()
                                                        .translationX(-v.getWidth())
                                                        .setDuration(500L)
                                                        .setStartDelay(i *
                                                                itemAnimationDuration).start();
                                                v.animate()
                                                        .alpha(0)
                                                        .setDuration(500L)
                                                        .setStartDelay(i *
                                                                itemAnimationDuration).start();
                                            }

                                            // A missing key reads as 0, so the first logged Times
                                            // value is 1.
                                            int btnClickCount = JunkCleanPrefs2.getInt
                                                    ("PREF_CLEAN_BUTTON_CLICK")
                                                    + 1;
                                            JunkCleanPrefs2.putInt("PREF_CLEAN_BUTTON_CLICK",
                                                    btnClickCount);
                                            EventLogger.logEvent("Clean_DetailPage_BtnClean_Clicked",
                                                    "Times", String.valueOf(btnClickCount));
                                    } else {
                                        // Not the last item: non-system app junk is remembered as
                                        // ignored by package and name, ad junk by display name;
                                        // other types are only removed from the list.
                                        if (TextUtils.equals(wrapper.getType(),
                                                "APP_JUNK")
                                                && !((AppJunkWrapper) wrapper).system) {
                                            JunkCleanPrefs.addResidualJunkIgnoreApp(new
                                                    StringPair(
                                                    wrapper.getPackageName(), wrapper
                                                    .getDisplayName()));
                                        } else if (TextUtils.equals(wrapper.getType(),
                                                "AD_JUNK")) {
                                            JunkCleanPrefs.addAdJunkIgnore(wrapper.getDisplayName
                                                    ());
                                        }

                                        // The parent drops this child first, so its emptiness then
                                        // decides whether the category row is removed as well.
                                        item.changeListener.removeChild(item);
                                        if (item.changeListener.children.isEmpty()) {
                                            // Remove the category when it has no sub items left
                                            adapter.removeItem(item.changeListener);
                                        }
                                        // Sub item is removed w/o animation
                                        adapter.removeItem(item);
                                        adapter.notifyDataSetChanged();
                                    }

                                }
                            });
                    alertDialogCompatBuilder.setNegativeButton(context.getString(AppResources3.StringRes.cancel),
                            new DialogInterface
                                    .OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    // Created here and displayed through the activity's showDialog.
                    final Dialog dialog = alertDialogCompatBuilder.create();
                    // Button colors are set in onShow, because getButton returns the buttons only
                    // once the dialog is shown.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogCancel) {
                            AlertDialog alertDialog = (AlertDialog) dialogCancel;
                            Button buttonNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                            buttonNegative.setTextColor(DensityUtil.getColor(AppResources3.ColorRes
                                    .black_secondary));
                            Button buttonPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            buttonPositive.setTextColor(ThemeColors
                                    .getPrimaryColor());
                        }
                    });
                    context.showDialog(dialog);
                    break;

            }

        }
    }
}
