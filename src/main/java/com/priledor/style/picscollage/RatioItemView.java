/*
 * A tile in a ratio picker that shows one PhotoRatio as a tinted icon above a label. Selection set
 * on the tile is passed down to both children so their state-based colors follow it. A touch
 * highlights the children as soon as the finger goes down; on release or cancel the highlight
 * stays only if the bound ratio is marked selected, so setRatio must have run before the first
 * touch arrives.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.percent.PercentRelativeLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class RatioItemView extends PercentRelativeLayout {
  private final ImageView imageView;
  private final TextView labelView;
  private PhotoRatio ratio;

  public RatioItemView(Context context) {
    super(context);

    View root = View.inflate(context, R.layout.kd, this);

    imageView = (ImageView) root.findViewById(R.id.a_d);
    labelView = (TextView) root.findViewById(R.id.b6w);
    int primaryColor = context.getResources().getColor(R.color.fu);
    int blackColor = 0xff000000;
    // The label uses R.color.fu in the pressed, focused, activated, selected or checked state and
    // opaque black otherwise. The rows are matched in order and the first match wins, so the empty
    // state set has to stay last or it would hide every row after it.
    ColorStateList stateList = new ColorStateList(new int[][] {
        new int[] { android.R.attr.state_pressed },
        new int[] { android.R.attr.state_focused },
        new int[] { android.R.attr.state_activated },
        new int[] { android.R.attr.state_selected },
        new int[] { android.R.attr.state_checked },
        new int[] { },
    }, new int[] { primaryColor, primaryColor, primaryColor, primaryColor, primaryColor, blackColor });
    labelView.setTextColor(stateList);
  }

  public final void setRatio(PhotoRatio ratio) {
    this.ratio = ratio;

    labelView.setText(this.ratio.label);
    imageView.setImageDrawable(
        DrawableUtils2.loadTintedDrawable(this.ratio.icon, getResources().getColor(
            android.R.color.black), getResources().getColor(R.color.a_)));
  }

  @Override
  public final void setSelected(boolean selected) {
    super.setSelected(selected);

    setChildSelected(selected);
  }

  private void setChildSelected(boolean selected) {
    imageView.setSelected(selected);
    labelView.setSelected(selected);
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    // getAction() is not masked, so multi-touch actions that carry a pointer index fall into the
    // default branch and leave the children unchanged.
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        setChildSelected(true);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (!ratio.selected) {
          setChildSelected(false);
        }
        break;
      default:
        break;
    }

    // The child highlight is extra feedback only; the superclass call still runs so the tile's own
    // pressed state and click handling work as usual.
    return super.onTouchEvent(event);
  }
}
