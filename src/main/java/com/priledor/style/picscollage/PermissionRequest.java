package com.priledor.style.picscollage;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and reports one PermissionResult per permission asked, in the
 * order asked: permissions already held are reported at once, the others after the user answers.
 * The request runs through a headless fragment added to the activity.
 */
public final class PermissionRequest {

    /** Takes each permission's result. */
    public interface ResultConsumer {
        void accept(PermissionResult result);
    }

    /** A request waiting for its consumer. */
    public final class Pending {
        private final String[] permissions;

        Pending(String[] permissions) {
            this.permissions = permissions;
        }

        public void subscribe(ResultConsumer consumer) {
            run(permissions, consumer);
        }
    }

    private static final String FRAGMENT_TAG = "PermissionRequest";
    private static final int REQUEST_CODE = 42;

    private final FragmentActivity activity;

    public PermissionRequest(FragmentActivity activity) {
        this.activity = activity;
    }

    public PermissionRequest(Fragment fragment) {
        this.activity = fragment.getActivity();
    }

    public Pending request(String... permissions) {
        return new Pending(permissions);
    }

    public Pending requestEach(String... permissions) {
        return new Pending(permissions);
    }

    private void run(String[] permissions, ResultConsumer consumer) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (isGranted(permission)) {
                consumer.accept(new PermissionResult(permission, true, false));
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty() || activity == null) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        fragment.consumer = consumer;
        fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    private boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (activity != null
                && ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /** Receives the system's answer and hands each permission's result on. */
    public static final class RequestFragment extends Fragment {
        ResultConsumer consumer;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || consumer == null) {
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                boolean rationale = !granted && getActivity() != null
                        && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i]);
                consumer.accept(new PermissionResult(permissions[i], granted, rationale));
            }
        }
    }
}
