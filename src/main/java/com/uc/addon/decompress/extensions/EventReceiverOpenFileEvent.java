/*
 * Receives add-on events and handles only type 1100, whose event is cast to EventViewFile. It
 * turns the viewed file's URI into a local path and launches MainActivity with it in a new task.
 */
package com.uc.addon.decompress.extensions;

import android.content.Intent;
import android.net.Uri;

import com.uc.addon.decompress.activity.MainActivity;
import com.uc.addon.multilang.LanguageManager;
import com.uc.addon.sdk.remote.AbstractEventReceiver;
import com.uc.addon.sdk.remote.EventBase;
import com.uc.addon.sdk.remote.EventViewFile;

import java.io.File;

public class EventReceiverOpenFileEvent extends AbstractEventReceiver {

	@Override
	public void onEvent(int eventType, EventBase event) {
		if (eventType == 1100) {
			EventViewFile viewFileEvent = (EventViewFile) event;
			if (viewFileEvent != null) {
				Intent intent = viewFileEvent.intent;
				Uri data = intent.getData();
				if (data != null) {
					String decompressFileName;
					// The URI is decoded first, so escapes such as %20 become real path
					// characters.
					String filePath = Uri.decode(data.toString());
					if (filePath.startsWith("file:///")) {
						decompressFileName = filePath.replaceFirst("file:///", File.separator);
					} else if (filePath.startsWith("file://")) {
						decompressFileName = filePath.replaceFirst("file://", File.separator);
					} else {
						// Other URIs fall back to their path, which can be null, hence the check
						// below.
						decompressFileName = data.getPath();
					}
					if (decompressFileName != null) {
						LanguageManager lm = LanguageManager.getInstance();
						// The shared LanguageManager is initialised before MainActivity, which
						// reads its strings, is launched.
						lm.init(this.getApplicationContext(), getBrowser());
						Intent decompressIntent = new Intent();
						decompressIntent.setClass(getApplicationContext(), MainActivity.class); // 跳转到解压主界面
						decompressIntent.putExtra("sourceFileName", decompressFileName);
						// A new task is required when starting an activity from the application context.
						decompressIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplicationContext().startActivity(decompressIntent);
					}
				}
			}
		}
	}

}
