/*
 * Drives FileSelectActivity under Robolectric along the path MainActivity would take. Each test
 * registers an archive with ArchiveTaskManager and opens the screen with that archive's name and
 * task id. It then answers the dialogs the screen starts, runs DecompressService by hand and
 * checks the extracted files under external storage. The last test calls the screen's static path
 * helpers directly against a temporary folder.
 */
package com.uc.addon.decompress.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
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
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class FileSelectActivityTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Default target folder that the screen is expected to show. setUp creates it, so the
     * existing-folder checks have a real parent to look in.
     */
    private File downloads;
    /**
     * Set by open and read by runService, so runService always checks the task that was opened
     * last.
     */
    private int taskId;

    @Before
    public void setUp()
    {
        Archives.reset();
        downloads = new File(Environment.getExternalStorageDirectory(), "UCDownloads");
        // The result is ignored; the folder may already exist from an earlier test.
        downloads.mkdirs();
    }

    /** Opens the screen as MainActivity does, for a task on the given archive. */
    private FileSelectActivity open(File archive)
    {
        // Registers the archive path with the charset name "GBK"; the returned id is the one the
        // screen and the service must agree on.
        taskId = ArchiveTaskManager.getInstance().addTask(archive.getPath(), "GBK");
        Intent intent = new Intent();
        intent.putExtra("sourceFileName", archive.getName());
        intent.putExtra("taskId", taskId);
        // setup() runs the activity through create, start and resume, so its views are filled
        // before the assertions read them.
        return Robolectric.buildActivity(FileSelectActivity.class, intent).setup().get();
    }

    /** Starts the service that the screen asked for and waits for its task to end. */
    private void runService(Activity activity) throws InterruptedException
    {
        // Under Robolectric the activity only records the service start. getNextStartedService
        // pops that record, so each started service can be taken once.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(taskId, service.getIntExtra("taskId", -1));
        ServiceController<DecompressService> controller = Robolectric.buildService(DecompressService.class, service);
        // The service is created and started with flags 0 and start id 1. awaitEnd then blocks
        // until the task ends, so the file checks that follow see the finished extraction.
        controller.create().startCommand(0, 1);
        Archives.awaitEnd(taskId);
        controller.destroy();
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void okExtractsIntoAFolderNamedAfterTheArchive() throws Exception
    {
        // A zip holding a single entry, a.txt, with the text "a".
        FileSelectActivity activity = open(Archives.zip(tmp.newFile("photos.zip"), "a.txt", "a"));
        assertEquals("photos.zip", text(activity, R.id.filename_editor));
        assertEquals(downloads.getAbsolutePath(), text(activity, R.id.fileselect_editor));
        // With no clashing folder and no password, OK finishes the screen at once and only
        // requests the service.
        activity.findViewById(R.id.ok).performClick();
        assertTrue(activity.isFinishing());
        runService(activity);
        // The target folder is the archive name without its extension: photos.zip extracts into
        // downloads/photos.
        assertTrue(new File(downloads, "photos/a.txt").exists());
    }

    @Test
    public void existingFolderIsOfferedUnderTheNextFreeName() throws Exception
    {
        new File(downloads, "photos").mkdirs();
        // Both photos and photos(1) are taken, so the name offered skips them and becomes
        // photos(2).
        new File(downloads, "photos(1)").mkdirs();
        FileSelectActivity activity = open(Archives.zip(tmp.newFile("photos.zip"), "a.txt", "a"));
        activity.findViewById(R.id.ok).performClick();
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("The target folder already exists. Extract into \"photos(2)\" instead?", dialog.getStringExtra("key_message"));
        // The screen's root view is hidden while the dialog is up. Cancelling shows it again, and
        // a later OK from the same dialog intent still starts the extraction.
        assertEquals(View.GONE, activity.findViewById(R.id.root_view).getVisibility());
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.root_view).getVisibility());
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, null);
        runService(activity);
        assertTrue(new File(downloads, "photos(2)/a.txt").exists());
    }

    @Test
    public void encryptedArchiveAsksForThePasswordFirst() throws Exception
    {
        FileSelectActivity activity = open(Archives.encryptedZip(tmp.getRoot(), "pw"));
        activity.findViewById(R.id.ok).performClick();
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), prompt.getComponent().getClassName());
        // Unlike the plain case, the screen stays open while the password prompt runs.
        assertFalse(activity.isFinishing());
        // The password comes back under "key_password", the extra PasswordActivity sets.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent().putExtra("key_password", "pw"));
        runService(activity);
        assertEquals("secret text", new String(Files.readAllBytes(new File(downloads, "locked/a.txt").toPath())));
    }

    @Test
    public void cancelledPasswordAndBackDropTheTaskAndCancelStartsNothing() throws Exception
    {
        File zip = Archives.encryptedZip(tmp.getRoot(), "pw");
        FileSelectActivity activity = open(zip);
        activity.findViewById(R.id.ok).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // After the cancelled prompt, the task reads state 102. Each open() registers a fresh
        // task, so later checks look at the newer id.
        assertEquals(102, ArchiveTaskManager.getInstance().getState(taskId));
        assertTrue(activity.isFinishing());
        activity = open(zip);
        activity.onBackPressed();
        assertEquals(102, ArchiveTaskManager.getInstance().getState(taskId));
        activity = open(zip);
        // Cancel finishes the screen without requesting any service.
        activity.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedService());
    }

    @Test
    public void destPathDropsTheLastExtensionAndNeedsAnExistingFolder() throws Exception
    {
        String dir = tmp.getRoot().getPath();
        // Only the text after the last dot is dropped: "a.tar.gz" gives "a.tar", and a name
        // without a dot is kept whole.
        assertEquals(dir + "/a.tar", FileSelectActivity.buildDestPath(dir, "a.tar.gz"));
        assertEquals(dir + "/noext", FileSelectActivity.buildDestPath(dir, "noext"));
        // When the parent folder is missing, both helpers return "" and destinationExists is
        // false.
        assertEquals("", FileSelectActivity.buildDestPath(dir + "/none", "a.zip"));
        assertEquals("", FileSelectActivity.findAvailablePath(dir + "/none", "a.zip"));
        assertFalse(FileSelectActivity.destinationExists(dir + "/none", "a.zip"));
        tmp.newFolder("x");
        // With x already present, the first free name uses suffix 1: x(1).
        assertEquals(dir + "/x(1)", FileSelectActivity.findAvailablePath(dir, "x.zip"));
    }
}
