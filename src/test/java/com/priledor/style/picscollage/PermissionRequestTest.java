package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The camera home asks for its permissions one result per permission, granted ones at once. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    @Test
    public void heldPermissionsAnswerAtOnceAndTheRestAfterTheUser() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        List<String> results = new ArrayList<>();

        new PermissionRequest(activity)
                .requestEach(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(r -> results.add(r.name + " " + r.granted));

        assertEquals(1, results.size());
        assertEquals(Manifest.permission.CAMERA + " true", results.get(0));

        PermissionRequest.RequestFragment fragment = (PermissionRequest.RequestFragment)
                activity.getSupportFragmentManager().findFragmentByTag("PermissionRequest");
        fragment.onRequestPermissionsResult(42, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(2, results.size());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION + " false", results.get(1));
    }
}
