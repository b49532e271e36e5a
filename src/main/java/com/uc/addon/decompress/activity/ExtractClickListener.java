/*
 * Starts extraction from the file-selection screen, or shows a rename dialog when the destination
 * already exists.
 */
package com.uc.addon.decompress.activity;

import android.view.View;

/*default*/ final class ExtractClickListener implements View.OnClickListener {
    final FileSelectActivity activity;

    /*default*/ ExtractClickListener(FileSelectActivity fileSelectActivity) {
        activity = fileSelectActivity;
    }

    public final void onClick(View view) {
        if (FileSelectActivity.destinationExists(activity.destDir, activity.sourceFileName)) {
            activity.showRenameDialog();
            return;
        }
        String targetPath = FileSelectActivity.findAvailablePath(activity.destDir, activity.sourceFileName);
        // A true result from promptPasswordIfNeeded skips both starting the extraction and closing
        // the screen here.
        if (!activity.promptPasswordIfNeeded()) {
            activity.startExtract(targetPath);
            activity.finish();
        }
    }
}
