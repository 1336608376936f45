/*
 * A RecyclerView adapter that shows the dialog's items array as rows, each holding a radio button
 * or checkbox plus a title, all styled from the owning dialog's options. The item count comes from
 * options.items. Each bind reads the disabled indices and the selection state: selectedIndex in
 * single mode, selectedIndices in multi mode. Each bind also applies colors and font and reorders
 * the row's two children to match gravity and layout direction. A tap on a row goes through
 * ViewHolder.onClick to the listener with the row's adapter position; while listener is null, taps
 * do nothing.
 */
package com.priledor.style.picscollage;

import android.support.v4.graphics.drawable.DrawableCompat;

import android.support.v4.content.ContextCompat;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

final class ChoiceListAdapter extends RecyclerView.Adapter<ChoiceListAdapter.ViewHolder> {

  /**
   * Supplies the options, list type and selection state; these are read again on every bind, so a
   * change shows only after the row is rebound.
   */
  final ChoiceDialog builder;
  private final int itemLayoutRes;
  /**
   * Captured once in the constructor, so a later change to options.itemsGravity does not reach
   * this adapter.
   */
  private final ItemGravity gravity;
  /**
   * Set by the owner after construction; package-private so ViewHolder can reach it.
   */
  OnItemClickListener listener;

  public ChoiceListAdapter(ChoiceDialog builder, int itemLayoutRes) {
    this.builder = builder;
    this.itemLayoutRes = itemLayoutRes;
    this.gravity = builder.options.itemsGravity;
  }

  @Override
  public final int getItemCount() {
    // A null items array gives an empty list instead of throwing.
    return builder.options.items != null ? builder.options.items.length : 0;
  }

  @TargetApi(17)
  private boolean isRtl() {
    // Layout direction only exists from API 17, so older devices are always treated as
    // left-to-right.
    if (Build.VERSION.SDK_INT < 17) return false;
    return builder.getOptions().getContext().getResources()
            .getConfiguration()
            .getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
  }

