/*
 * Links a DecompressActivity to a running DecompressService. On connection it unwraps the
 * ServiceBinder, stores the service and its task id on the activity, and registers the activity as
 * the service's listener. Only a task status of 201 or 202 brings the activity forward with the
 * current progress. A null binder, a null service, any other status or a lost connection each end
 * in finishTask.
 */
package com.uc.addon.decompress.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/*default*/ final class DecompressServiceConnection implements ServiceConnection {
    final DecompressActivity activity;

    /*default*/ DecompressServiceConnection(DecompressActivity decompressActivity) {
        activity = decompressActivity;
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        activity.finishTask();
    }

    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        if (binder == null) {
            activity.finishTask();
            return;
        }
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        ServiceBinder serviceBinder = (ServiceBinder) binder;
        activity.service = serviceBinder.getService();
        if (activity.service == null) {
            activity.finishTask();
            return;
        }
        // taskId must be stored before the status query below, which reads it.
        activity.taskId = activity.service.getTaskId();
        activity.service.setListener(activity);
        int taskStatus = DecompressService.queryTaskStatus(activity.taskId);
        if (taskStatus == 201 || taskStatus == 202) {
            activity.bringToForeground();
            int progress = activity.service.getProgress(activity.taskId);
            activity.showProgress(progress);
            return;
        }
        activity.finishTask();
    }
}
