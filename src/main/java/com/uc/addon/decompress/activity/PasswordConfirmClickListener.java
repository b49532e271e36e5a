/*
 * Confirms the typed password by copying the field's text into the activity, returning it with
 * RESULT_OK and closing the screen.
 */
package com.uc.addon.decompress.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/*default*/ final class PasswordConfirmClickListener implements View.OnClickListener {
    final PasswordActivity activity;

    /*default*/ PasswordConfirmClickListener(PasswordActivity passwordActivity) {
        activity = passwordActivity;
    }

    /**
     * The caller reads the password from "key_password".
     */
    public final void onClick(View view) {
        activity.password = activity.editor.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("key_password", activity.password);
        // The result is set before finish so that the caller receives the intent.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
