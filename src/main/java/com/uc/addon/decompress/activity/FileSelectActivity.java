/*
 * Lets the user confirm an archive's name and choose a destination folder before extraction,
 * defaulting to UCDownloads on external storage. If a folder named after the archive already
 * exists, a dialog offers a numbered alternative, and encrypted archives go through
 * PasswordActivity first. Results arrive in onActivityResult under request codes 1001 (folder
 * picker), 1002 (rename dialog) and 1003 (password). startExtract then configures the task and
 * hands it to DecompressService. Pressing Back or declining the password removes the task from
 * ArchiveTaskManager.
 */
package com.uc.addon.decompress.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.uc.addon.decompress.ArchiveTaskManager;
import com.uc.addon.decompress.R;
import com.uc.addon.multilang.LanguageManager;

import java.io.File;

public class FileSelectActivity extends Activity {
    private View.OnClickListener cancelClickListener = new FileSelectCloseClickListener(this);
    String destDir = null;
    EditText dirEditor = null;
    private View.OnClickListener dirClickListener = new SelectPathClickListener(this);
    private EditText filenameEditor = null;
    private View.OnClickListener okClickListener = new ExtractClickListener(this);
    private String password = null;
    String sourceFileName = null;
    private int taskId = -1;

    /**
     * Returns false when the chosen folder itself is missing, because buildDestPath then returns
     * an empty path.
     */
    static boolean destinationExists(String destDir, String sourceFileName) {
        String path = buildDestPath(destDir, sourceFileName);
        return TextUtils.isEmpty(path) ? false : new File(path).exists();
    }

