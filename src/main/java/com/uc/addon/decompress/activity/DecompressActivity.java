/*
 * Shows the progress screen for one decompression task and binds to DecompressService while the
 * screen exists. Results arrive through onResult: progress updates the bar and the percentage
 * text, while result kinds 0 and 2 close the screen. Leaving the screen before it finished
 * (onStop) asks the service to carry on in the background, and the cancel button stops the task
 * through the service.
 */
package com.uc.addon.decompress.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uc.addon.decompress.ProgressInfo;
import com.uc.addon.decompress.R;
import com.uc.addon.decompress.ResultListener;
import com.uc.addon.multilang.LanguageManager;

public class DecompressActivity extends Activity implements ResultListener {
    /**
     * Stays null until the connection supplies the service. Every use is null-checked, so a click
     * before binding only closes the screen.
     */
    DecompressService service = null;
    private ServiceConnection serviceConnection = new DecompressServiceConnection(this);
    private Button cancelButton = null;
    int taskId = -1;
    private ProgressBar progressBar = null;
    private Button backgroundButton = null;
    private TextView progressText = null;
    private TextView titleView = null;
    /**
     * Set by finishTask so that onStop does not turn a finished or cancelled screen into a
     * background task.
     */
    private boolean finished = false;

    final void showProgress(long percent) {
        updateProgress(percent, 100L);
    }

    final void bringToForeground() {
        if (this.service != null) {
            this.service.setBackground(false);
        }
    }

    final void cancelTask() {
        if (this.service != null) {
            // The task is stopped only if taskId matches the id the service is running.
            this.service.stopTask(this.taskId);
        }
        finishTask();
    }

    final void moveToBackground() {
        if (this.service != null) {
            // In background mode the service shows its progress notification, so the work stays
            // visible after this screen closes.
            this.service.setBackground(true);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.decompress_layout);
        LanguageManager lm = LanguageManager.getInstance();
        this.titleView = (TextView) findViewById(R.id.title);
        this.progressText = (TextView) findViewById(R.id.progress);
        this.progressBar = (ProgressBar) findViewById(R.id.progressbar);
        this.backgroundButton = (Button) findViewById(R.id.backgroundrun);
        this.cancelButton = (Button) findViewById(R.id.cancel);
        this.backgroundButton.setText(lm.getString("run_in_background"));
        this.titleView.setText(lm.getString("isdecompressing"));
        this.progressBar.setMax(100);
        this.progressText.setText("0%");
        this.cancelButton.setText(lm.getString("cancel"));
        this.cancelButton.setOnClickListener(new DecompressCancelClickListener(this));
        this.backgroundButton.setOnClickListener(new DecompressActivityClickListener(this));
        // If binding fails no progress can reach this screen, so it closes at once.
        if (!bindService(new Intent(this, DecompressService.class), this.serviceConnection, Context.BIND_AUTO_CREATE)) {
            finishTask();
        }
    }

    @Override
    protected void onStop() {
        if (!this.finished) {
            moveToBackground();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (this.service != null) {
            // The service's listener is cleared before unbinding so that results stop going to a
            // destroyed activity.
            this.service.setListener(null);
        }
        unbindService(this.serviceConnection);
        super.onDestroy();
    }

    @Override
    public final void onResult(Object o) {
        ProgressInfo info = (ProgressInfo) o;
        switch (info.kind) {
            case 0:
            case 2:
                // The service shows its own toast for both the error kind 0 and the completion
                // kind 2, so here the screen only closes.
                finishTask();
                return;
            case 1:
                updateProgress(info.written, info.total);
                return;
            default:
                return;
        }
    }

    final void updateProgress(long curSize, long totalSize) {
        // Negative progress and a zero total are ignored, which also avoids dividing by zero. For
        // example, 250 of 1,000 gives 25, and the cap at 100 keeps the bar in range.
        if (curSize >= 0 && totalSize > 0) {
            int progress = (int) ((100 * curSize) / totalSize);
            if (progress > 100) {
                progress = 100;
            }
            this.titleView.setText(LanguageManager.getInstance().getString("isdecompressing"));
            this.progressBar.setVisibility(View.VISIBLE);
            this.progressBar.setProgress(progress);
            this.progressText.setText(progress + "%");
        }
    }

    final void finishTask() {
        this.finished = true;
        finish();
    }
}
