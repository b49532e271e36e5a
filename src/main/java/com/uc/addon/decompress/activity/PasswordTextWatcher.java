package com.uc.addon.decompress.activity;

import android.text.Editable;
import android.text.TextWatcher;

/*default*/ final class PasswordTextWatcher implements TextWatcher {
    final PasswordActivity activity;

    /*default*/ PasswordTextWatcher(PasswordActivity passwordActivity) {
        activity = passwordActivity;
    }

    /**
     * count is the number of characters just inserted, so deleting text also disables the button
     * even if some text is left.
     */
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        activity.okButton.setEnabled(count > 0);
    }

    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public final void afterTextChanged(Editable editable) {
    }
}
