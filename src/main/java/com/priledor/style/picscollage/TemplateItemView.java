/*
 * A tile in a template picker that shows a collage template's preview as a tinted background
 * image. Selection set on the tile is passed to the image, and a touch highlights it while
 * pressed; on release or cancel the highlight stays only if the bound template is marked selected,
 * so setTemplate must have run before the first touch.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.percent.PercentRelativeLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public final class TemplateItemView extends PercentRelativeLayout {
  public final ImageView imageView;
  private CollageTemplate template;

  public TemplateItemView(Context context) {
    super(context);

    View root = View.inflate(context, R.layout.ke, this);

    this.imageView = (ImageView) root.findViewById(R.id.a_d);
  }

  @Override
  public final void setSelected(boolean selected) {
    super.setSelected(selected);

    setChildSelected(selected);
  }

  public final void setTemplate(CollageTemplate t) {
    template = t;
  }

  private void setChildSelected(boolean selected) {
    imageView.setSelected(selected);
  }

  public final void setImagePath(String fileName) {
    // Drawable.createFromPath returns null when the file cannot be decoded, and the background is
    // then cleared.
    setImageDrawable(Drawable.createFromPath(fileName));
  }

  public final void setImageDrawable(Drawable drawable) {
    if (drawable != null) {
      // Null drawables skip tinting and go straight to the background; R.color.fu is the same
      // color RatioItemView uses for its label's active states.
      drawable = DrawableUtils2.tintDrawable(drawable, 0xff000000,
          getResources().getColor(R.color.fu), 0xff000000);
    }

    //noinspection deprecation
    imageView.setBackgroundDrawable(drawable);
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        setChildSelected(true);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // Reads the bound template, so setTemplate must have been called before any touch arrives.
        if (!template.selected) {
          setChildSelected(false);
        }
        break;
      default:
        break;
    }

    return super.onTouchEvent(event);
  }
}
