package com.uc.addon.decompress.activity;

import android.text.Editable;
import android.text.TextWatcher;

/*default*/ final class PasswordTextWatcher implements TextWatcher {
    final PasswordActivity activity;

    /*default*/ PasswordTextWatcher(PasswordActivity passwordActivity) {
        activity = passwordActivity;
    }

    /**
     * The button follows whether the field holds text, so deleting part of it keeps it enabled.
     */
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        activity.okButton.setEnabled(charSequence.length() > 0);
    }

    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public final void afterTextChanged(Editable editable) {
    }
}