    // Asks whether to extract into a renamed folder because the target folder already exists
    final void showRenameDialog() {
        // The form is hidden so that only the dialog shows, and it is shown again if the dialog is
        // cancelled.
        hideContent();
        String destPath = findAvailablePath(this.destDir, this.sourceFileName);
        // Takes the text after the last separator, so "/sdcard/UCDownloads/photos(1)" gives
        // "photos(1)". With no separator, nameStart is 0 and the whole path is used.
        int nameStart = destPath.lastIndexOf(File.separator) + 1;
        String folderName = nameStart > 0 && nameStart <= destPath.length() ? destPath.substring(nameStart) : destPath;
        LanguageManager lm = LanguageManager.getInstance();
        String message = String.format(lm.getString("dest_dir_exist_should_rename"), folderName);
        Intent intent = new Intent(this, DialogActivity.class);
        intent.putExtra("key_title", lm.getString("fileselect_ziptips"));
        intent.putExtra("key_message", message);
        intent.putExtra("key_btn_positive", lm.getString("ok"));
        intent.putExtra("key_btn_negative", lm.getString("cancel"));
        startActivityForResult(intent, 1002);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fileselect);
        LanguageManager lm = LanguageManager.getInstance();
        Intent data = getIntent();
        this.sourceFileName = data.getStringExtra("sourceFileName");
        this.taskId = data.getIntExtra("taskId", -1);
        this.password = data.getStringExtra("password");
        this.destDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "UCDownloads";
        this.filenameEditor = (EditText) findViewById(R.id.filename_editor);
        if (this.sourceFileName != null) {
            this.filenameEditor.setText(this.sourceFileName);
            // A null key listener keeps the name visible but read-only.
            this.filenameEditor.setKeyListener(null);
        }
        ((TextView) findViewById(R.id.filename)).setText(lm.getString("fileselect_filename"));
        ((TextView) findViewById(R.id.fileselect)).setText(lm.getString("fileselect_savefor"));
        this.dirEditor = (EditText) findViewById(R.id.fileselect_editor);
        this.dirEditor.setText(this.destDir);
        // Read-only, so the folder can change only through the picker that the click listener
        // opens.
        this.dirEditor.setKeyListener(null);
        this.dirEditor.setOnClickListener(this.dirClickListener);
        ((TextView) findViewById(R.id.title_head)).setText(lm.getString("fileselect_zipfor"));
        Button button = (Button) findViewById(R.id.ok);
        button.setText(lm.getString("ok"));
        button.setOnClickListener(this.okClickListener);
        button = (Button) findViewById(R.id.cancel);
        button.setText(lm.getString("cancel"));
        button.setOnClickListener(this.cancelClickListener);
    }

    /**
     * Strips the last extension and joins the rest to the folder. For example,
     * "/sdcard/UCDownloads" with "photos.zip" gives "/sdcard/UCDownloads/photos", and "a.tar.gz"
     * keeps "a.tar". Returns "" when the folder is missing or is not a directory.
     */
    static String buildDestPath(String destPathStr, String sourceFileName) {
        File destPath = new File(destPathStr);
        String path = "";
        if (destPath.exists() && destPath.isDirectory()) {
            int dotIndex = sourceFileName.lastIndexOf(".");
            String fname = sourceFileName;
            if (dotIndex != -1 && dotIndex < fname.length()) {
                fname = fname.substring(0, dotIndex);
            }
            path = new File(destPath, fname).getAbsolutePath();
        }
        return path;
    }

    /**
     * Appends "(1)", "(2)" and so on until the name is free. For example, with "photos" and
     * "photos(1)" present it returns "photos(2)".
     */
    static String findAvailablePath(String destDir, String sourceFileName) {
        String path = buildDestPath(destDir, sourceFileName);
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        File dest = new File(path);
        if (!dest.exists()) {
            return dest.getAbsolutePath();
        }
        int cnt = 0;
        do {
            cnt++;
            dest = new File(path + "(" + cnt + ")");
        } while (dest.exists());
        return dest.getAbsolutePath();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001 && data != null) {
            // The folder changes only for result code 0 with a non-empty KEY_DOWNLOAD_PATH.
            if (resultCode == 0) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String path = bundle.getString("KEY_DOWNLOAD_PATH");
                    if (!TextUtils.isEmpty(path)) {
                        this.dirEditor.setText(path);
                        this.destDir = path;
                    }
                }
            }
        } else if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                // The free path is computed again after the dialog closes. When a password is
                // needed, extraction waits for request 1003 instead.
                String destPath = findAvailablePath(this.destDir, this.sourceFileName);
                if (!promptPasswordIfNeeded()) {
                    startExtract(destPath);
                    finish();
                }
            } else {
                findViewById(R.id.root_view).setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 1003) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.hasExtra("key_password")) {
                    this.password = data.getStringExtra("key_password");
                }
                // The path is recomputed here as well, so a folder created while the password
                // screen was open is skipped.
                startExtract(findAvailablePath(this.destDir, this.sourceFileName));
            } else {
                // Declining the password discards the task. Either way, this screen then closes.
                ArchiveTaskManager.getInstance().removeTask(this.taskId);
            }
            finish();
        }
    }

    final boolean promptPasswordIfNeeded() {
        // Returns false for an unencrypted archive so that the caller starts extraction at once.
        if (!ArchiveTaskManager.getInstance().isEncrypted(this.taskId)) {
            return false;
        }
        Intent intent = new Intent();
        intent.putExtra("sourceFileName", this.sourceFileName);
        intent.putExtra("taskId", this.taskId);
        intent.setClass(this, PasswordActivity.class);
        startActivityForResult(intent, 1003);
        hideContent();
        return true;
    }

    final void startExtract(String destPath) {
        // configure must run before startService, because the service starts the task as soon as
        // it receives the id.
        ArchiveTaskManager.getInstance().configure(this.taskId, destPath, this.password);
        Intent service = new Intent(this, DecompressService.class);
        service.putExtra("taskId", this.taskId);
        startService(service);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back discards the whole task, not just this screen.
        ArchiveTaskManager.getInstance().removeTask(this.taskId);
        super.onBackPressed();
    }

    final void hideContent() {
        findViewById(R.id.root_view).setVisibility(View.GONE);
    }
}
