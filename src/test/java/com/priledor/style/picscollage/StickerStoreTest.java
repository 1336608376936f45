package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lantavel.colorcam.sticker.StickerGroup;

import local.server.LocalServer;
import local.server.ResourceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** The store's sticker tab lists the shipped config's packs; a pack downloads, and its page applies it to a photo. */
@RunWith(RobolectricTestRunner.class)
public class StickerStoreTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = ResourceServer.install(new LocalServer(LocalServer.PORT));
        // The debouncer's last tap lives for the JVM while each test's clock starts anew: an earlier
        // test's tap would swallow this one as a double tap.
        ClickDebouncer.lastCallTime = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The store page of the given class, opened from the home's Effects tile on the given tab. */
    static View openStoreTab(Class<?> page, int tab) throws Exception {
        Intent open = AppRoute.tapHomeTile(0); // Effects
        AppCompatActivity store = (AppCompatActivity) Robolectric.buildActivity(FilterActivity.class, open).setup().get();
        ((TabLayout) store.findViewById(R.id.b6p)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        AppRoute.layOut(store);
        for (Fragment fragment : store.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    @Test
    public void aPackDownloadsAndItsPageAppliesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        View page = openStoreTab(StickerStoreFragment.class, 1);
        RecyclerView groups = (RecyclerView) page;
        assertEquals(2, groups.getAdapter().getItemCount());
        View cats = groups.getChildAt(0);
        assertEquals("Cats", ((TextView) cats.findViewById(R.id.bb6)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps closer than 500 ms count as one
        cats.findViewById(R.id.bag).performClick();
        StickerGroup group = StickerManager.getInstance().getStickerGroup("cat");
        for (int i = 0; i < 2000 && !group.isDownloaded(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(new File(app.getFilesDir(), "Stickers/cat-webp/cat-01.webp").length() > 0);

        cats.findViewById(R.id.a3w).performClick();
        Intent detailIntent = shadowOf(app).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(StickerGroupDetailActivity.class, detailIntent).setup().get();
        assertEquals("Cats", ((TextView) detail.findViewById(R.id.b4h)).getText().toString());
        assertEquals("2 Stickers", ((TextView) detail.findViewById(R.id.b4g)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        detail.findViewById(R.id.b55).performClick();

        Intent album = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("cat", ((StickerGroup) album.getParcelableExtra("apply_store_item")).name);
    }

    /** A pack's download shows its progress, which closes once the pack is unpacked. */
    @Test
    public void aPacksProgressClosesOnceItIsThere() throws Exception {
        RecyclerView groups = (RecyclerView) openStoreTab(StickerStoreFragment.class, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps closer than 500 ms count as one
        groups.getChildAt(0).findViewById(R.id.bag).performClick(); // Cats
        StickerGroup group = StickerManager.getInstance().getStickerGroup("cat");
        for (int i = 0; i < 2000 && !group.isDownloaded(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(group.isDownloaded());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** On a pack's page, before the pack is downloaded, a tapped sticker downloads on its own. */
    @Test
    public void aStickerTappedOnItsPacksPageDownloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView groups = (RecyclerView) openStoreTab(StickerStoreFragment.class, 1);
        groups.getChildAt(0).findViewById(R.id.a3w).performClick(); // Cats
        Activity detail = Robolectric.buildActivity(StickerGroupDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        AppRoute.layOut(detail);
        View sticker = ((RecyclerView) detail.findViewById(R.id.b54)).getChildAt(0).findViewById(R.id.b4n);
        for (int i = 0; i < 2000 && !sticker.hasOnClickListeners(); i++) { // its preview loads first
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sticker.performClick();
        File file = new File(app.getFilesDir(), "Stickers/cat-webp/cat-00.webp");
        for (int i = 0; i < 2000 && file.length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(file.length() > 0);
    }

    @Test
    public void theLiveStickerTabShowsEveryGroupAndACellsButtonGetsItsSticker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LiveStickerManager.getInstance().loadGroups(false); // the catalogue lives for the JVM, with the files folder of the test that built it
        View page = openStoreTab(LiveStickerStoreFragment.class, 0);
        RecyclerView groups = page.findViewById(R.id.b51);
        String[] names = {"Hot", "New", "Fun"};
        assertEquals(names.length, groups.getChildCount());
        for (int i = 0; i < names.length; i++) { // side by side, each on the screen
            TextView name = groups.getChildAt(i).findViewById(R.id.b50);
            assertEquals(names[i], name.getText().toString());
            assertTrue(groups.getChildAt(i).getRight() <= 1080 && name.getWidth() < 1080 / names.length);
        }

        // Hot, the first group, shows Bunny: its button stands under its preview, and gets it.
        ViewPager pager = page.findViewById(R.id.b52);
        View cell = ((RecyclerView) pager.getChildAt(0)).getChildAt(0);
        TextView get = cell.findViewById(R.id.agp);
        assertEquals("Get", get.getText().toString());
        assertTrue(cell.getHeight() < 1920 / 3 && get.getTop() >= cell.findViewById(R.id.agr).getBottom());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps closer than 500 ms count as one
        get.performClick();
        File pack = new File(app.getFilesDir(), "liveStickers/bunny/sticker.png");
        for (int i = 0; i < 2000 && !pack.isFile(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(pack.isFile());

        groups.getChildAt(2).findViewById(R.id.b50).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
    }
}
