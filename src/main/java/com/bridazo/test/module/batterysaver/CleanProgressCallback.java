/*
 * Relays memory-clean callbacks into BatterySaverActivity. Progress queues the next app's name for
 * the icon animation. The finished callback shows the first icon and sets the memory-clean back
 * handler. The scan-finished callback queues the null end marker with the intent's save time and
 * records the session in BatterySaverContentProvider. Errors close the screen through
 * dismissDialog.
 */
package com.bridazo.test.module.batterysaver;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.common.HSAppUsageInfo;
import com.priledor.style.picscollage.Logger;
import com.priledor.style.picscollage.MemoryCleaner;
import com.priledor.style.picscollage.SafeAppRegistry;

import java.util.List;

final class CleanProgressCallback implements MemoryCleaner.CleanCallback {

    final BatterySaverActivity activity;

    CleanProgressCallback(BatterySaverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScanFinished(List<HSAppMemory> list, long timeSpent) {
        int saveTime = activity.getIntent().getIntExtra("commonCleanSaveTime", 0);
        activity.onItemCleaned(null, saveTime);
        BatterySaverContentProvider.setRealCleanInCurrentSession(true);
        BatterySaverContentProvider.setCleanValidInCurrentSession(true);
        BatterySaverContentProvider.setRealCleanTime(System.currentTimeMillis());
    }

    @Override
    public void onCleanProgress(int a, int b, HSAppMemory hsAppMemory) {
        // Removes only the first usage entry for this package; leaving the loop right after
        // removing stops the iteration.
        for (HSAppUsageInfo usageInfo : SafeAppRegistry.getInstance().getUsageInfos()) {
            if (usageInfo.getPackageName().equals(hsAppMemory.getPackageName())) {
                SafeAppRegistry.getInstance().getUsageInfos().remove(usageInfo);
                break;
            }
        }
        // Index a picks the name from the static list, queued with no save time.
        if (a < b) {
            activity.onItemCleaned(BatterySaverActivity.cleanMemoryList.get(a).getPackageName(), 0);
        }
    }

    @Override
    public void onCleanFinished() {
        activity.prepareCleanItem(BatterySaverActivity.cleanMemoryList.get(0).getPackageName(), false);
    }

    @Override
    public void onError(int i, String s) {
        Logger.error("Battery clean failed i = " + i + "string = " + s);
        activity.dismissDialog();
    }
}
