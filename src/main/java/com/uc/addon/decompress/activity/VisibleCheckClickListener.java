/*
 * Forwards a click on a surrounding view to the checkbox, so it toggles and fires its own listener
 * as if tapped directly.
 */
package com.uc.addon.decompress.activity;

import android.view.View;
import android.widget.CheckBox;

/*default*/ final class VisibleCheckClickListener implements View.OnClickListener {
    final PasswordActivity activity;
    final CheckBox checkBox;

    /*default*/ VisibleCheckClickListener(PasswordActivity passwordActivity, CheckBox visibleCheckBox) {
        activity = passwordActivity;
        checkBox = visibleCheckBox;
    }

    public final void onClick(View view) {
        checkBox.performClick();
    }
}
