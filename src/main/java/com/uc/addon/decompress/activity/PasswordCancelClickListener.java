/*
 * Closes the password screen on a click without setting a result, leaving whatever result the
 * activity already holds.
 */
package com.uc.addon.decompress.activity;

import android.view.View;

/*default*/ final class PasswordCancelClickListener implements View.OnClickListener {
    final PasswordActivity activity;

    /*default*/ PasswordCancelClickListener(PasswordActivity passwordActivity) {
        activity = passwordActivity;
    }

    public final void onClick(View view) {
        activity.finish();
    }
}
