/*
 * Holds the app-lock choices gathered during the guide flow in a process-wide singleton and
 * commits them when the flow moves to its next screen. Callers store the selected packages and the
 * pending secret with its type first. Either launch method then writes the lock style and secret,
 * adds the packages as locked apps, starts the next activity and finishes the current one.
 */
package com.priledor.style.picscollage;

import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class AppLockGuideManager {
    private static volatile AppLockGuideManager instance;
    /**
     * These defaults apply when setPending is never called: type 101, which applyPendingSetting
     * stores as a gesture secret.
     */
    private int pendingType = 101;
    String pendingSource = "";
    private Set<String> lockedPackages = new HashSet<>();
    private AppLockGuideManager() {
    }

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to other threads.
     */
    public static AppLockGuideManager getInstance() {
        if (instance == null) {
            synchronized (AppLockGuideManager.class) {
                if (instance == null) {
                    instance = new AppLockGuideManager();
                }
            }
        }

        return instance;
    }

    void setLockedPackages(Set<String> packages) {
        lockedPackages.clear();
        lockedPackages.addAll(packages);
    }

    /**
     * Returns a copy, so callers cannot change the stored set.
     */
    Set<String> getLockedPackages() {
        return new HashSet<>(lockedPackages);
    }

    void setPending(String source, int type) {
        pendingSource = source;
        pendingType = type;
    }

    void launchFirstLaunchPage(BaseActivity2 baseActivity2) {
        applyPendingSetting();
        saveLockedPackages();
        Intent intent = new Intent(baseActivity2, EntranceActivityA.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("INTENT_EXTRA_IS_FIRST_LAUNCH_AFTER_GUIDE", true);
        String entrance = baseActivity2.getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE");
        if(!TextUtils.isEmpty(entrance)) {
            intent.putExtra("INTENT_EXTRA_ENTRANCE", entrance);
        }
        baseActivity2.startActivity(intent);
        baseActivity2.finish();
        // Dropping the singleton makes the next getInstance start again from the default type,
        // source and an empty package set.
        instance = null;
    }

    void launchGuidePage(BaseActivity2 baseActivity) {
        applyPendingSetting();
        saveLockedPackages();
        Intent intent = new Intent(baseActivity, SecurityQuestionActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("EXTRA_START_BY_GUIDE_PAGE", true);
        if(baseActivity.getIntent() != null) {
            // A missing entrance extra is forwarded as null; only a missing intent falls back to
            // Error. Unlike launchFirstLaunchPage, this keeps the instance.
            intent.putExtra("INTENT_EXTRA_ENTRANCE", baseActivity.getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE"));
        }else {
            intent.putExtra("INTENT_EXTRA_ENTRANCE", "Error");
        }
        baseActivity.startActivity(intent);
        baseActivity.finish();
    }

    // stores the pending lock style together with its secret
    private void applyPendingSetting() {
        switch (pendingType) {
            case 101:
                AppLockProvider.setLockStyle(101);
                AppLockProvider.setUnlockGesture(pendingSource);
                break;
            case 102:
                AppLockProvider.setLockStyle(102);
                AppLockProvider.setUnlockPin(pendingSource);
                break;
            default:
                break;
        }
        // This runs for every type, including ones the switch above ignores.
        LockCheckActivity.setLastCheckedId(FrameworkSessionHelper.getCurrentSessionId());
    }

    private void saveLockedPackages() {
        ArrayList<String> packages = new ArrayList<String>();
        Iterator<String> it = lockedPackages.iterator();
        while (it.hasNext()) {
            packages.add(it.next());
        }
        AppLockProvider.addLockedApps(packages);
        // Clearing after the copy means a second launch call adds no packages again.
        lockedPackages.clear();
    }
}
