/*
 * Closes a DialogActivity on a button click and tells the activity that started it which button
 * was pressed.
 */
package com.uc.addon.decompress.activity;

import android.app.Activity;
import android.view.View;

import com.uc.addon.decompress.R;

/*default*/ final class DialogButtonClickListener implements View.OnClickListener {
    final DialogActivity activity;

    /*default*/ DialogButtonClickListener(DialogActivity dialogActivity) {
        activity = dialogActivity;
    }

    /**
     * The ok button gives RESULT_OK; every other button gives RESULT_CANCELED.
     */
    public final void onClick(View view) {
        int result = view.getId() == R.id.ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        // The result is set before finish so that the caller receives it.
        activity.setResult(result);
        activity.finish();
    }
}
