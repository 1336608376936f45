package com.priledor.style.picscollage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.tormerio.app.push.impl.FcmFirebaseMessagingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The way a user reaches the photo screens: the launcher intent, a home tile, a photo in the album. */
final class AppRoute {

    static final int EDIT = 2;
    static final int COLLAGE = 3;
    static final int GALLERY = 4;

    private AppRoute() {
    }

    /** Storage access granted: the album (which the app's start made) loads the media store's folders. */
    static void loadAlbum(int albums) throws Exception {
        AlbumManager.getInstance().startLoading();
        TestMediaStore.waitFor(() -> AlbumManager.getInstance().mCache.getAlbumCount() == albums);
    }

    /** Opens the app from the launcher, taps a home tile and returns the intent of the screen it starts. */
    static Intent tapHomeTile(int tile) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(type, launch).setup().get();
        layOut(home);
        // The user looks at the home a moment before tapping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((RecyclerView) home.findViewById(R.id.ay2)).getChildAt(tile).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(home).getNextStartedActivity();
    }

    /** Lays the screen out as a 1080x1920 display shows it; returns its root view. */
    static View layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    /** Opens the app from the launcher and taps the camera tile: the home turns to its camera page. */
    static Activity openCameraPage() {
        return openCameraPageController().get();
    }

    /** The same, with the controller that takes the home through the rest of its life. */
    static ActivityController<MainActivity> openCameraPageController() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        layOut(home.get());
        ((RecyclerView) home.get().findViewById(R.id.ay2)).getChildAt(5).performClick(); // the camera tile
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home;
    }

    /**
     * Delivers a push as Firebase does (its title, body, action and the action's target) and taps
     * the notification it posts (the latest with that title).
     */
    static void pushAndTap(String id, String title, String body, String actionType, String name) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("google.message_id", id).putExtra("Title", title).putExtra("Body", body)
                .putExtra("ActionType", actionType).putExtra("Name", name);
        Robolectric.buildService(FcmFirebaseMessagingService.class, message).create().startCommand(0, 1);
        Notification pushed = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().stream().filter(n -> title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))))
                .reduce((earlier, later) -> later).get();
        pushed.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The album a home tile opens. */
    static PhotoAlbumActivity openAlbum(int tile) throws Exception {
        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, tapHomeTile(tile)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return album;
    }

    /**
     * Taps the album's photo manager icon; the system binds the scan service the page asks for
     * (the binder its onBind returns reaches the connection).
     */
    static ActivityController<PhotoManagerActivity> openPhotoManager(PhotoAlbumActivity album) {
        ((Toolbar) album.findViewById(R.id.b9n)).getMenu().findItem(R.id.y).getActionView().performClick();
        Intent open = shadowOf(album).getNextStartedActivityForResult().intent;
        Context context = RuntimeEnvironment.getApplication();
        Intent service = new Intent(context, PhotoManagerService2.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(service,
                service.getComponent(), Robolectric.setupService(PhotoManagerService2.class).onBind(service));
        return Robolectric.buildActivity(PhotoManagerActivity.class, open).setup();
    }

    /** Taps one of the album's tabs (Photos, Albums, Private). */
    static void tapTab(PhotoAlbumActivity album, int tab) {
        android.support.design.widget.TabLayout tabs = album.findViewById(R.id.b6q);
        ((android.view.ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the photo at path in the album's Photos tab (the camera's photos, newest first). */
    static void tapPhoto(PhotoAlbumActivity album, String path) {
        RecyclerView grid = ((ViewPager) album.findViewById(R.id.bo)).getChildAt(0).findViewById(R.id.avy);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            MediaItem item = ((GalleryAdapter) grid.getAdapter()).getItem(i);
            if (item.isMedia() && item.data.path.equals(path)) {
                grid.findViewHolderForAdapterPosition(i).itemView.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("not in the album: " + path);
    }
}
