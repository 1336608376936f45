/*
 * Handles a click on a pushed notification by routing on its actionType extra. It first logs the
 * camera-open event and reports the click. Depending on the type, it then opens the main screen
 * with a store, detail, album or cleaner screen above it, or runs an action that opens no screen,
 * such as enabling the screen locker. The filter, sticker, live-sticker and quiz types look up the
 * item whose name matches the name extra and do nothing if none matches. Unlisted types end after
 * the click is reported.
 */
package com.priledor.style.picscollage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.tormerio.feature.funnyquiz.Quiz;
import com.lantavel.colorcam.engine.filter.FilterGroup;
import com.lantavel.colorcam.engine.filter.FilterInfo;
import com.lantavel.colorcam.livesticker.LiveSticker;
import com.lantavel.colorcam.sticker.StickerGroup;

public class PushNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        EventLogger.logEvent("camera_opened", "entry", "push_entry");
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is required to start an activity from a receiver's context, which is not an
        // Activity.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationManager2.reportClick(intent.getStringExtra("actionType"), intent.getStringExtra("name"));

        // actionType must be present, because a switch on a null String throws
        // NullPointerException; this happens after the click has already been reported.
        switch (intent.getStringExtra("actionType")) {
            case "Filter":
                // Searches every group for a filter whose name matches. The main screen starts
                // first so the store opens above it, and the whole group is passed with
                // auto-download turned on.
                for (FilterGroup filtersInfoBundle : FilterRepository.getFilterGroups()) {
                    for (FilterInfo filterInfo : filtersInfoBundle.filterInfos) {
                        if (filterInfo.filterName.equals(intent.getStringExtra("name"))) {
                            context.startActivity(notificationIntent);
                            Intent storeIntent = new Intent(context, FilterStoreActivity.class);
                            storeIntent.putExtra("filter_info_bundle", filtersInfoBundle);
                            storeIntent.putExtra("from", "push");
                            storeIntent.putExtra("autoDownload", true);
                            storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(storeIntent);
                            break;
                        }
                    }
                }
                break;
            case "Sticker":
                // The name extra is matched against the group name itself, not against items
                // inside the group.
                for (StickerGroup stickerInfoBundle : StickerManager.getInstance().getStickerGroups()) {
                    if (stickerInfoBundle.name.equals(intent.getStringExtra("name"))) {
                        context.startActivity(notificationIntent);
                        Intent storeIntent = new Intent(context, StickerGroupDetailActivity.class);
                        storeIntent.putExtra("sticker_group_bundle", stickerInfoBundle);
                        storeIntent.putExtra("from", "push");
                        storeIntent.putExtra("autoDownload", true);
                        storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(storeIntent);
                        break;
                    }
                }
                break;
            case "Challenge":
                // The main screen opens before the challenge screen, so the challenge sits on top
                // of it.
                context.startActivity(notificationIntent);
                ChallengeActivity.launch(context, "push_click");
                break;
            case "LiveSticker" :
                for (LiveSticker liveSticker : LiveStickerManager.getInstance().getAllStickers()) {
                    if (TextUtils.equals(liveSticker.name, intent.getStringExtra("name"))) {
                        // The matched live sticker is carried on the main-screen intent instead of
                        // opening a separate activity; if no sticker matches, nothing opens.
                        notificationIntent.putExtra("intent_extra_notification_item", liveSticker);
                        context.startActivity(notificationIntent);
                        break;
                    }
                }
                break;
            case "Zodiac":
                // An index is always sent: the selected zodiac's index, or -1 if none is set.
                if (ZodiacPrefs.hasSelectedZodiac()) {
                    notificationIntent.putExtra("zodiac_index_number", ZodiacPrefs.getSelectedZodiac().index);
                } else {
                    notificationIntent.putExtra("zodiac_index_number", -1);
                }
                context.startActivity(notificationIntent);
                break;
            case "FunnyQuiz":
                // A matching quiz is marked as tested before it launches; the main screen is not
                // opened for quizzes.
                for (Quiz quiz : FunnyQuizManager.getQuizzes()) {
                    if (quiz.code.equals(intent.getStringExtra("name"))) {
                        FunnyQuizManager.markQuizTested(quiz);
                        QuizLauncher.launch(context, quiz);
                        break;
                    }
                }
                break;
            case "EditPhoto":
                context.startActivity(notificationIntent);
                // Opens the album in single-photo selection mode, tagged as a push entry from a
                // notification, and without returning data to a caller.
                Intent albumIntent = new Intent(context, PhotoAlbumActivity.class);
                albumIntent.putExtra("intent_extra_entry_type", PhotoEditActivity.EntryType.Push);
                albumIntent.putExtra("intent_extra_album_select_a_photo", true);
                albumIntent.putExtra("intent_extra_album_select_a_photo_should_return_data", false);
                albumIntent.putExtra("intent_extra_album_from_key", "notification");
                albumIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(albumIntent);
                break;
            case "TakePhoto" :
                // Uses a fresh intent carrying the open-camera action, so the main screen receives
                // that action rather than a plain launch.
                Intent takePhotoIntent = new Intent(context, MainActivity.class);
                takePhotoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                takePhotoIntent.setAction("com.action.keyboard.colorcam.open.camera");
                context.startActivity(takePhotoIntent);
                break;
            case "Charging":
                // Delegates entirely to the charging module; no screen is started here.
                ChargingModuleHelper.handleClick();
                break;
            case "ScreenLocker":
                // Turns the locker on directly and confirms it with a short toast; no screen
                // opens.
                LockerSettings.setEnabled(true);
                Toast.makeText(AppContext.getContext(), AppContext.getContext().getString(R.string.aqp), Toast.LENGTH_SHORT).show();
                break;
            case "CleanPhoto" :
                // Logs the cleaner click separately, then opens the main screen with the photo
                // manager above it.
                EventLogger.logEvent("photo_cleaner_push_click");
                context.startActivity(notificationIntent);
                Intent cleanerIntent = new Intent(context, PhotoManagerActivity.class);
                cleanerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(cleanerIntent);
                break;
        }
    }
}
