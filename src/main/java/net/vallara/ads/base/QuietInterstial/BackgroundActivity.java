package net.vallara.ads.base.QuietInterstial;

import android.app.Activity;
import android.os.Bundle;

import com.priledor.style.picscollage.AdBase;

public class BackgroundActivity extends Activity {

    private static AdBase pendingTask ;

    /**
     * A second call before the activity is created replaces the earlier task, which is then never
     * shown.
     */
    public static  void  setPendingTask(AdBase task) {

        pendingTask = task;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Take the pending task so it runs only once, then close this activity.
        AdBase task = pendingTask;
        pendingTask = null;
        if (task != null) {
            task.show2();
        }
        finish();
    }
}
