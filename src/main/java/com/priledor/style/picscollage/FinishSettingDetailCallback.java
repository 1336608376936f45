package com.priledor.style.picscollage;

import android.os.IBinder;

public final class FinishSettingDetailCallback implements ServiceBinder2.ConnectionCallback {
    final ServiceBinder2 serviceBinder;
    final CleanTaskRunner runner;

    public FinishSettingDetailCallback(CleanTaskRunner taskRunner, ServiceBinder2 binder) {
        runner = taskRunner;
        serviceBinder = binder;
    }

    @Override
    public final void onConnected(IBinder service) {
        try {
            // A failing remote call is only logged. The finish event and unbind still happen.
            TaskService.Stub.asInterface(service).finishSettingDetail();
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.sendEvent("action_finish_activity");
        serviceBinder.unbind();
    }

    @Override
    public final void onDisconnected() {
        serviceBinder.unbind();
    }
}
