/*
 * Checks MainActivity, the entry screen that receives an archive path in "sourceFileName". A
 * readable archive becomes a task and hands over to FileSelectActivity with its bare file name and
 * task id. Each unusable path instead shows its message with an OK button that closes the screen.
 * When the static DecompressService.running flag is set, the screen shows a toast and closes.
 */
package com.uc.addon.decompress.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.uc.addon.decompress.ArchiveTaskManager;
import com.uc.addon.decompress.Archives;
import com.uc.addon.decompress.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp()
    {
        Archives.reset();
    }

    private MainActivity open(String path)
    {
        Intent intent = new Intent();
        // A null path leaves the extra out entirely, so the missing-extra case is tested apart
        // from a path to no file.
        if (path != null)
        {
            intent.putExtra("sourceFileName", path);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Opens the screen, reads its message, then checks that OK closes it, so each failure case
     * fits on one line.
     */
    private String message(String path)
    {
        MainActivity activity = open(path);
        String text = ((TextView) activity.findViewById(R.id.content)).getText().toString();
        activity.findViewById(R.id.ok).performClick();
        assertTrue(activity.isFinishing());
        return text;
    }

    @Test
    public void goodArchiveBecomesATaskAndOpensFileSelect() throws Exception
    {
        File zip = Archives.zip(tmp.newFile("photos.zip"), "a.txt", "a");
        MainActivity activity = open(zip.getPath());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileSelectActivity.class.getName(), next.getComponent().getClassName());
        // Only the file name is passed on, not the full path.
        assertEquals("photos.zip", next.getStringExtra("sourceFileName"));
        // A newly added task reports status 0.
        assertEquals(0, ArchiveTaskManager.getInstance().getStatus(next.getIntExtra("taskId", -1)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachUnusableFileShowsItsMessageAndOkCloses() throws Exception
    {
        assertEquals("The file does not exist.", message(null));
        // A path to a missing file gives the same message as no extra at all.
        assertEquals("The file does not exist.", message(new File(tmp.getRoot(), "none.zip").getPath()));
        File corrupt = tmp.newFile("bad.zip");
        Files.write(corrupt.toPath(), "not a zip".getBytes());
        assertEquals("The file is damaged or is not a supported archive.", message(corrupt.getPath()));
        // An empty .txt file counts as damaged, just like text bytes in a file named .zip.
        assertEquals("The file is damaged or is not a supported archive.", message(tmp.newFile("a.txt").getPath()));
        File empty = Archives.rar(tmp.newFile("empty.rar"));
        assertEquals("The archive is empty.", message(empty.getPath()));
        // Task 1001 ends in state 102 after these failures. This is the same value
        // FileSelectActivityTest checks after a cancelled password or a back press.
        assertEquals(102, ArchiveTaskManager.getInstance().getState(1001));
    }

    @Test
    public void busyServiceShowsAToastAndCloses() throws Exception
    {
        // Set before open, so the screen sees it while it is being created.
        DecompressService.running = true;
        MainActivity activity = open(Archives.zip(tmp.newFile("a.zip"), "a.txt", "a").getPath());
        assertEquals("An archive is being extracted. Please wait until it ends.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // A task was still registered, and it ends in the same state 102 as the unusable files.
        assertEquals(102, ArchiveTaskManager.getInstance().getState(1001));
    }
}
