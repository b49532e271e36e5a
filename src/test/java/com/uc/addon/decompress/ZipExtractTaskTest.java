/*
 * Tests ZipExtractTask used directly, in the order addTask uses it: construct with a path, a
 * charset and a sink, open, set a destination, then extract(0). Results collect in order in the
 * results list. A failed run ends with a result of kind 0 carrying an errorCode, which lastError
 * reads. The cases cover a full extraction, password handling, an entry that escapes the target,
 * cancelling mid-run and the codes open returns.
 */
package com.uc.addon.decompress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipExtractTaskTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final List<ProgressInfo> results = new ArrayList<>();
    private final ResultSink collect = info -> results.add((ProgressInfo) info);
    private File dest;

    @Before
    public void setUp()
    {
        Archives.reset();
        dest = new File(tmp.getRoot(), "out");
    }

    /** Opens the zip directly, as addTask does, with every result kept in order. */
    private ZipExtractTask open(File zip, ResultSink sink)
    {
        ZipExtractTask task = new ZipExtractTask(zip.getPath(), "GBK", sink);
        // A code other than 0 means the zip couldn't be read, and the test fails here before any
        // extraction.
        assertEquals(0, task.open());
        task.setDestination(dest.getPath());
        return task;
    }

    private int lastError()
    {
        ProgressInfo last = results.get(results.size() - 1);
        // Checking the kind first makes a successful final result fail the test, rather than have
        // its errorCode read as an error.
        assertEquals(0, last.kind);
        return last.errorCode;
    }

    @Test
    public void zipTaskExtractsFilesAndFoldersWithProgressToTheTotal() throws Exception
    {
        File zip = Archives.zip(tmp.newFile("a.zip"), Archives.TREE);
        Archives.assertTree(Archives.extract(zip, dest), dest);
        // The folder entry's stream is closed too, so no handle on the archive stays open.
        for (File fd : new File("/proc/self/fd").listFiles())
        {
            // On Linux each entry in /proc/self/fd is a link to a file this process holds open;
            // canonical paths resolve the links to compare them with the archive.
            assertFalse(fd.getCanonicalPath().equals(zip.getCanonicalPath()));
        }
    }

    @Test
    public void passwordDecidesBetweenExtractingAndAnErrorWithNoTarget() throws Exception
    {
        File zip = Archives.encryptedZip(tmp.getRoot(), "right");
        ZipExtractTask task = open(zip, collect);
        assertTrue(task.isEncrypted());
        // A wrong password ends with 19 and leaves no target folder; the same task then runs again
        // with the right one.
        task.setPassword("wrong");
        task.extract(0);
        assertEquals(19, lastError());
        assertFalse(dest.exists());
        task.setPassword("right");
        task.extract(0);
        assertEquals("secret text", new String(Files.readAllBytes(new File(dest, "a.txt").toPath())));
    }

    @Test
    public void entryOutsideTheTargetStopsTheRunWithNothingWritten() throws Exception
    {
        // ok.txt comes before "../x", yet nothing is written: unlike RarExtractor, which skips
        // such an entry, the whole run stops with 18.
        open(Archives.zip(tmp.newFile("evil.zip"), "ok.txt", "ok", "../x", "evil"), collect).extract(0);
        assertEquals(18, lastError());
        assertFalse(new File(tmp.getRoot(), "x").exists());
        assertFalse(dest.exists());
    }

    @Test
    public void cancelDuringTheRunClearsTheTarget() throws Exception
    {
        File zip = Archives.zip(tmp.newFile("a.zip"), "a.txt", "a", "b.txt", "b");
        ZipExtractTask[] task = new ZipExtractTask[1];
        // The first result delivered closes the task, and the extraction already under way stops
        // and removes the target.
        task[0] = open(zip, info -> task[0].close());
        task[0].extract(0);
        assertFalse(dest.exists());
    }

    @Test
    public void missingFileGives12AndAFileThatIsNoZipGives16() throws Exception
    {
        // A null sink is enough here, since only open runs; a missing file gives 12 and a file
        // that is not a zip gives 16.
        assertEquals(12, new ZipExtractTask(new File(tmp.getRoot(), "none.zip").getPath(), "GBK", null).open());
        File text = tmp.newFile("text.zip");
        Files.write(text.toPath(), "not a zip".getBytes());
        assertEquals(16, new ZipExtractTask(text.getPath(), "GBK", null).open());
    }
}
