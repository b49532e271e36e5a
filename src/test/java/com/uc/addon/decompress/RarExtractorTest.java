/*
 * Tests RarExtractor on RAR 4 archives written by Archives.rar, both through the task manager and
 * on its own. Used directly, the extractor is built with a path, a null second argument and a
 * sink; open returns a code, and setDestination must come before extract(0). Each result goes into
 * the results list in order, and the tests read the last one or the files left on disk.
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
public class RarExtractorTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final List<ProgressInfo> results = new ArrayList<>();
    /**
     * Casts each result to ProgressInfo and appends it, so results.get(size - 1) is the run's
     * final result.
     */
    private final ResultSink collect = info -> results.add((ProgressInfo) info);
    private File dest;

    @Before
    public void setUp()
    {
        Archives.reset();
        dest = new File(tmp.getRoot(), "out");
    }

    @Test
    public void rarTaskExtractsFilesAndFoldersWithProgress() throws Exception
    {
        // Goes through addTask, configure and startTask, then checks the three TREE entries and
        // the progress totals.
        Archives.assertTree(Archives.extract(Archives.rar(tmp.newFile("a.rar"), Archives.TREE), dest), dest);
    }

    @Test
    public void topLevelFileWithAnEmptyDestinationGoesToTheWorkingFolder() throws Exception
    {
        // A relative File resolves against the JVM's working directory, where an empty destination
        // sends the entry; the delete both proves the file is there and removes it.
        File top = new File("rar-top.txt");
        RarExtractor extractor = new RarExtractor(Archives.rar(tmp.newFile("top.rar"), top.getName(), "top").getPath(), null, collect);
        extractor.open();
        extractor.setDestination("");
        extractor.extract(0);
        assertTrue(top.delete());
        assertEquals(2, results.get(results.size() - 1).kind);
    }

    @Test
    public void damagedArchiveIsRefusedAtOpen() throws Exception
    {
        File rar = tmp.newFile("bad.rar");
        // Text that begins with the letters Rar! but holds no valid blocks is refused with 13 at
        // open.
        Files.write(rar.toPath(), "Rar! but damaged".getBytes());
        assertEquals(13, new RarExtractor(rar.getPath(), null, null).open());
    }

    @Test
    public void entryOutsideTheTargetIsSkipped() throws Exception
    {
        // The "../x" entry would land in the temp root; it is skipped, while ok.txt is still
        // written and the run ends with kind 2.
        RarExtractor extractor = new RarExtractor(Archives.rar(tmp.newFile("evil.rar"), "../x", "evil", "ok.txt", "ok").getPath(), null, collect);
        assertEquals(0, extractor.open());
        extractor.setDestination(dest.getPath());
        extractor.extract(0);
        assertFalse(new File(tmp.getRoot(), "x").exists());
        assertTrue(new File(dest, "ok.txt").exists());
        assertEquals(2, results.get(results.size() - 1).kind);
    }

    @Test
    public void cancelDuringTheRunClearsTheTarget() throws Exception
    {
        File rar = Archives.rar(tmp.newFile("a.rar"), "a.txt", "a", "b.txt", "b");
        RarExtractor[] extractor = new RarExtractor[1];
        // The one-slot array lets the lambda reach the extractor before it is assigned; the first
        // result closes the extractor mid-run.
        extractor[0] = new RarExtractor(rar.getPath(), null, info -> extractor[0].close());
        extractor[0].open();
        extractor[0].setDestination(dest.getPath());
        extractor[0].extract(0);
        // Cancelling removes the target folder but leaves the archive itself in place.
        assertTrue(new File(tmp.getRoot(), "a.rar").exists());
        assertFalse(dest.exists());
    }
}
