package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A store item locked behind a reward video is still let through when no video can be had. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DownloadGateTest {
    private int proceeded;

    @Before
    public void setUp() throws Exception {
        AppContext.context = RuntimeEnvironment.getApplication();
        AppContextHolder2.application = RuntimeEnvironment.getApplication();
        Map<String, Object> group = map("groupName", "fun", "groupShowName", map("en", "Fun"),
                "LiveStickers", Collections.singletonList(map("name", "cat")));
        setConfig(map("Application", map(
                "LiveStickerGroupConfig", map("LiveStickerGroupList", Collections.singletonList(group),
                        "NewList", Collections.emptyList()),
                "RewardVideo", map("rewardVideoConfig", map("livesticker", Arrays.asList("cat"))))));
    }

    @After
    public void tearDown() throws Exception {
        setConfig(null);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    private static void setConfig(Map<String, ?> config) throws Exception {
        Field field = ManifestMetaReader.class.getDeclaredField("config");
        field.setAccessible(true);
        field.set(null, config);
    }

    @Test
    public void aRewardStickerUnlocksWithoutAVideo() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveStickerManager.getInstance().loadGroups(false);

        DownloadHelper.startDownload(activity, DownloadHelper.createLiveStickerInfo("cat"), null,
                new DownloadHelper.DownloadCallback() {
                    @Override
                    public void onProceed() {
                        proceeded++;
                    }

                    @Override
                    public void onFinish() {
                    }
                }, "store", false);
        for (int i = 0; i < 300 && proceeded == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, proceeded);
    }
}
