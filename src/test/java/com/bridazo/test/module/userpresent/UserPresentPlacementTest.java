package com.bridazo.test.module.userpresent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A content registered while the screen is locked is shown once the user unlocks, and only the
 * newest of two contents with the same id is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPresentPlacementTest {

    static String shown = "";

    public static class Content implements IUserPresentDynamicContent {
        final String what;

        Content(String what) {
            this.what = what;
        }

        @Override
        public String getId() {
            return "TestContent";
        }

        @Override
        public void show() {
            shown += what;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(what);
        }

        public static final Parcelable.Creator<Content> CREATOR = new Parcelable.Creator<Content>() {
            @Override
            public Content createFromParcel(Parcel in) {
                return new Content(in.readString());
            }

            @Override
            public Content[] newArray(int size) {
                return new Content[size];
            }
        };
    }

    private static void send(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newestContentIsShownWhenTheUserUnlocks() throws Exception {
        assertTrue(UserPresentPlacementProvider.registerDynamicContent(new Content("old")));
        assertTrue(UserPresentPlacementProvider.registerDynamicContent(new Content("new")));
        assertEquals("", shown);

        send(Intent.ACTION_USER_PRESENT);
        assertEquals("new", shown);
    }
}
