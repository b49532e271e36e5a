/*
 * Switches the password field between masked and visible input when the checkbox changes, keeping
 * the cursor where it was.
 */
package com.uc.addon.decompress.activity;

import android.text.Editable;
import android.text.InputType;
import android.widget.CompoundButton;

/*default*/ final class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final PasswordActivity activity;

    /*default*/ PasswordVisibilityListener(PasswordActivity passwordActivity) {
        activity = passwordActivity;
    }

    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Editable text = activity.editor.getEditableText();
        // The cursor position is read before setInputType and put back after it. Without editable
        // text the position stays 0.
        int selection = 0;
        if (text != null) {
            selection = activity.editor.getSelectionStart();
        }
        if (isChecked) {
            activity.editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            activity.editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // A position of 0 is not restored, so the cursor is left wherever setInputType put it.
        if (selection > 0) {
            activity.editor.setSelection(selection);
        }
    }
}
