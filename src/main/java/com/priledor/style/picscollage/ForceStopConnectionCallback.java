package com.priledor.style.picscollage;

import android.content.Intent;
import android.os.IBinder;

import com.tormerio.device.clean.accessibility.agent.LaunchpadActivity;

public final class ForceStopConnectionCallback implements ServiceBinder2.ConnectionCallback {
    final CleanTaskRunner runner;
    final ServiceBinder2 serviceBinder;

    public ForceStopConnectionCallback(CleanTaskRunner taskRunner, ServiceBinder2 binder) {
        runner = taskRunner;
        serviceBinder = binder;
    }

    @Override
    public final void onConnected(IBinder service) {
        // The run ended before the service connected, so the binding is released instead of
        // starting work.
        if (!runner.running.get()) {
            serviceBinder.unbind();
            return;
        }
        runner.taskService = TaskService.Stub.asInterface(service);

        try {
            // processNext leaves the head in the list until its callback fires, so get(0) below
            // sees the same package. On an empty list, get(0) throws and the run fails with code
            // 4.
            runner.processNext();
            Intent intent = new Intent(new Intent(AppContext.getContext(), LaunchpadActivity.class));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.setAction("action_start_setting_detail");
            intent.putExtra("START_SETTING_DETAIL_APP_PACKAGE_NAME", runner.pendingPackages.get(0));
            AppContext.getContext().startActivity(intent);
        } catch (Exception e) {
            runner.fail(4, "startForceStopAction throw exception : " + e.toString());
        }

    }

    @Override
    public final void onDisconnected() {
        // Losing the service ends the run with error 8.
        runner.fail(8, "Service Disconnected");
        serviceBinder.unbind();
    }
}
