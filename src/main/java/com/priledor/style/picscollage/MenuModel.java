package com.priledor.style.picscollage;

import java.util.List;

 /**
  * position starts at 0; items stays null until assigned.
  */
 public final class MenuModel {
     public int         selectedIndex;
     public List<MenuItem2> items;
    public boolean expanded;
    public int     position;

    public MenuModel() {
        this.position = 0;
    }
}
