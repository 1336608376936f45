package com.priledor.style.picscollage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PrivateAlbumTest {

    private Application app;
    private File photo;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        photo = TestMediaStore.add(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"),
                "beach.jpg", 1, 2_000_000L);
        // Storage access granted: the album loads.
        AlbumManager.getInstance().startLoading();
        TestMediaStore.waitFor(() -> AlbumManager.getInstance().mCache.getAlbumCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void type(View screen, String code) {
        for (char digit : code.toCharArray()) {
            int[] keys = {R.id.b6d, R.id.b6e, R.id.b6f, R.id.b6g, R.id.b6h, R.id.b6i, R.id.b6j, R.id.b6k, R.id.b6l, R.id.b6m};
            screen.findViewById(keys[digit - '0']).performClick();
        }
    }

    @Test
    public void lockingAPhotoSetsThePasswordThenMovesThePhotoIn() throws Exception {
        lockPhotoWithNewPassword("1234");
        assertEquals("me@example.com", PhotoLockUtils.loadMailboxAccount());
        assertFalse(photo.exists());
        assertTrue(new File(PhotoLockUtils.getEncryptedPath(photo.getPath())).exists());
        assertEquals(1, MediaDbHelper.getInstance().queryMediaList().size());
    }

    @Test
    public void thePrivateTabOpensOnlyOnThePasswordThenMovesThePhotoOut() throws Exception {
        lockPhotoWithNewPassword("1234");
        app.onCreate(); // the album opened again in a new process: locked
        PhotoAlbumActivity album = AppRoute.openAlbum(AppRoute.GALLERY);
        AppRoute.tapTab(album, 2);
        View tab = ((ViewPager) album.findViewById(R.id.bo)).getChildAt(2);
        RecyclerView grid = tab.findViewById(R.id.avy);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.aor).getVisibility());
        type(tab, "9999");
        assertEquals(View.VISIBLE, tab.findViewById(R.id.a4p).getVisibility());
        assertEquals(app.getString(R.string.ce), ((TextView) tab.findViewById(R.id.a4p)).getText().toString());
        assertEquals(View.INVISIBLE, grid.getVisibility());
        type(tab, "1234");
        assertEquals(View.GONE, tab.findViewById(R.id.aor).getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());

        shadowOf(album).clickMenuItem(R.id.ag);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
                if (((GalleryAdapter) grid.getAdapter()).getItem(i).isMedia()) {
                grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        shadowOf(album).clickMenuItem(R.id.al);
        TestMediaStore.waitFor(() -> AlbumManager.getInstance().mCache.getAlbumCount() == 1);
        assertTrue(photo.exists());
        assertFalse(new File(PhotoLockUtils.getEncryptedPath(photo.getPath())).exists());
        assertEquals(0, MediaDbHelper.getInstance().queryMediaList().size());
    }

    @Test
    public void aPhotoWhoseMiddleMarkerEndsABlockMovesOutWhole() throws Exception {
        // 16378 bytes: locking puts the middle marker across the end of the second 4096-byte block.
        try (FileOutputStream out = new FileOutputStream(photo, true)) {
            out.write(new byte[(int) (16378 - photo.length())]);
        }
        byte[] original = Files.readAllBytes(photo.toPath());
        lockPhotoWithNewPassword("1234");
        app.onCreate();
        PhotoAlbumActivity album = AppRoute.openAlbum(AppRoute.GALLERY);
        AppRoute.tapTab(album, 2);
        View tab = ((ViewPager) album.findViewById(R.id.bo)).getChildAt(2);
        RecyclerView grid = tab.findViewById(R.id.avy);
        type(tab, "1234");

        shadowOf(album).clickMenuItem(R.id.ag);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            if (((GalleryAdapter) grid.getAdapter()).getItem(i).isMedia()) {
                grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        shadowOf(album).clickMenuItem(R.id.al);
        TestMediaStore.waitFor(() -> AlbumManager.getInstance().mCache.getAlbumCount() == 1);
        assertTrue(photo.exists());
        assertArrayEquals(original, Files.readAllBytes(photo.toPath()));
        assertEquals(0, MediaDbHelper.getInstance().queryMediaList().size());
    }

    @Test
    public void beforeAPasswordThePrivateTabSetsOneUp() throws Exception {
        PhotoAlbumActivity album = AppRoute.openAlbum(AppRoute.GALLERY);
        AppRoute.tapTab(album, 2);
        View tab = ((ViewPager) album.findViewById(R.id.bo)).getChildAt(2);
        UserRoute.findText(tab, "Set Password").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.bl), ((TextView) tab.findViewById(R.id.aun)).getText().toString());
        type(tab, "1234");
        type(tab, "1234");

        assertTrue(PhotoLockUtils.matchesMd5("1234", MediaDbHelper.getInstance().loadMessageData()));
        assertEquals(View.GONE, tab.findViewById(R.id.aor).getVisibility());
    }

    @Test
    public void photosImportedFromThePrivateTabMoveIn() throws Exception {
        lockPhotoWithNewPassword("1234");
        File selfie = TestMediaStore.add(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"),
                "IMG_1.jpg", 0, 3_000_000L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // the album rescans 5 s after the media store changes
        TestMediaStore.waitFor(() -> AlbumManager.getInstance().mCache.getAlbumCount() == 1);
        PhotoAlbumActivity album = AppRoute.openAlbum(AppRoute.GALLERY);
        AppRoute.tapTab(album, 2);
        ((ViewPager) album.findViewById(R.id.bo)).getChildAt(2).findViewById(R.id.ars).performClick();

        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
        PhotoAlbumActivity picker = Robolectric.buildActivity(PhotoAlbumActivity.class, pick).setup().visible().get();
        RecyclerView grid = ((ViewPager) picker.findViewById(R.id.bo)).getChildAt(0).findViewById(R.id.avy);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            if (((GalleryAdapter) grid.getAdapter()).getItem(i).isMedia()) {
                grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) picker.findViewById(R.id.b9n)).getMenu().findItem(R.id.a9).getActionView().performClick();
        assertTrue(picker.isFinishing());

        shadowOf(album).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestMediaStore.waitFor(() -> AlbumManager.getInstance().mCache.getAlbumCount() == 0);
        assertFalse(selfie.exists());
        assertEquals(2, MediaDbHelper.getInstance().queryMediaList().size());
    }

    @Test
    public void aMistypedConfirmationAsksAgainAndSavesNothingUntilItMatches() {
        Activity password = Robolectric.buildActivity(PrivateAlbumPasswordActivity.class,
                new Intent(app, PrivateAlbumPasswordActivity.class).putExtra("EXTRA_INIT_MODE", 1)).setup().get();
        View screen = password.getWindow().getDecorView();
        type(screen, "1234");
        type(screen, "1243");
        assertEquals(app.getString(R.string.bn), ((TextView) screen.findViewById(R.id.aun)).getText().toString());
        assertFalse(PhotoLockUtils.hasLockPassword());
        type(screen, "1234");
        assertTrue(password.isFinishing());
        assertTrue(PhotoLockUtils.matchesMd5("1234", MediaDbHelper.getInstance().loadMessageData()));
    }

    /** The lock button on a photo opened from the Gallery tile: no password yet, so the account and a new password come first. */
    private void lockPhotoWithNewPassword(String code) throws Exception {
        PhotoAlbumActivity album = AppRoute.openAlbum(AppRoute.GALLERY);
        AppRoute.tapPhoto(album, photo.getPath());
        Intent open = shadowOf(album).getNextStartedActivity();
        SinglePhotoActivity single = Robolectric.buildActivity(SinglePhotoActivity.class, open).setup().visible().get();
        single.findViewById(R.id.ahu).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.li).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog accounts = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(accounts.getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();

        Intent setPassword = shadowOf(single).getNextStartedActivityForResult().intent;
        assertEquals(PrivateAlbumPasswordActivity.class.getName(), setPassword.getComponent().getClassName());
        Activity password = Robolectric.buildActivity(PrivateAlbumPasswordActivity.class, setPassword).setup().get();
        type(password.getWindow().getDecorView(), code);
        type(password.getWindow().getDecorView(), code);
        assertTrue(password.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
        shadowOf(single).receiveResult(setPassword, Activity.RESULT_OK, null);
        TestMediaStore.waitFor(() -> AlbumManager.getInstance().mCache.getAlbumCount() == 0);
    }
}
