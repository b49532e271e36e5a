/*
 * Screen that asks for an archive password and returns it to its caller. Each control has its own
 * listener class. Typing enables or disables ok, and the checkbox or the row around it switches
 * the field between masked and visible text. Ok returns the text as the result, and cancel or back
 * closes without a password. The listeners work through the package-visible fields below, so those
 * fields are state shared with them.
 */
package com.uc.addon.decompress.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.uc.addon.decompress.R;
import com.uc.addon.multilang.LanguageManager;

public class PasswordActivity extends Activity {
	/**
	 * Filled in by PasswordConfirmClickListener just before the result is sent.
	 */
	String password = null;
	/**
	 * Assigned in onCreate, so the listeners that read it must not fire before then.
	 */
	EditText editor = null;
	Button okButton;

	/**
	 * Listener constructors only store this reference, so it is fine to create them before
	 * onCreate runs.
	 */
	private View.OnClickListener okClickListener = new PasswordConfirmClickListener(this);

	private View.OnClickListener cancelClickListener = new PasswordCancelClickListener(this);

	private CompoundButton.OnCheckedChangeListener visibilityListener = new PasswordVisibilityListener(this);

	private TextWatcher textWatcher = new PasswordTextWatcher(this);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_password);
		LanguageManager lm = LanguageManager.getInstance();
		TextView errorTip = (TextView) findViewById(R.id.error_tips);
		errorTip.setText(lm.getString("password_error"));
		TextView titleHead = (TextView) findViewById(R.id.title_head);
		titleHead.setText(lm.getString("password_enter"));
		editor = (EditText) findViewById(R.id.editor);
		editor.setHint(lm.getString("please_input_passwd"));
		editor.addTextChangedListener(textWatcher);
		TextView visibleCheckText = (TextView) findViewById(R.id.visible_text);
		visibleCheckText.setText(lm.getString("password_visible"));
		CheckBox visibleCheckBox = (CheckBox) findViewById(R.id.visible_check_box);
		visibleCheckBox.setOnCheckedChangeListener(visibilityListener);
		// Clicking the row forwards to the checkbox, so tapping the label also switches
		// visibility.
		findViewById(R.id.visible_check).setOnClickListener(new VisibleCheckClickListener(this, visibleCheckBox));
		okButton = (Button) findViewById(R.id.ok);
		okButton.setText(lm.getString("ok"));
		okButton.setOnClickListener(okClickListener);
		// Starts disabled so that an empty password cannot be confirmed; typed text enables it.
		okButton.setEnabled(false);
		Button cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setText(lm.getString("cancel"));
		cancelButton.setOnClickListener(cancelClickListener);
	}

	@Override
	public void onBackPressed() {
		// Makes the cancelled result explicit before the default back handling finishes the
		// screen.
		this.setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}
