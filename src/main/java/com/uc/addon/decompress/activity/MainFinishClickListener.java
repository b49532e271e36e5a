/*
 * Closes MainActivity when its ok button is clicked, setting no result and removing no task.
 */
package com.uc.addon.decompress.activity;

import android.view.View;

/*default*/ final class MainFinishClickListener implements View.OnClickListener {
    final MainActivity activity;

    /*default*/ MainFinishClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public final void onClick(View view) {
        activity.finish();
    }
}
