/*
 * Base class for the pager's game fragments. One Receiver is registered on EventBus in onCreate
 * for the chill-over, scrolling and page-changed actions, and unregistered in onDestroy. It turns
 * those events into the abstract callbacks and keeps isScrolling up to date.
 */
package com.priledor.style.picscollage;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class GameLibFragment extends Fragment {
    protected boolean isScrolling;
    private Receiver eventListener = new Receiver() {
        @Override public final void onReceive(String action, Broadcast broadcast) {
            // Chill-over marks the game as running on GameManager before the subclass reacts;
            // scrolling sets isScrolling, and a page change clears it.
            if ("game_libs_chill_over".equals(action)) {
                GameManager.getInstance().gameRunning = true;
                onChillOver();
            } else if ("game_libs_scrolling".equals(action)) {
                isScrolling = true;
                onScrollStart();
            } else if ("game_libs_page_changed".equals(action)) {
                isScrolling = false;
                onPageSelected();
            }
        }
    };

    protected static void refreshGameCoins(final int coin) {
        GameManager.getInstance().addCoins(coin);
    }

    /**
     * True only when the fragment is attached, no coin result is pending, and this fragment is the
     * pager's current one. Because of the cast, the host must be a GameCreditActivity.
     */
    protected final boolean isCurrentPage() {
        return getActivity() != null && !GameManager.getInstance().coinChanged
                                              && ((GameCreditActivity) getActivity()).gameViewPager.getCurrentFragment()
                                                 == this;
    }

    // 注册翻页、滚动和结束事件
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.register("game_libs_page_changed", eventListener);
        EventBus.register("game_libs_chill_over", eventListener);
        EventBus.register("game_libs_scrolling", eventListener);
    }

    // 取消注册事件
    @Override public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(eventListener);
    }

    protected abstract void onChillOver();

    public abstract void onPrimaryChanged(boolean hasPrimaryFocus);

    public abstract void onSelectedChanged(boolean visible);

    protected abstract void onPageSelected();

    protected abstract void onScrollStart();
}
