/*
 * Background service that builds a StartupModule when created, calls onShow on each module, and
 * calls onHide on each one before emptying the list when destroyed.
 */
package com.priledor.style.picscollage;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;

public class AppService extends Service{
	private ArrayList<AppModule> modules = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

		modules.add(new StartupModule());
		for (AppModule m : modules) {
			m.onShow();
		}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        for (AppModule m : modules) {
			m.onHide();
		}
		modules.clear();
    }

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service only runs through start requests.
		return null;
	}
}
