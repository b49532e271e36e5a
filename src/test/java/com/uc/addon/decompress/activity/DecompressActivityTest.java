/*
 * Tests the progress screen, DecompressActivity, while a DecompressService runs a real task. open
 * makes a task whose worker thread stays blocked on its first write to a named pipe, registers the
 * service's binder for bindService, and starts the service in the foreground. The activity the
 * service then launches is built from that recorded intent. While the worker is held, the screen
 * stays at 0% and the tests can cancel, send it to the background or feed it progress by hand. The
 * After step drains the pipe so the worker thread can finish.
 */
package com.uc.addon.decompress.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uc.addon.decompress.ArchiveTaskManager;
import com.uc.addon.decompress.Archives;
import com.uc.addon.decompress.ProgressInfo;
import com.uc.addon.decompress.R;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class DecompressActivityTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private DecompressService service;
    private File dest;
    private int taskId;
    private boolean released;

    /** Starts a task that stays running until released, and opens the screen the service asks for. */
    private DecompressActivity open() throws Exception
    {
        dest = new File(tmp.getRoot(), "out");
        // blockedTask runs the mkfifo command, so these tests need a host that has it.
        taskId = Archives.blockedTask(tmp.getRoot(), dest);
        service = Robolectric.setupService(DecompressService.class);
        // Binding to DecompressService then hands out this service's own binder, so the activity
        // talks to the same instance the test holds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DecompressService.class), service.onBind(null));
        // With background false, the service starts the progress screen, whose intent is taken
        // from the queue on the next line.
        DecompressServiceTest.start(service, taskId, false);
        return Robolectric.buildActivity(DecompressActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Before
    public void setUp()
    {
        Archives.reset();
    }

    /** Lets the blocked worker thread go on, once; it would otherwise keep the test JVM alive. */
    @After
    public void release() throws Exception
    {
        // Tests may call release themselves, and the flag keeps the pipe to a single reader.
        if (dest != null && !released)
        {
            released = true;
            Archives.release(dest);
        }
    }

    private static String percent(DecompressActivity activity)
    {
        return ((TextView) activity.findViewById(R.id.progress)).getText().toString();
    }

    @Test
    public void cancelStopsTheTaskAndClearsTheTarget() throws Exception
    {
        DecompressActivity activity = open();
        // The worker is still stuck in its first write, so no progress has been shown yet.
        assertEquals("0%", percent(activity));
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Cancel leaves the task removed, so its id answers 102, as an unknown id does.
        assertEquals(102, ArchiveTaskManager.getInstance().getState(taskId));
        release();
        // The target is removed by the worker only after it leaves the blocked write, so release
        // comes first; the loop then waits up to 2000 × 10 ms, which is 20 seconds.
        for (int i = 0; i < 2000 && dest.exists(); i++)
        {
            Thread.sleep(10);
        }
        assertFalse(dest.exists());
    }

    @Test
    public void runInBackgroundHandsOverToTheNotification() throws Exception
    {
        DecompressActivity activity = open();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(R.id.backgroundrun).performClick();
        assertTrue(activity.isFinishing());
        // The notification shows 0% because the worker is still blocked.
        assertEquals("0%", DecompressServiceTest.notificationText(service));
    }

    @Test
    public void percentIsCappedAndTheEndClosesTheScreen() throws Exception
    {
        DecompressActivity activity = open();
        ProgressInfo progress = new ProgressInfo();
        progress.kind = 1;
        progress.written = 50;
        progress.total = 200;
        activity.onResult(progress);
        // 50 of 200 is 25%, and the progress bar gets the same value.
        assertEquals("25%", percent(activity));
        assertEquals(25, ((ProgressBar) activity.findViewById(R.id.progressbar)).getProgress());
        // 300 of 200 would be 150%, which is shown as 100%.
        progress.written = 300;
        activity.onResult(progress);
        assertEquals("100%", percent(activity));
        release();
        // After release the worker completes, and awaitEnd delivers the end result that closes the
        // screen.
        Archives.awaitEnd(taskId);
        assertTrue(activity.isFinishing());
    }
}
