/*
 * Entry screen for extracting an archive whose path arrives in the "sourceFileName" extra. It
 * closes with a toast while DecompressService reports a running job. It shows a message when the
 * path is empty, the file is missing or the archive fails to register. Otherwise it registers the
 * archive with ArchiveTaskManager, passes the bare file name and task id to FileSelectActivity,
 * and closes. The ok button only closes the screen, while back also removes the task.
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
import android.widget.Toast;

import com.uc.addon.decompress.ArchiveTaskManager;
import com.uc.addon.decompress.R;
import com.uc.addon.decompress.ResultHandler;
import com.uc.addon.multilang.LanguageManager;

import java.io.File;

public class MainActivity extends Activity {

	private String sourcePath = null;
	/**
	 * Stays -1 unless addTask runs; onBackPressed removes whatever id is stored here.
	 */
	private int taskId = -1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		LanguageManager lm = LanguageManager.getInstance();
		Button ok = (Button) findViewById(R.id.ok);
		ok.setText(lm.getString("ok"));
		ok.setOnClickListener(clickListener);
		TextView titleHead = (TextView) this.findViewById(R.id.title_head);
		TextView content = (TextView) this.findViewById(R.id.content);
		Intent intent = getIntent();
		if (intent != null) {
			sourcePath = intent.getStringExtra("sourceFileName");
		}
		titleHead.setText(lm.getString("fileselect_ziptips"));

		if (DecompressService.running) {
			Toast.makeText(this, lm.getString("has_task_decompressing"),
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		if (TextUtils.isEmpty(sourcePath)) {
			content.setText(lm.getString("file_not_exist"));
			return;
		}
		File source = new File(sourcePath);
		if (!source.exists()) {
			content.setText(lm.getString("file_not_exist"));
			return;
		}

		ArchiveTaskManager taskManager = ArchiveTaskManager.getInstance();
		taskManager.setHandler(new ResultHandler());
		// Passed to addTask as the charset to use for this archive.
		String defaultCharset = "GBK";
		taskId = taskManager.addTask(sourcePath, defaultCharset);
		int status = taskManager.getStatus(taskId);
		if (status != 0) {
			// 21: the archive is empty
			if (status == 21) {
				content.setText(lm.getString("extract_failed_empty_file"));
			} else {
				content.setText(lm.getString("file_is_corrupt"));
			}
			// A task that failed to register is removed so that it is not left in the manager.
			taskManager.removeTask(taskId);
			return;
		}

		int index = sourcePath.lastIndexOf(File.separator);
		String sourceFilename = sourcePath;
		// For "/sdcard/a.zip" the last separator is at index 7, which gives "a.zip". A path with
		// no separator is passed whole, and a path that ends in the separator gives an empty name.
		if (index != -1 && index < sourcePath.length()) {
			sourceFilename = sourcePath.substring(index + 1);
		}
		Intent newIntent = new Intent();
		newIntent.setClass(this, FileSelectActivity.class);
		newIntent.putExtra("sourceFileName", sourceFilename);
		newIntent.putExtra("taskId", taskId);
		startActivity(newIntent);
		finish();
	}

	private View.OnClickListener clickListener = new MainFinishClickListener(this);

	@Override
	public void onBackPressed() {
		ArchiveTaskManager.getInstance().removeTask(taskId);
		super.onBackPressed();
	}
}
