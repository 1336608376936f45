package com.priledor.style.picscollage;

import android.view.View;

 /**
  * view becomes a child of CircularMenuView. A non-empty label is drawn under it, and highlighted
  * adds a dot.
  */
 public final class MenuItem2 {
     public String label;
     public View view;
     public boolean highlighted;
    public int  position = 0;
}
