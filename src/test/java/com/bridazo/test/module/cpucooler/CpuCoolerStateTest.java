package com.bridazo.test.module.cpucooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.CpuCoolerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The CPU cooler's state kept by its provider: a new scan is due two minutes after the last one,
 * and the cooler runs again once its result is no longer valid in the session.
 */
@RunWith(RobolectricTestRunner.class)
public class CpuCoolerStateTest {

    @Test
    public void scanDueTwoMinutesAfterTheLastAndCountsAdd() {
        AppContext.context = RuntimeEnvironment.getApplication();
        assertTrue(CpuCoolerHelper.isCoolingDue());
        CpuContentProvider.setLastScanTime(System.currentTimeMillis());
        assertFalse(CpuCoolerHelper.isCoolingDue());
        CpuContentProvider.setLastScanTime(System.currentTimeMillis() - 120000);
        assertTrue(CpuCoolerHelper.isCoolingDue());

        assertTrue(CpuCoolerHelper.isCoolerNotRunning());
        CpuContentProvider.setCleanResultValidInSession(true);
        assertFalse(CpuCoolerHelper.isCoolerNotRunning());

        CpuContentProvider.incrementCleanCount();
        CpuContentProvider.incrementCleanCount();
        assertEquals(2, CpuContentProvider.getCleanCount());
        int level = CpuCoolerHelper.generateRandomLevel();
        assertEquals(level, CpuContentProvider.getCooldownTemperature());
    }
}
