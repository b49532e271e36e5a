/*
 * Acts as the browser toward EventReceiverOpenFileEvent. Each call attaches the receiver with the
 * application context and a Browser in the given language, sends an EventViewFile wrapping an
 * ACTION_VIEW intent, and reads the activity started on the application. The tests cover path
 * extraction from file and content URIs, the new-task flag, language setup, and an event type that
 * starts nothing.
 */
package com.uc.addon.decompress.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.uc.addon.decompress.activity.MainActivity;
import com.uc.addon.multilang.LanguageManager;
import com.uc.addon.sdk.remote.Browser;
import com.uc.addon.sdk.remote.EventViewFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventReceiverOpenFileEventTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    /** Plays the browser: attaches the receiver and sends the event with a view intent. */
    private Intent open(int eventType, String uri, String language)
    {
        // A new receiver per call. attach must run before onEvent because it supplies the context
        // and the browser.
        EventReceiverOpenFileEvent receiver = new EventReceiverOpenFileEvent();
        receiver.attach(app, new Browser(language));
        EventViewFile event = new EventViewFile();
        event.intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        receiver.onEvent(eventType, event);
        // The start is made on the application, so it is read from the application's shadow; this
        // is null when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openFileEventStartsMainActivityWithThePathInTheBrowsersLanguage()
    {
        Intent started = open(1100, "file:///sdcard/a.zip", "zh-cn");
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/sdcard/a.zip", started.getStringExtra("sourceFileName"));
        // The flags must equal FLAG_ACTIVITY_NEW_TASK exactly, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        // LanguageManager now returns the zh-cn strings, so handling the event also set it up from
        // the browser's language.
        assertEquals("确定", LanguageManager.getInstance().getString("ok"));
    }

    @Test
    public void eachUriFormGivesThePathAndOtherEventsStartNothing()
    {
        assertEquals("/sdcard/b.rar", open(1100, "file://sdcard/b.rar", "en-us").getStringExtra("sourceFileName"));
        // Percent escapes are decoded: %20 becomes a space.
        assertEquals("/sdcard/a b.zip", open(1100, "file:///sdcard/a%20b.zip", "en-us").getStringExtra("sourceFileName"));
        // For a content URI the host is dropped and only the path is kept.
        assertEquals("/files/c.zip", open(1100, "content://host/files/c.zip", "en-us").getStringExtra("sourceFileName"));
        // Event type 1101 starts no activity.
        assertNull(open(1101, "file:///sdcard/a.zip", "en-us"));
    }
}
