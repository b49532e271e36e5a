/*
 * Opens the path picker at the directory typed in the destination field, or at the external
 * storage root when the field is empty.
 */
package com.uc.addon.decompress.activity;

import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.uc.addon.selectfilepath.ActivitySelectPath;

/*default*/ final class SelectPathClickListener implements View.OnClickListener {
    final FileSelectActivity activity;

    /*default*/ SelectPathClickListener(FileSelectActivity fileSelectActivity) {
        activity = fileSelectActivity;
    }

    public final void onClick(View view) {
        String dirPath = activity.dirEditor.getText().toString();
        if (TextUtils.isEmpty(dirPath)) {
            dirPath = Environment.getExternalStorageDirectory().toString();
        }
        Intent intent = new Intent(activity, ActivitySelectPath.class);
        intent.putExtra("KEY_DOWNLOAD_PATH", dirPath);
        // The picker's answer comes back to FileSelectActivity under request code 1001.
        activity.startActivityForResult(intent, 1001);
    }
}
