package com.uc.addon.decompress.activity;

import android.view.View;

import com.uc.addon.decompress.R;

/*default*/ final class DialogButtonClickListener implements View.OnClickListener {
    final DialogActivity activity;

    /*default*/ DialogButtonClickListener(DialogActivity dialogActivity) {
        activity = dialogActivity;
    }

    /**
     * The ok button gives -1 (RESULT_OK); every other button gives 0 (RESULT_CANCELED).
     */
    public final void onClick(View view) {
        int result = view.getId() == R.id.ok ? -1 : 0;
        activity.setResult(result);
        activity.finish();
    }
}
