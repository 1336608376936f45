package com.priledor.style.picscollage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.bridazo.test.permission.PermissionHintTipActivity;

public class PermissionTipManager {

    private WindowManager windowManager;
    private BottomTipView tipView;

    private Handler handler;

    private static volatile PermissionTipManager instance;

    public static PermissionTipManager getInstance() {
        if (instance == null) {
            synchronized (PermissionTipManager.class) {
                if (instance == null) {
                    instance = new PermissionTipManager();
                }
            }
        }

        return instance;
    }

    private PermissionTipManager() {
        windowManager = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        // new Handler() binds to the looper of the thread that first calls getInstance, so that
        // thread needs a Looper. All tip runnables run there.
        handler = new Handler();
    }

    @SuppressLint("NewApi")
    public final void show(final Context context, final String description, final int type) {
        // From N on, the hint is an activity started after 400 ms instead of an overlay window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            handler.postDelayed(new Runnable() {
                public final void run() {
                    Intent popupIntent = new Intent(AppContext.getContext(), PermissionHintTipActivity.class);
                    // NEW_TASK allows starting from a non-activity context. NO_HISTORY and
                    // EXCLUDE_FROM_RECENTS keep the hint out of the back stack and recents.
                    popupIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    popupIntent.putExtra("EXTRA_PERMISSION_HINT_TIP_TYPE", type);
                    popupIntent.putExtra("EXTRA_PERMISSION_HINT_DESCRIPTION", description);
                    context.startActivity(popupIntent);
                }
            }, 400L);
            return;
        }

        // For other versions we use windowManager
        dismiss();
// Window Manager Params
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.format = PixelFormat.TRANSLUCENT;
        lp.gravity = Gravity.BOTTOM;
        // Touches outside the tip reach the windows behind it.
        lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        lp.type = WindowManager.LayoutParams.TYPE_TOAST;
        showView(context, description, type, lp);
    }

    private void showView(Context context, String description, final int type, WindowManager.LayoutParams lp) {
        // Failures while attaching the window or registering the watcher are logged and swallowed.
        try {
            tipView = new BottomTipView(context, type);
            tipView.setDescription(description);
            tipView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    dismiss();
                }
            });
            windowManager.addView(tipView, lp);
            // Auto-dismiss after 5000 ms. An earlier dismiss clears this runnable too.
            handler.postDelayed(new Runnable() {
                public final void run() {
                    dismiss();
                }
            }, 5000L);

            switch (type) {
                case 1001:
                    // Watching is skipped where usage access is unsupported or already allowed.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !AccessibilityUtils.isUsageAccessSupported()) {
                        return;
                    }
                    final AppOpsManager appOps = (AppOpsManager) AppContext.getContext().getSystemService(Context.APP_OPS_SERVICE);
                    if (appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), AppContext.getContext().getPackageName()) == AppOpsManager.MODE_ALLOWED) {
                        return;
                    }
                    // hide the tip once usage access is granted
                    appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, AppContext.getContext().getPackageName(), new AppOpsManager.OnOpChangedListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        public final void onOpChanged(String op, String packageName) {
                            if (appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), AppContext.getContext().getPackageName()) == AppOpsManager.MODE_ALLOWED) {
                                appOps.stopWatchingMode(this);
                                // The callback may arrive off the handler's thread, so view
                                // removal is posted to it.
                                handler.post(new Runnable() {
                                    public final void run() {
                                        dismiss();
                                    }
                                });
                            }
                        }
                    });
                    return;
                case 1002:
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void dismiss() {
        if (tipView != null) {
            try {
                // This also unregisters the Home-key receiver, so it must run once per attached
                // view.
                tipView.cancelAnimations();
                // Clears every pending runnable on this handler, including the 5000 ms
                // auto-dismiss.
                handler.removeCallbacksAndMessages(null);
                windowManager.removeViewImmediate(tipView);
                tipView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
