/*
 * Plays the browser's part for a manual run, printing what each screen shows. A view-file event
 * for the -Darchive path goes to EventReceiverOpenFileEvent, attached in the -Dlang language.
 * Every activity started after it is built through its full lifecycle, and its title, message,
 * file name and target folder texts are printed. The loop follows a chain of screens only while
 * each one finishes itself, and stops at the first that stays open.
 */
package com.uc.addon.decompress;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.uc.addon.decompress.extensions.EventReceiverOpenFileEvent;
import com.uc.addon.sdk.remote.Browser;
import com.uc.addon.sdk.remote.EventViewFile;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the browser: opens -Darchive through the add-on in -Dlang (default en-us) and prints each
 * screen up to the first one that waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenFileExample
{
    @Test
    public void run()
    {
        Application app = RuntimeEnvironment.getApplication();
        // Creates UCDownloads on the emulated external storage before the receiver runs; mkdirs
        // does nothing if it already exists.
        new File(Environment.getExternalStorageDirectory(), "UCDownloads").mkdirs();
        EventReceiverOpenFileEvent receiver = new EventReceiverOpenFileEvent();
        receiver.attach(app, new Browser(System.getProperty("lang", "en-us")));
        EventViewFile event = new EventViewFile();
        event.intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + System.getProperty("archive", "")));
        receiver.onEvent(1100, event);
        // Each call takes the next recorded start intent off the queue and returns null once none
        // is left, which ends the loop.
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null)
        {
            Class<? extends Activity> screen;
            try
            {
                // The class comes from the intent's component; a name that can't be loaded fails
                // the run with the cause attached.
                screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            }
            catch (ClassNotFoundException e)
            {
                throw new IllegalStateException(e);
            }
            // setup drives create, start and resume, so the views hold their texts before they are
            // read.
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            System.out.println(screen.getSimpleName());
            print(activity, "title", R.id.title_head);
            print(activity, "message", R.id.content);
            print(activity, "file name", R.id.filename_editor);
            print(activity, "target folder", R.id.fileselect_editor);
            // A screen that is still open is waiting for the user, so printing stops there; a
            // finished one hands on the next intent it started.
            next = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        }
    }

    private static void print(Activity activity, String label, int id)
    {
        TextView view = activity.findViewById(id);
        // A screen without that view, or one whose text is empty, prints nothing for the label.
        if (view != null && view.getText().length() > 0)
        {
            System.out.println("  " + label + ": " + view.getText());
        }
    }
}