  @Override
  public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    final View v = inflater.inflate(itemLayoutRes, parent, false);
    DialogUtils.setBackgroundCompat(v, builder.getItemSelector());
    return new ViewHolder(v, this);
  }

  @SuppressWarnings("WeakerAccess")
  public static final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final CompoundButton control;
    final TextView title;
    final ChoiceListAdapter adapter;

    public ViewHolder(View itemView, ChoiceListAdapter adapter) {
      super(itemView);
      // The item layout must hold md_control and md_title; the control is later cast to
      // RadioButton or CheckBox by list type, so the layout must match the dialog's mode.
      control = (CompoundButton) itemView.findViewById(DialogResources.id.md_control);
      title = (TextView) itemView.findViewById(DialogResources.id.md_title);
      this.adapter = adapter;

      itemView.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
      if (adapter.listener != null) {
        if (adapter.builder.options.items != null
                && getAdapterPosition() < adapter.builder.options.items.length) {
          getAdapterPosition();
        }
        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being removed or
        // laid out, and that value is passed on unchanged.
        adapter.listener.onItemClick(
                v, getAdapterPosition());
      }
    }
  }

  @Override
  public final void onBindViewHolder(final ViewHolder holder, final int index) {
    final View itemView = holder.itemView;

    // Linear scan; equals compares the boxed entry with the autoboxed index, so an entry of 2
    // disables row 2, and duplicates are harmless because of the break.
    boolean isDisabled = false;
    Integer[] disabledIndices = builder.options.disabledIndices;
    if (disabledIndices != null) {
      for (Integer disabledIndex : disabledIndices) {
        if (disabledIndex.equals(index)) {
          isDisabled = true;
          break;
        }
      }
    }

    if (builder.listType == ChoiceDialog.ListType.SINGLE) { //RADIO
      RadioButton radio = (RadioButton) holder.control;
      final boolean selected = builder.options.selectedIndex == index;

      final int color = builder.options.widgetColor;
      final int disabledColor = DialogUtils.getDisabledColor(radio.getContext());

      // Enabled unchecked uses the theme's colorControlNormal (0 if unresolved), enabled checked
      // uses widgetColor, and both disabled states share the disabled color.
      final ColorStateList csl = new ColorStateList(
              new int[][]{
                      // unselected
                      new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
                      // selected
                      new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
                      // disabled and unselected
                      new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked},
                      // disabled and selected
                      new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
              },
              new int[]{
                      DialogUtils.resolveColor(radio.getContext(), DialogResources.attr.colorControlNormal, 0),
                      color,
                      disabledColor,
                      disabledColor
              });
      // Button tint lists only exist from API 21; older versions get a wrapped compat radio
      // drawable tinted with the same list.
      if (Build.VERSION.SDK_INT >= 21) {
        radio.setButtonTintList(csl);
      } else {
        Drawable drawable = DrawableCompat.wrap(
                ContextCompat.getDrawable(radio.getContext(), DialogResources.drawable.abc_btn_radio_material));
        DrawableCompat.setTintList(drawable, csl);
        radio.setButtonDrawable(drawable);
      }

      radio.setChecked(selected);
      radio.setEnabled(!isDisabled);
    } else if (builder.listType == ChoiceDialog.ListType.MULTI) { //CHECKBOX
      final CheckBox checkBox = (CheckBox) holder.control;
      final boolean selected2 = builder.selectedIndices.contains(index);

      TintHelper.setTint(checkBox, builder.options.widgetColor);

      checkBox.setChecked(selected2);
      checkBox.setEnabled(!isDisabled);
    }

    // Safe to index because a positive item count implies items is non-null.
    holder.title.setText(builder.options.items[index]);
    holder.title.setTextColor(builder.options.itemColor);
    ChoiceDialog.setTypeface(holder.title, builder.options.regularFont);

    LinearLayout view = (LinearLayout) itemView;
    view.setGravity(gravity.toGravity() | Gravity.CENTER_VERTICAL);

    // Rows are recycled, so the instanceof check guards against swapping twice; e.g. END in
    // left-to-right with [control, label] becomes [label, control], and on rebind child 0 is the
    // label, so nothing moves. Left and right padding are swapped so the label's spacing follows
    // it to the other side.
    if (view.getChildCount() == 2) {
      if (gravity == ItemGravity.END && !isRtl() && view.getChildAt(0) instanceof CompoundButton) {
        CompoundButton cb = (CompoundButton) view.getChildAt(0);
        view.removeView(cb);
        TextView label = (TextView) view.getChildAt(0);
        view.removeView(label);
        label.setPadding(label.getPaddingRight(), label.getPaddingTop(),
                label.getPaddingLeft(), label.getPaddingBottom());
        view.addView(label);
        view.addView(cb);
      } else if (gravity == ItemGravity.START && isRtl() && view.getChildAt(1) instanceof CompoundButton) {
        CompoundButton cb = (CompoundButton) view.getChildAt(1);
        view.removeView(cb);
        TextView label = (TextView) view.getChildAt(0);
        view.removeView(label);
        label.setPadding(label.getPaddingRight(), label.getPaddingTop(),
                label.getPaddingLeft(), label.getPaddingBottom());
        view.addView(cb);
        view.addView(label);
      }
    }

    // If itemIds is shorter than items, the extra rows get id -1; if itemIds is null, the row
    // keeps whatever id it had.
    if (builder.options.itemIds != null) {
      if (index < builder.options.itemIds.length) {
        itemView.setId(builder.options.itemIds[index]);
      } else {
        itemView.setId(-1);
      }
    }

    // From API 21 the control's own background is cleared so that only the row's selector
    // background shows.
    if (Build.VERSION.SDK_INT >= 21 && view.getChildCount() == 2) {
      if (view.getChildAt(0) instanceof CompoundButton) {
        view.getChildAt(0).setBackground(null);
      } else if (view.getChildAt(1) instanceof CompoundButton) {
        view.getChildAt(1).setBackground(null);
      }
    }
  }

  public interface OnItemClickListener {
    void onItemClick(View view, int position);
  }
}
