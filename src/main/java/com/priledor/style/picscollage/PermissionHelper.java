/*
 * Requests runtime permissions through a PermissionRequest result stream. Numeric request codes
 * map to permission sets, and shown and accepted events go to PermissionStats. When a permission
 * is denied, the user sees either a rationale dialog whose OK button retries the request, or a
 * settings dialog that opens the app's details screen. requestPermissions is throttled through the
 * shared volatile lastClickTime. The video flow counts results in one-element arrays captured by
 * its lambda and decides what to do only after more than one result has arrived.
 */
package com.priledor.style.picscollage;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

@SuppressLint("CheckResult")
public final class PermissionHelper {

    private static volatile long lastClickTime;

    /**
     * A null activity returns with no dialog and no stats. The callback is not null-checked, so
     * callers must pass one. The detain event is recorded with true once the dialog is shown, and
     * with false when OK is clicked.
     */
    static void showRationaleDialog(final Activity activity, final int title, final int message, RationaleCallback callback, final int requestCode) {

        if (activity == null) {
            return;
        }

        AlertDialogBuilder.with(activity)
                .setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    callback.onPositiveClick();
                    PermissionStats.recordDetainEvent(requestCode, false);
                })
                .setNegativeListener((dialog, which) -> callback.onNegativeClick())
                .build().show();

        // 挽留弹窗弹出之后记录
        PermissionStats.recordDetainEvent(requestCode, true);
    }

    /*
        判断点击间隔<800返回true,说明是重复高频点击
     */
    private static boolean isRapidRepeat() {
        // elapsedRealtime is monotonic and ignores wall-clock changes. lastClickTime starts at 0,
        // so the first call always passes. The time is updated only on accepted calls. Example:
        // taps at 1000, 1500 and 1900 ms give 500 (rejected), then 900 (accepted). A zero gap is
        // not rejected.
        long currentTime = SystemClock.elapsedRealtime();
        long timeDuration = currentTime - lastClickTime;
        if (0 < timeDuration && timeDuration < 800) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    public static boolean hasPermission(String permission) {
        // Checks a single permission against the application context rather than an activity.
        return PermissionUtils.hasPermissions(AppContext.getContext(), new String[]{permission});
    }

    // requestCode: 1 相机, 2 存储+定位, 3 存储, 4 账户
    public static void requestPermissions(Object target, PermissionCallback callback, int requestCode, String from) {

        // A throttled call returns silently, and neither onGranted nor onDenied fires.
        if (isRapidRepeat()) {
            return;
        }

        Activity context;
        PermissionRequest request;

        // Only an ActivityContext or a support Fragment is accepted. Any other target returns
        // silently with no callback.
        if (target instanceof ActivityContext) {
            context = (ActivityContext) target;
            request = new PermissionRequest((ActivityContext) target);
        } else if (target instanceof Fragment) {
            context = ((Fragment) target).getActivity();
            request = new PermissionRequest((Fragment) target);
        } else return;

        String[] permissions;

        // These shortcuts call onGranted without showing any request. Codes 2 and 3 check only
        // storage, so code 2 counts as granted whatever the location permission's state.
        if ((requestCode == 2 || requestCode == 3)
                && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (callback != null) callback.onGranted();
            return;
        }

        if (requestCode == 1
                && hasPermission(Manifest.permission.CAMERA)) {
            if (callback != null) callback.onGranted();
            return;
        }

        if (requestCode == 4
                && hasPermission(Manifest.permission.GET_ACCOUNTS)) {
            if (callback != null) callback.onGranted();
            return;
        }

        // Stats codes are per permission: 1 camera, 2 storage, 3 location, 4 accounts. That is why
        // request code 3 records stats code 2. Any other request code gets an empty array and
        // records nothing.
        switch (requestCode) {
            case 1:
                permissions = new String[]{
                        Manifest.permission.CAMERA,
                };
                PermissionStats.recordPermissionShown(1, from);
                break;
            case 2:
                permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION
                };
                PermissionStats.recordPermissionShown(2, from);
                PermissionStats.recordPermissionShown(3, from);
                break;
            case 3:
                permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                PermissionStats.recordPermissionShown(2, from);
                break;
            case 4:
                permissions = new String[]{
                        Manifest.permission.GET_ACCOUNTS
                };
                PermissionStats.recordPermissionShown(4, from);
                break;
            default:
                permissions = new String[]{};
                break;
        }

        // Only the result for the first requested permission drives the callback and dialogs. For
        // code 2, the location result counts only toward the accepted stats.
        request.request(permissions).subscribe(result -> {
            if (TextUtils.equals(result.name, permissions[0])) {
                if (result.granted) {
                    // A storage grant starts album loading before the caller's onGranted runs.
                    if (TextUtils.equals(result.name, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // 权限允许时，开启加载
                        AlbumManager.getInstance().startLoading();
                    }

                    if (callback != null) {
                        callback.onGranted();
                    }

                } else if (result.shouldShowRationale) {
                    int title = 0;
                    int message = 0;
                    int showRequestCode = 0;
                    switch (requestCode) {
                        case 3:
                        case 2:
                            title = R.string.ah8;
                            message = R.string.ah7;
                            showRequestCode = 2;
                            break;
                        case 1:
                            title = R.string.agc;
                            message = R.string.agb;
                            showRequestCode = 1;
                            break;
                        case 4:
                            title = R.string.ag5;
                            message = R.string.ag4;
                            showRequestCode = 4;
                            break;
                    }

                    // Request codes with no mapping leave title at 0, and no dialog appears.
                    if (title == 0) return;
                    showRationaleDialog(context, title, message, new RationaleCallback() {
                        @Override
                        public void onPositiveClick() {
                            // The retry re-enters requestPermissions with the same arguments, so
                            // it passes through the throttle check again.
                            requestPermissions(target, callback, requestCode, from);
                        }

                        @Override
                        public void onNegativeClick() {
                            if (callback != null) {
                                callback.onDenied();
                            }
                        }
                    }, showRequestCode);

                } else {
                    int title = 0;
                    int message = 0;
                    switch (requestCode) {
                        case 3:
                        case 2:
                            title = R.string.aha;
                            message = R.string.ah_;
                            break;
                        case 1:
                            title = R.string.age;
                            message = R.string.agd;
                            break;
                        case 4:
                            title = R.string.ag7;
                            message = R.string.ag6;
                            break;
                    }
                    if (message == 0) return;

                    showSettingsDialog(context, title, message, new RationaleCallback() {
                        @Override
                        public void onPositiveClick() {
                            // do nothing
                        }

                        @Override
                        public void onNegativeClick() {
                            if (callback != null) {
                                callback.onDenied();
                            }
                        }
                    });
                }
            }

            // Accepted events are recorded for every granted result in the stream, not only the
            // first one, using the same stats codes as the shown events.
            if (result.granted) {
                switch (result.name) {
                    case Manifest.permission.CAMERA:
                        PermissionStats.recordPermissionAccepted(1, from);
                        break;
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        PermissionStats.recordPermissionAccepted(3, from);
                        break;
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        PermissionStats.recordPermissionAccepted(2, from);
                        break;
                    case Manifest.permission.GET_ACCOUNTS:
                        PermissionStats.recordPermissionAccepted(4, from);
                        break;
                }
            }
        });
    }

    /**
     * The counters are created fresh on each call, so a retry from the rationale dialog starts
     * counting from zero. Shown events are recorded as 5 for audio and 2 for storage.
     */
    public static void requestVideoPermissions(final Fragment fragment, RationaleCallback callback) {
        final PermissionRequest request = new PermissionRequest(fragment);
        final int[] grantedCount = {0};
        final int[] rationalCount = {0};
        final int[] deniedCount = {0};

        PermissionStats.recordPermissionShown(5, "video");
        PermissionStats.recordPermissionShown(2, "video");

        request.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(result -> onVideoPermissionResult(grantedCount, rationalCount, deniedCount, fragment, callback, result));
    }

    /**
     * RationaleCallback is reused as the result callback here: onPositiveClick means both
     * permissions were granted, and onNegativeClick means the user backed out of a dialog.
     */
    private static void onVideoPermissionResult(final int[] grantedCount, final int[] rationalCount, final int[] deniedCount, final Fragment fragment, final RationaleCallback callback, final PermissionResult result) {

        if (result.granted) {
            grantedCount[0]++;

            if (result.name.equals(Manifest.permission.RECORD_AUDIO)) {
                PermissionStats.recordPermissionAccepted(5, "video");
            } else if (result.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlbumManager.getInstance().startLoading();
                PermissionStats.recordPermissionAccepted(2, "video");
            }

        } else if (result.shouldShowRationale) {
            rationalCount[0]++;
        } else {
            deniedCount[0]++;
        }

        // Two permissions are requested, so the decision runs once the second result arrives.
        if (grantedCount[0] + deniedCount[0] + rationalCount[0] > 1) {

            // A rationale result takes precedence over a permanent denial. For example, audio with
            // a rationale and storage denied for good shows the rationale dialog, not the settings
            // one.
            if (rationalCount[0] > 0) {
                showRationaleDialog(fragment.getActivity(), R.string.ah0, R.string.agz, new RationaleCallback() {
                    @Override
                    public void onPositiveClick() {
                        requestVideoPermissions(fragment, callback);
                    }

                    @Override
                    public void onNegativeClick() {
                        if (callback != null) {
                            callback.onNegativeClick();
                        }
                    }
                }, 5);

            } else if (deniedCount[0] > 0) {
                showSettingsDialog(fragment.getActivity(), R.string.ah2, R.string.ah1, new RationaleCallback() {
                    @Override
                    public void onPositiveClick() {
                        // do nothing
                    }

                    @Override
                    public void onNegativeClick() {
                        if (callback != null) {
                            callback.onNegativeClick();
                        }
                    }
                });
            } else if (callback != null) {
                callback.onPositiveClick();
            }
        }
    }

    /**
     * The positive button opens this app's details page through a package URI. It uses
     * startActivityForResult, so the activity gets requestCode back when the user returns. Unlike
     * showRationaleDialog, the activity is not checked for null.
     */
    public static void showSettingsDialogForResult(Activity activity, int title, int message, final RationaleCallback callback, int requestCode) {

        AlertDialogBuilder.with(activity)
                .setTitle(title).setMessage(message)
                .setPositiveButton(R.string.a8v, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivityForResult(intent, requestCode);
                })
                .setNegativeListener((dialog, which) -> {
                    if (callback != null) {
                        callback.onNegativeClick();
                    }
                }).show();
    }

    public static void showSettingsDialog(Activity activity, int title, int message, final RationaleCallback callback) {
        // Always passes the same fixed request code, so every settings return from these dialogs
        // arrives under one code.
        PermissionHelper.showSettingsDialogForResult(activity, title, message, callback, 23242);
    }


    /**
     * 检测权限
     *
     * @param activity 用于判断
     * @param type     权限类型(READ_PHONE_STATE/READ_CONTACT/...)
     * @param response 检测后的回调(允许/拒绝)
     */
    public static void checkPermission(final Activity activity, String type, final PermissionCheckCallback response) {
        // The rationale case is checked first and only logs, so the caller receives neither
        // onAllowed nor onDenied in that case.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, type)) {
            // 需要显示权限说明时只记录日志
            Logger.error("denied", type);
        } else if (ContextCompat.checkSelfPermission(activity, type) == PackageManager.PERMISSION_GRANTED) {
            Logger.error("allowed", type);
            response.onAllowed();
        } else {
            response.onDenied();
        }
    }

    public interface RationaleCallback {
        void onPositiveClick();

        void onNegativeClick();
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    public interface PermissionCheckCallback {
        void onAllowed();

        void onDenied();
    }
}
