/*
 * Shows a message dialog whose title, text and up to two button labels come from intent extras,
 * and closes at once when key_message is absent. Both buttons share one click listener, and Back
 * reports RESULT_CANCELED to whichever activity started it for a result.
 */
package com.uc.addon.decompress.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.uc.addon.decompress.R;
import com.uc.addon.multilang.LanguageManager;

public class DialogActivity extends Activity {
    /**
     * Shared by the OK and Cancel buttons, so it has to tell them apart by the clicked view.
     */
    private View.OnClickListener clickListener = new DialogButtonClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog);
        Intent intent = getIntent();
        if (intent == null || !intent.hasExtra("key_message")) {
            finish();
            return;
        }
        String title = intent.getStringExtra("key_title");
        // A missing or empty title falls back to the app name string.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.app_name);
        }
        String content = intent.getStringExtra("key_message");
        LanguageManager lm = LanguageManager.getInstance();
        Button button = (Button) findViewById(R.id.ok);
        // The localized label serves only as a default, and a key_btn_positive extra replaces it.
        button.setText(lm.getString("ok"));
        button.setOnClickListener(this.clickListener);
        if (intent.hasExtra("key_btn_positive")) {
            button.setText(intent.getStringExtra("key_btn_positive"));
        } else {
            // A button with no label extra is hidden, not left with the default text.
            button.setVisibility(View.GONE);
        }
        // The cancel button follows the same rule with key_btn_negative.
        button = (Button) findViewById(R.id.cancel);
        button.setText(lm.getString("cancel"));
        button.setOnClickListener(this.clickListener);
        if (intent.hasExtra("key_btn_negative")) {
            button.setText(intent.getStringExtra("key_btn_negative"));
        } else {
            button.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.title_head)).setText(title);
        ((TextView) findViewById(R.id.content)).setText(content);
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_CANCELED, the same as the negative button for the caller.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
