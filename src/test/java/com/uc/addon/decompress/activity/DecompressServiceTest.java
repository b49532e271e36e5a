/*
 * Tests DecompressService by calling onStartCommand with a taskId extra and the
 * key_task_background flag. A foreground start opens DecompressActivity for the task. A background
 * start shows progress in notification 10110001 instead, whose tap brings the screen back. The
 * run's end is reported with a toast, and so is each error code. task builds a configured zip task
 * with its own target folder, and start and notificationText are shared with
 * DecompressActivityTest.
 */
package com.uc.addon.decompress.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.uc.addon.decompress.ArchiveTaskManager;
import com.uc.addon.decompress.Archives;
import com.uc.addon.decompress.ProgressInfo;
import com.uc.addon.decompress.R;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DecompressServiceTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final ArchiveTaskManager manager = ArchiveTaskManager.getInstance();

    @Before
    public void setUp()
    {
        Archives.reset();
    }

    /** A configured task for a small zip, as FileSelectActivity leaves it. */
    private int task(String name) throws Exception
    {
        int id = manager.addTask(Archives.zip(tmp.newFile(name), "a.txt", "hello").getPath(), "GBK");
        // Each task gets its own out-<name> folder, so two tasks in one test never write to the
        // same place.
        manager.configure(id, new File(tmp.getRoot(), "out-" + name).getPath(), null);
        return id;
    }

    static DecompressService start(DecompressService service, int taskId, boolean background)
    {
        // The extra names are the ones the service reads; 1 is passed as the start id.
        service.onStartCommand(new Intent().putExtra("taskId", taskId).putExtra("key_task_background", background), 0, 1);
        return service;
    }

    private static Notification notification(Context context)
    {
        // Returns null when no notification with this id is showing, which the tests use to check
        // that it was removed.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10110001);
    }

    static String notificationText(Context context)
    {
        Notification notification = notification(context);
        if (notification == null)
        {
            return null;
        }
        // contentView is a RemoteViews, so it is inflated here to read the progress_text view.
        View view = notification.contentView.apply(context, null);
        return ((TextView) view.findViewById(R.id.progress_text)).getText().toString();
    }

    @Test
    public void foregroundTaskOpensTheProgressScreenAndEndsWithAToast() throws Exception
    {
        int id = task("a.zip");
        DecompressService service = start(Robolectric.setupService(DecompressService.class), id, false);
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DecompressActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(id, screen.getIntExtra("taskId", -1));
        Archives.awaitEnd(id);
        // The text is the English string that reset loads.
        assertEquals("Extraction completed.", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(notificationText(service));
    }

    @Test
    public void backgroundTaskShowsTheNotificationAndItsTapBringsItBack() throws Exception
    {
        int id = task("a.zip");
        DecompressService service = start(Robolectric.setupService(DecompressService.class), id, true);
        // A background start opens no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Polls the state directly rather than using awaitEnd, because awaitEnd idles the main
        // looper and runs every queued message.
        while (manager.getState(id) != 203)
        {
            Thread.sleep(10);
        }
        // Runs only the next queued main-thread message, and the notification then shows 100%.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("100%", notificationText(service));
        Notification notification = notification(service);
        // The flags must be exactly ongoing plus no-clear; any other flag fails the check.
        assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR, notification.flags);
        // The tap's saved intent is fed back as start id 2; the service then reopens
        // DecompressActivity and removes the notification.
        service.onStartCommand(shadowOf(notification.contentIntent).getSavedIntent(), 0, 2);
        assertEquals(DecompressActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
        assertNull(notificationText(service));
    }

    @Test
    public void secondTaskIsRefusedWhileOneRuns() throws Exception
    {
        int first = task("a.zip");
        int second = task("b.zip");
        DecompressService service = start(Robolectric.setupService(DecompressService.class), first, false);
        // While the first task runs, the second start is refused and the second task stays at
        // state 0, as it was after addTask.
        start(service, second, false);
        assertEquals(0, manager.getState(second));
        // Waiting for the first task keeps its worker from running on into the next test.
        Archives.awaitEnd(first);
    }

    @Test
    public void eachErrorCodeShowsItsToast()
    {
        DecompressService service = Robolectric.setupService(DecompressService.class);
        // Codes and messages pair up by index, and 16 is the one that shows the unknown-error
        // text.
        int[] codes = { 12, 18, 19, 20, 16 };
        String[] messages = { "Extraction failed: the file does not exist.", "Extraction failed: read or write error.",
                "Extraction failed: data error or wrong password.", "Extraction failed: not enough storage space.",
                "Extraction failed: unknown error." };
        for (int i = 0; i < codes.length; i++)
        {
            ProgressInfo error = new ProgressInfo();
            error.errorCode = codes[i];
            // onResult is called directly with only errorCode set, so no task has to run to
            // produce each toast.
            service.onResult(error);
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
        }
    }
}
