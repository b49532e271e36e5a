/*
 * Tests the shared ArchiveTaskManager through the int codes its calls return. A task is added from
 * an archive path and a charset, configured with a target folder and a password, given a listener,
 * started, waited for and removed, with status and state read along the way. Adding a task gives
 * an id from 1001 up, or an error code when the file can't be opened. Archives.reset runs before
 * each test, so every test starts with no tasks, a fresh ResultHandler and 1001 as the next id.
 */
package com.uc.addon.decompress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTaskManagerTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The manager is a process-wide singleton, so tasks one test leaves behind would reach the
     * next; setUp's reset removes them.
     */
    private final ArchiveTaskManager manager = ArchiveTaskManager.getInstance();

    @Before
    public void setUp()
    {
        Archives.reset();
    }

    @Test
    public void taskGoesThroughEachCallWithItsCodes() throws Exception
    {
        // encryptedZip writes locked.zip holding a.txt under the password "pw"; as the first task
        // after reset it gets id 1001.
        int id = manager.addTask(Archives.encryptedZip(tmp.getRoot(), "pw").getPath(), "GBK");
        assertEquals(1001, id);
        assertEquals(0, manager.getStatus(id));
        assertTrue(manager.isEncrypted(id));
        File dest = new File(tmp.getRoot(), "out");
        // The password given here matches the archive's, which the text check below depends on.
        manager.configure(id, dest.getPath(), "pw");
        List<Object> results = new ArrayList<>();
        ResultListener listener = results::add;
        assertEquals(0, manager.addListener(id, listener));
        assertEquals(0, manager.startTask(id));
        // awaitEnd polls until the state is 203, then runs the main looper's queued messages; only
        // then have the results reached the listener.
        Archives.awaitEnd(id);
        assertEquals(203, manager.getState(id));
        // The last result of a completed run has kind 2.
        assertEquals(2, ((ProgressInfo) results.get(results.size() - 1)).kind);
        assertEquals("secret text", new String(java.nio.file.Files.readAllBytes(new File(dest, "a.txt").toPath())));
        assertEquals(0, manager.removeListener(id, listener));
        assertEquals(0, manager.removeTask(id));
        // Once removed, the id answers 102, as any id never added does.
        assertEquals(102, manager.getState(id));
    }

    @Test
    public void idsFollowTheLastTaskAndOnlyOpenedArchivesAreKept() throws Exception
    {
        File zip = Archives.zip(tmp.newFile("a.zip"), "a.txt", "a");
        assertEquals(1001, manager.addTask(zip.getPath(), "GBK"));
        // A plain file gives -1 and a missing file 12; neither uses up an id, so the next opened
        // zip gets 1002.
        assertEquals(-1, manager.addTask(tmp.newFile("a.txt").getPath(), "GBK"));
        assertEquals(12, manager.addTask(new File(tmp.getRoot(), "missing.rar").getPath(), "GBK"));
        assertEquals(1002, manager.addTask(zip.getPath(), "GBK"));
    }

    @Test
    public void listenersNeedAHandlerAndAKnownTask() throws Exception
    {
        int id = manager.addTask(Archives.zip(tmp.newFile("a.zip"), "a.txt", "a").getPath(), "GBK");
        // The id check comes first: an unknown id gives 102 while a handler is set, and a known id
        // gives 101 once it is removed.
        assertEquals(102, manager.addListener(id + 1, event -> { }));
        manager.setHandler(null);
        assertEquals(101, manager.addListener(id, event -> { }));
    }

    @Test
    public void emptyArchiveIsKeptButNotStartedAndUnknownIdsGive102() throws Exception
    {
        // With no entries, Archives.rar writes only the marker, the main header and the end block.
        int id = manager.addTask(Archives.rar(tmp.newFile("empty.rar")).getPath(), "GBK");
        assertEquals(21, manager.getStatus(id));
        // The empty archive is kept with status 21, but starting it is refused with 17.
        assertEquals(17, manager.startTask(id));
        assertEquals(102, manager.startTask(id + 1));
        assertEquals(102, manager.removeTask(id + 1));
        assertEquals(102, manager.getState(id + 1));
    }
}
