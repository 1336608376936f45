/*
 * Builds a horizontal bar of equally weighted buttons, one per entry of the static menuItems list,
 * and tracks which one is selected. Clicks go through onMenuClicked, which updates the selection
 * and notifies the hosting Context as a MenuListener. The dot and selection methods find a button
 * by its index in menuItems, so menuViews must stay in the same order as that list.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lantavel.colorcam.widget.EditMenuBaseView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EditMenuBar extends LinearLayout {
    public static final List<MenuItem3> menuItems = Collections.unmodifiableList(new ArrayList<MenuItem3>() {
        {
            add(new MenuItem3("MENU_ADJUST", R.drawable.ic_adjust_24dp, R.string.wd));
            add(new MenuItem3("MENU_BEAUTY", R.drawable.ic_menu_face, R.string.we));
            add(new MenuItem3("MENU_BODY", R.drawable.ic_menu_body, R.string.wf));
            add(new MenuItem3("MENU_FILTER", R.drawable.ic_filter_24dp, R.string.wh));
            add(new MenuItem3("MENU_STICKER", R.drawable.ic_sticker_24dp, R.string.wj));
        }
    });
    private List<EditMenuBaseView> menuViews = new ArrayList<>();
    private MenuListener listener;
    /**
     * Starts as MENU_ADJUST, the first entry, and the constructor selects it so one button is
     * highlighted from the start.
     */
    private String currentMenu = "MENU_ADJUST";

    public EditMenuBar(Context context) {
        super(context);
        // The Context must implement MenuListener, otherwise this cast throws ClassCastException.
        listener = (MenuListener) context;
        // Width 0 with weight 1 splits the bar evenly, e.g. five buttons each take a fifth.
        LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        for (MenuItem3 item : menuItems) {
            EditMenuBaseView v = new EditMenuBaseView(getContext());
            v.setLayoutParams(lp);
            v.setMenuType(item.name);
            v.setImageResId(item.iconResId);
            // Labels show only when the icon_text variation is true; it defaults to false, which
            // leaves icon-only buttons.
            if (AutopilotFacade.getBooleanVariation("topic-6xvdcmwe5", "icon_text", false)) {
                v.setTextResId(item.textResId);
            } else {
                v.hideText();
            }
            addView(v);
            menuViews.add(v);
            v.setOnClickListener(this::onMenuClicked);
        }
        setCurrentMenu(currentMenu);
    }

    private void onMenuClicked(View menu) {
        String menuType = ((EditMenuBaseView) menu).getMenuType();
        // Tapping the already-selected button is ignored, so the listener never receives a repeat
        // of the current type.
        if (!menuType.equals(currentMenu)) {
            setCurrentMenu(menuType);
            if (null != listener) {
                listener.onMenuSelected(menuType);
            }
        }
    }

    public final void setMenuEnabled(boolean enabled) {
        for (EditMenuBaseView menuBaseView : menuViews) {
            menuBaseView.setEnabled(enabled);
        }
    }

    /**
     * Shows the marker shape on the button whose type matches; an unknown type changes nothing.
     */
    public final void showMenuDot(String menuType) {
        for (int i = 0; i < menuItems.size(); i++) {
            if (TextUtils.equals(menuItems.get(i).name, menuType)) {
                EditMenuBaseView menuBaseView = menuViews.get(i);
                menuBaseView.showShapeView();
                break;
            }
        }
    }

    public final void hideMenuDot(String menuType) {
        for (int i = 0; i < menuItems.size(); i++) {
            if (TextUtils.equals(menuItems.get(i).name, menuType)) {
                EditMenuBaseView menuBaseView = menuViews.get(i);
                menuBaseView.hideShapeView();
                break;
            }
        }
    }

    /**
     * Selects the matching button and deselects all others; it does not call the listener, so
     * changes made in code stay silent.
     */
    public final void setCurrentMenu(String menuType) {
        currentMenu = menuType;
        for (int i = 0; i < menuItems.size(); i++) {
            boolean selected = TextUtils.equals(menuItems.get(i).name, menuType);
            menuViews.get(i).setSelected(selected);
        }
    }

    public interface MenuListener {
        void onMenuSelected(String type);
    }
}
