/*
 * Holds an ordered list of integer toggle ids that can be passed between Android components as a
 * Parcelable. A new instance starts with ids 0 to 6 in order. loadToggles replaces them with ids
 * mapped from a string list read through ConfigManager, and appends 7 when a config flag is set.
 * writeToParcel writes the list and the Parcel constructor reads it back in the same order.
 */
package com.lantavel.colorcam.optimizer.test.module.notificationtoggle;

import android.os.Parcel;
import android.os.Parcelable;

import com.priledor.style.picscollage.ConfigManager;

import java.util.ArrayList;
import java.util.List;

public class NotificationToggleData implements Parcelable {
    public static final Parcelable.Creator<NotificationToggleData> CREATOR = new Parcelable.Creator<NotificationToggleData>() {
        @Override
        public final NotificationToggleData createFromParcel(Parcel source) {
            return new NotificationToggleData(source);
        }

        @Override
        public final NotificationToggleData[] newArray(int size) {
            return new NotificationToggleData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(toggleIds);
    }

    /**
     * The defaults are added by an instance initializer of an anonymous ArrayList subclass, so
     * each new object gets its own list of 0 to 6.
     */
    public List<Integer> toggleIds = new ArrayList<Integer>() {
        {
            add(0);
            add(1);
            add(2);
            add(3);
            add(4);
            add(5);
            add(6);
        }
    };

    public NotificationToggleData() {

    }

    protected NotificationToggleData(Parcel in) {
        // readList appends, so drop the defaults before restoring the parceled ids
        toggleIds.clear();
        in.readList(toggleIds, Integer.class.getClassLoader());
    }

    public final void loadToggles() {
        String[] segments = new String[]{"Application", "FeatureRestriction", "CameraToggle", "FeatureOrder"};
        List<?> cloudToggleList = ConfigManager.getList(segments);
        // Clearing happens before the emptiness check, so an empty config list leaves toggleIds
        // empty rather than restoring the defaults.
        this.toggleIds.clear();
        if (!cloudToggleList.isEmpty()) {
            for (Object item : cloudToggleList) {
                // Each element is cast to String, so a non-string entry throws ClassCastException
                // partway through filling the list.
                String name = (String) item;
                // Ids follow config order and duplicates are kept; for example ["Camera",
                // "Mirror", "Foo"] yields [1, 6, -1].
                switch (name) {
                    case "Beauty":
                        this.toggleIds.add(0);
                        break;
                    case "Camera":
                        this.toggleIds.add(1);
                        break;
                    case "Collage":
                        this.toggleIds.add(2);
                        break;
                    case "Facefilter":
                        this.toggleIds.add(3);
                        break;
                    case "Gallery":
                        this.toggleIds.add(4);
                        break;
                    case "Makeup":
                        this.toggleIds.add(5);
                        break;
                    case "Mirror":
                        this.toggleIds.add(6);
                        break;
                    default:
                        this.toggleIds.add(-1);
                        break;
                }
            }
            // The flag is read only when the config list had entries, and defaults to false when
            // absent.
            boolean isCloseBtnShow = ConfigManager.getBoolean(false, new String[]{"Application", "FeatureRestriction", "CameraToggle", "IsCloseBtnShow"});
            if (isCloseBtnShow) {
                this.toggleIds.add(7);
            }
        }
    }
}
