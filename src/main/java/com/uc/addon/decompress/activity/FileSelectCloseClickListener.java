/*
 * Closes the file-selection screen on a click without starting any extraction or changing its
 * settings.
 */
package com.uc.addon.decompress.activity;

import android.view.View;

/*default*/ final class FileSelectCloseClickListener implements View.OnClickListener {
    final FileSelectActivity activity;

    /*default*/ FileSelectCloseClickListener(FileSelectActivity fileSelectActivity) {
        activity = fileSelectActivity;
    }

    public final void onClick(View view) {
        activity.finish();
    }
}
