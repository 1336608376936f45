/*
 * Maps an action string from the notification toggle to one of ten behaviours: a feature launch, a
 * camera, themes or mirror screen, a pending-click or push handler, or the close-confirmation
 * screen. Each launch is tagged "ENTRANCE_VALUE_TOGGLE". As with the bubble content, the action
 * string is the only state and is parceled as a single string.
 */
package com.bridazo.test.module.notificationtoggle;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.BoostLauncher;
import com.priledor.style.picscollage.ToggleRecommendations;
import com.priledor.style.picscollage.TogglePushHelper;
import com.bridazo.test.module.userpresent.IUserPresentDynamicContent;

public class MainUserPresentDynamicContent implements IUserPresentDynamicContent {

    private String action;

    public MainUserPresentDynamicContent(String action) {
        this.action = action;
    }

    @Override
    public final String getId() {
        return "MainUserPresentDynamicContent";
    }

    @Override
    public final void show() {
        // A null action throws NullPointerException here, and an action matching none of the cases
        // is ignored.
        switch (action) {
            case "EXTRA_VALUE_MEMORY":
                BoostLauncher.launchMemoryBoost(AppContext.getContext(), "ENTRANCE_VALUE_TOGGLE");
                break;
            case "EXTRA_VALUE_CPU":
                BoostLauncher.launchCpuCooler(AppContext.getContext(), "ENTRANCE_VALUE_TOGGLE");
                break;
            case "EXTRA_VALUE_JUNK":
                BoostLauncher.launchJunkClean(AppContext.getContext(), "ENTRANCE_VALUE_TOGGLE");
                break;
            case "EXTRA_VALUE_BATTERY_SAVE":
                BoostLauncher.launchBatterySaver(AppContext.getContext(), "ENTRANCE_VALUE_TOGGLE");
                break;
            case "EXTRA_VALUE_BUBBLE":
                ToggleRecommendations.handlePendingClick();
                break;
            case "EXTRA_VALUE_PUSH":
                TogglePushHelper.handlePushClick();
                break;
            case "EXTRA_VALUE_CLOSE":
                closeToggle();
                break;
            case "EXTRA_VALUE_OPEN_CAMERA":
                // openCamera and openThemes take only the entry tag, while the other launch calls
                // also take the application context.
                BoostLauncher.openCamera("ENTRANCE_VALUE_TOGGLE");
                break;
            case "EXTRA_VALUE_OPEN_KEYBOARD":
                BoostLauncher.openThemes("ENTRANCE_VALUE_TOGGLE");
                break;
            case "EXTRA_VALUE_OPEN_MIRROR":
                BoostLauncher.openCameraMirror(AppContext.getContext(), "ENTRANCE_VALUE_TOGGLE");
                break;
        }
    }

    private void closeToggle() {
        // The activity is started from the application context rather than from an Activity, so
        // FLAG_ACTIVITY_NEW_TASK is required. With CLEAR_TOP and SINGLE_TOP, an instance already
        // on top gets the intent again instead of a second copy being stacked. NO_ANIMATION
        // suppresses the opening transition.
        Intent it = new Intent(AppContext.getContext(), NotificationToggleCloseAlertActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        AppContext.getContext().startActivity(it);
    }

    /**
     * Must read fields in the same order as writeToParcel. It currently reads only the action.
     */
    public MainUserPresentDynamicContent(Parcel in) {
        action = in.readString();
    }

    public static final Parcelable.Creator<MainUserPresentDynamicContent> CREATOR = new Parcelable.Creator<MainUserPresentDynamicContent>() {
        @Override
        public MainUserPresentDynamicContent createFromParcel(Parcel in) {
            return new MainUserPresentDynamicContent(in);
        }

        @Override
        public MainUserPresentDynamicContent[] newArray(int size) {
            return new MainUserPresentDynamicContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
    }
}
