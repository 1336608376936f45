package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import local.server.LocalServer;
import local.server.ResourceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The store's filter tab shows the shipped group as a card; the card opens the group's page under its title. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterGroupCardTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = ResourceServer.install(new LocalServer(LocalServer.PORT));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void theGroupCardOpensTheGroupsPage() throws Exception {
        RecyclerView groups = (RecyclerView) StickerStoreTest.openStoreTab(FilterStoreFragment.class, 2);
        Activity store = (Activity) groups.getContext();
        View card = groups.getChildAt(0);
        TextView tag = card.findViewById(R.id.a1y);
        assertEquals("Sunny - Mono", tag.getText().toString());
        assertEquals(Color.parseColor("#F5A623"), ((GradientDrawable) tag.getBackground()).getColor().getDefaultColor());
        assertEquals("Basic", text(card, R.id.a1t));
        assertEquals("Warm and mono looks", text(card, R.id.a1n));
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        store.getWindow().getDecorView().draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/filter-groups.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        card.findViewById(R.id.a1q).performClick();
        Intent open = shadowOf(store).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(FilterStoreActivity.class, open).setup().get();
        AppRoute.layOut(page);
        shadowOf(Looper.getMainLooper()).idle();
        View header = ((RecyclerView) page.findViewById(R.id.avw)).getChildAt(0);
        assertEquals("Warm and mono looks", text(header, R.id.a1n));
        assertEquals("Basic", text(header, R.id.a1t));
    }
}
