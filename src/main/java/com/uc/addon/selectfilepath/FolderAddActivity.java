/*
 * An untitled screen that asks for a new folder name. Its OK button's FolderConfirmListener
 * returns a non-empty name as folderName with result code 0. Its cancel button's
 * FolderCancelListener just finishes and leaves no result intent, which
 * ActivitySelectPath.onActivityResult ignores.
 */
package com.uc.addon.selectfilepath;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.uc.addon.decompress.R;
import com.uc.addon.multilang.LanguageManager;

public class FolderAddActivity extends Activity
{
	/**
	 * Package-visible so that FolderConfirmListener can read the typed name.
	 */
	EditText nameInput = null;
	
	private View.OnClickListener confirmListener = new FolderConfirmListener(this); 
	private View.OnClickListener cancelListener = new FolderCancelListener(this); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_folder);
		
		LanguageManager languageManager = LanguageManager.getInstance();
		
		TextView titleView = (TextView)findViewById(R.id.title_head);
		titleView.setText(languageManager.getString("fileselect_addFolder"));
		
		nameInput = (EditText)findViewById(R.id.editor);
		
		Button okButton = (Button)findViewById(R.id.ok);
		okButton.setText(languageManager.getString("ok"));
		okButton.setOnClickListener(confirmListener);
		
		Button cancelButton = (Button)findViewById(R.id.cancel);
		cancelButton.setText(languageManager.getString("cancel"));
		cancelButton.setOnClickListener(cancelListener);
	}
}
