package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lantavel.colorcam.widget.NewMarkImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** With the photo manager on in the shipped config, the album from the home's Gallery tile has its clean icon, which opens the photo manager. */
@RunWith(RobolectricTestRunner.class)
public class AlbumCleanIconTest {

    /** The toolbar's clean icon (the menu item's action view). */
    private static View find(View view) {
        if (view instanceof NewMarkImageView && view.getParent() instanceof android.support.v7.widget.ActionMenuView) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theAlbumsCleanIconOpensThePhotoManager() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity home = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        StickerStoreTest.layout(home);
        ((RecyclerView) home.findViewById(R.id.ay2)).getChildAt(4).performClick(); // Gallery
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent gallery = shadowOf(home).getNextStartedActivity();
        Activity album = Robolectric.buildActivity(PhotoAlbumActivity.class, gallery).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the toolbar's menu comes on a frame
        StickerStoreTest.layout(album);

        View clean = find(album.getWindow().getDecorView());
        clean.performClick();
        assertEquals(PhotoManagerActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
    }
}
