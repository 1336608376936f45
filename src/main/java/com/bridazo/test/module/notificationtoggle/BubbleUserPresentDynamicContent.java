/*
 * Holds one action string and, when show() runs, turns it into a toggle-click report, an analytics
 * event and the launch of one matching feature screen, each tagged with the source "bubble". Its
 * whole state is that string, which is written to and read from a parcel as one value. An instance
 * can therefore be built here, parceled, and shown later from wherever it is unparceled.
 */
package com.bridazo.test.module.notificationtoggle;

import android.os.Parcel;
import android.os.Parcelable;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.EventTracker;
import com.priledor.style.picscollage.BoostLauncher;
import com.priledor.style.picscollage.NotificationToggleTracker;
import com.bridazo.test.module.userpresent.IUserPresentDynamicContent;

public class BubbleUserPresentDynamicContent implements IUserPresentDynamicContent {
    /**
     * Set once, by either constructor, and used only to pick a branch in show().
     */
    private String action;

    public BubbleUserPresentDynamicContent(String action) {
        this.action = action;
    }

    @Override
    public final String getId() {
        // The same id for every instance, whatever the action.
        return "BubbleUserPresentDynamicContent";
    }

    @Override
    public final void show() {
        // A switch on a String throws NullPointerException when action is null, and a value
        // matching none of the four cases does nothing.
        switch (action) {
            case "MemoryBoost":
                NotificationToggleTracker.reportToggleClicked("boost");
                EventTracker.logEvent("NotiToggle_Clicked", "FeatureName", "Boost");
                BoostLauncher.launchMemoryBoost(AppContext.getContext(), "bubble");
                break;
            case "CpuCooler":
                NotificationToggleTracker.reportToggleClicked("cpu");
                EventTracker.logEvent("NotiToggle_Clicked", "FeatureName", "Cpu");
                BoostLauncher.launchCpuCooler(AppContext.getContext(), "bubble");
                break;
            case "JunkClean":
                NotificationToggleTracker.reportToggleClicked("clean");
                EventTracker.logEvent("NotiToggle_Clicked", "FeatureName", "Clean");
                BoostLauncher.launchJunkClean(AppContext.getContext(), "bubble");
                break;
            case "BatterySaver":
                NotificationToggleTracker.reportToggleClicked("battery");
                EventTracker.logEvent("NotiToggle_Clicked", "FeatureName", "Battery");
                BoostLauncher.launchBatterySaver(AppContext.getContext(), "bubble");
                break;
        }
    }

    /**
     * Reads exactly the one string that writeToParcel writes, so any new field must be added to
     * both methods in the same order.
     */
    public BubbleUserPresentDynamicContent(Parcel in) {
        action = in.readString();
    }

    public static final Parcelable.Creator<BubbleUserPresentDynamicContent> CREATOR = new Parcelable.Creator<BubbleUserPresentDynamicContent>() {
        @Override
        public BubbleUserPresentDynamicContent createFromParcel(Parcel in) {
            return new BubbleUserPresentDynamicContent(in);
        }

        @Override
        public BubbleUserPresentDynamicContent[] newArray(int size) {
            return new BubbleUserPresentDynamicContent[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only a string and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
    }
}
