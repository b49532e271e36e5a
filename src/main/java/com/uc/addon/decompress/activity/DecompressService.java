/*
 * Runs one archive task from ArchiveTaskManager at a time and relays its results. onStart either
 * switches a running task between foreground and background, or, when none is running, registers
 * as listener, starts the task and opens DecompressActivity unless asked to run in the background.
 * onResult turns each result into a toast and stop, or a notification update, and then forwards it
 * to the activity through a weak listener. The static running flag gates both the cleanup in
 * onDestroy and getTaskId.
 */
package com.uc.addon.decompress.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.uc.addon.decompress.ArchiveTaskManager;
import com.uc.addon.decompress.ProgressInfo;
import com.uc.addon.decompress.R;
import com.uc.addon.decompress.ResultListener;
import com.uc.addon.multilang.LanguageManager;

import java.lang.ref.WeakReference;

public class DecompressService extends Service implements ResultListener {
    private ServiceBinder binder = new ServiceBinder(this);
    /**
     * Held weakly so the service does not keep a destroyed activity alive; once the reference is
     * cleared, forwarding simply stops.
     */
    private WeakReference<ResultListener> listener;
    private boolean inBackground;
    private int progress;
    private int taskId = -1;
    public static boolean running = false;
    private Notification notification;
    /**
     * Holds the elapsedRealtime of the last notification pass and limits refreshes to one per 500
     * ms.
     */
    private long lastUpdateTime = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onDestroy() {
        // running becomes true only after startTask returns 0, so listener removal and
        // notification cancelling happen only for a task that actually started.
        if (running) {
            ArchiveTaskManager.getInstance().removeListener(this.taskId, this);
            cancelNotification();
        }
        running = false;
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        boolean handled = false;
        if (intent == null) {
            stopSelf();
        } else if ("com.uc.addon.decompress.SWITCH_TASK_BG_FG".equals(intent.getAction())) {
            boolean bg = intent.getBooleanExtra("key_task_background", false);
            // A switch request when no task runs, such as a tap on the notification after the task
            // ended, just stops the service.
            if (running) {
                setBackground(bg);
            } else {
                stopSelf();
            }
        } else if (!running) {
            this.taskId = intent.getIntExtra("taskId", -1);
            this.inBackground = intent.getBooleanExtra("key_task_background", false);
            // The listener is added before startTask so no early result is missed; it is removed
            // again if the start fails.
            ArchiveTaskManager.getInstance().addListener(this.taskId, this);
            if (this.taskId != -1 && ArchiveTaskManager.getInstance().startTask(this.taskId) == 0) {
                handled = true;
                running = true;
                this.progress = 0;
                if (!this.inBackground) {
                    Intent i = new Intent(this, DecompressActivity.class);
                    i.putExtra("taskId", this.taskId);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            }
            if (!handled) {
                ArchiveTaskManager.getInstance().removeListener(this.taskId, this);
                stopSelf();
            }
        }
    }

    @Override
    public final void onResult(Object o) {
        ProgressInfo info = (ProgressInfo) o;
        // Kind 0 carries an error code. 12, 18, 19 and 20 get their own message keys, and any
        // other code, such as 16, gets the unknown-failure message.
        if (info.kind == 0) {
            int error = info.errorCode;
            String errorMessage = null;
            LanguageManager languageManager = LanguageManager.getInstance();
            switch (error) {
                case 12:
                    errorMessage = languageManager.getString("extract_failed_file_no_exist");
                    break;
                case 18:
                    errorMessage = languageManager.getString("extract_failed_io_exception");
                    break;
                case 19:
                    errorMessage = languageManager.getString("extract_failed_data_or_password_error");
                    break;
                case 20:
                    errorMessage = languageManager.getString("extract_failed_no_left_space");
                    break;
                default:
                    errorMessage = languageManager.getString("extract_failed_unknown");
                    break;
            }
            showToastAndStop(errorMessage);
        } else if (info.kind == 1) {
            this.progress = 0;
            // A zero total leaves progress at 0. Float math avoids overflowing written * 100; for
            // example, 3,000 of 12,000 gives 25.
            if (info.total != 0) {
                this.progress = (int) ((float) info.written * 100.0f / info.total);
            }
            updateNotification(this.progress);
        } else if (info.kind == 2) {
            showToastAndStop(LanguageManager.getInstance().getString("file_extract_completed"));
        }
        // The result is forwarded after the service has acted on it, so the activity also receives
        // the final kind after stopSelf was requested.
        if (this.listener != null) {
            ResultListener l = this.listener.get();
            if (l != null) {
                l.onResult(o);
            }
        }
    }

    private void showToastAndStop(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        stopSelf();
    }

    public final int getProgress(int id) {
        // Returns 0 for any id other than the current task.
        return this.taskId != id ? 0 : this.progress;
    }

    /**
     * Switching to background shows the notification, subject to the 500 ms throttle, so it may
     * first appear only at the next progress result. Switching to foreground relaunches
     * DecompressActivity in a new task and removes the notification.
     */
    public final void setBackground(boolean background) {
        this.inBackground = background;
        if (this.inBackground) {
            updateNotification(this.progress);
            return;
        }
        Intent intent = new Intent(this, DecompressActivity.class);
        intent.putExtra("taskId", this.taskId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        cancelNotification();
    }

    public final void stopTask(int id) {
        // Ids of other tasks are ignored, so an old screen cannot stop a different task.
        if (this.taskId == id) {
            ArchiveTaskManager.getInstance().removeTask(this.taskId);
            stopSelf();
        }
    }

    private void cancelNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(10110001);
        this.notification = null;
    }

    public final int getTaskId() {
        return !running ? -1 : this.taskId;
    }

    public static int queryTaskStatus(int id) {
        return ArchiveTaskManager.getInstance().getState(id);
    }

    private void updateNotification(int percent) {
        // The timestamp advances even in foreground, so the throttle can also delay the first
        // notification after a switch to background.
        if (Math.abs(SystemClock.elapsedRealtime() - this.lastUpdateTime) >= 500) {
            if (this.inBackground) {
                // The notification is built once per background period and then only its progress
                // views are updated.
                if (this.notification == null) {
                    CharSequence title = LanguageManager.getInstance().getString("isdecompressing");
                    RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_update);
                    views.setTextViewText(R.id.message_text, title);
                    // A tap sends SWITCH_TASK_BG_FG with background false back to this service,
                    // which reopens the progress screen.
                    Intent intent = new Intent(this, DecompressService.class);
                    intent.setAction("com.uc.addon.decompress.SWITCH_TASK_BG_FG");
                    intent.putExtra("key_task_background", false);
                    intent.putExtra("taskId", this.taskId);
                    PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
                    // The Builder is used on API 14 and later, and the fields are set directly on
                    // older versions. Both paths set the same ticker, content view, icon, time and
                    // intent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        Notification.Builder builder = new Notification.Builder(this);
                        builder.setTicker(title);
                        builder.setContent(views);
                        builder.setWhen(System.currentTimeMillis());
                        builder.setContentIntent(pendingIntent);
                        builder.setSmallIcon(R.drawable.notification_icon);
                        this.notification = builder.getNotification();
                    } else {
                        this.notification = new Notification();
                        this.notification.tickerText = title;
                        this.notification.contentView = views;
                        this.notification.icon = R.drawable.notification_icon;
                        this.notification.when = System.currentTimeMillis();
                        this.notification.contentIntent = pendingIntent;
                    }
                    // The user cannot swipe the notification away while the task runs.
                    this.notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                }
                this.notification.contentView.setProgressBar(R.id.progressbar, 100, percent, false);
                this.notification.contentView.setTextViewText(R.id.progress_text, String.valueOf(percent) + "%");
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(10110001, this.notification);
            }
            this.lastUpdateTime = SystemClock.elapsedRealtime();
        }
    }

    public final void setListener(ResultListener l) {
        this.listener = new WeakReference<>(l);
    }
}
