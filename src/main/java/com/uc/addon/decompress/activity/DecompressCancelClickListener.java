/*
 * Handles a click by asking the held DecompressActivity to cancel its task; it does nothing else.
 */
package com.uc.addon.decompress.activity;

import android.view.View;

/*default*/ final class DecompressCancelClickListener implements View.OnClickListener {
    final DecompressActivity activity;

    /*default*/ DecompressCancelClickListener(DecompressActivity decompressActivity) {
        activity = decompressActivity;
    }

    public final void onClick(View view) {
        activity.cancelTask();
    }
}
