/*
 * Handles a click by calling moveToBackground and then finishTask on the held DecompressActivity,
 * in that order.
 */
package com.uc.addon.decompress.activity;

import android.view.View;

/*default*/ final class DecompressActivityClickListener implements View.OnClickListener {
    final DecompressActivity activity;

    /*default*/ DecompressActivityClickListener(DecompressActivity decompressActivity) {
        activity = decompressActivity;
    }

    public final void onClick(View view) {
        activity.moveToBackground();
        activity.finishTask();
    }
}
