package com.uc.addon.decompress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.uc.addon.decompress.activity.DecompressService;
import com.uc.addon.multilang.LanguageManager;
import com.uc.addon.sdk.remote.Browser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Test data and the host's chores: archives made on the spot, a clean task manager, a running
 * worker thread waited for.
 */
public final class Archives
{
    private Archives()
    {
    }

    /**
     * Clears what earlier tests left in the add-on's singletons, loads the English strings and
     * gives external storage free space.
     */
    public static void reset()
    {
        // Removes every id a test here can have taken, since ids start at 1001. Unknown ids just
        // give 102.
        ArchiveTaskManager manager = ArchiveTaskManager.getInstance();
        for (int id = 1001; id < 1100; id++)
        {
            manager.removeTask(id);
        }
        // Restores the handler that listenersNeedAHandlerAndAKnownTask sets to null.
        manager.setHandler(new ResultHandler());
        // A flag left over from an earlier service test would make DecompressService refuse the
        // next task.
        DecompressService.running = false;
        LanguageManager.getInstance().init(RuntimeEnvironment.getApplication(), new Browser("en-us"));
        // Registers stats for the external storage root so the add-on sees free space there.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
    }

    /**
     * Writes a zip: a name ending in "/" is a folder, any other name takes the next argument as its
     * text.
     */
    public static File zip(File file, String... entries) throws IOException
    {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file)))
        {
            // Names and texts alternate. A file name with no text after it runs past the array and
            // throws.
            for (int i = 0; i < entries.length; i++)
            {
                out.putNextEntry(new ZipEntry(entries[i]));
                if (!entries[i].endsWith("/"))
                {
                    // ++i consumes the text, so the loop goes on at the next name.
                    out.write(entries[++i].getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
        return file;
    }

    /** An AES-encrypted zip holding a.txt, made with zip4j. */
    public static File encryptedZip(File dir, String password) throws Exception
    {
        // The plain a.txt stays in dir next to locked.zip, and it is stored in the zip under the
        // same name.
        File text = new File(dir, "a.txt");
        Files.write(text.toPath(), "secret text".getBytes());
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
        parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
        parameters.setPassword(password);
        File zip = new File(dir, "locked.zip");
        // Fixed names, so a second call in the same dir reuses locked.zip and a.txt.
        new ZipFile(zip).addFile(text, parameters);
        return zip;
    }

    /**
     * Writes a RAR 4 archive whose entries are stored; names as for {@link #zip}.
     */
    public static File rar(File file, String... entries) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { 0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00 });
        // Its six field bytes are all zero, so the header size written is 7 + 6 = 13.
        block(out, 0x73, 0, new byte[6]);
        for (int i = 0; i < entries.length; i++)
        {
            boolean folder = entries[i].endsWith("/");
            // The trailing slash is cut from folder names; the flags and mode below mark them as
            // folders instead.
            byte[] name = (folder ? entries[i].substring(0, entries[i].length() - 1) : entries[i]).getBytes(StandardCharsets.UTF_8);
            // Folders carry no data. For files, ++i consumes the text, as in zip.
            byte[] data = folder ? new byte[0] : entries[++i].getBytes(StandardCharsets.UTF_8);
            CRC32 crc = new CRC32();
            crc.update(data);
            ByteArrayOutputStream fields = new ByteArrayOutputStream();
            // Both size fields hold data.length because stored entries are not compressed.
            le(fields, data.length, 4);
            le(fields, data.length, 4);
            fields.write(3); // host OS: Unix
            le(fields, crc.getValue(), 4);
            le(fields, 0x50210000L, 4); // 2020-01-01 in DOS time
            fields.write(20);
            fields.write(0x30);
            le(fields, name.length, 2);
            // Octal literals because of the leading zero, given as Unix modes to match the host OS
            // byte above.
            le(fields, folder ? 040755 : 0100644, 4);
            fields.write(name);
            block(out, 0x74, folder ? 0x80E0 : 0x8000, fields.toByteArray());
            // The stored bytes follow their header directly.
            out.write(data);
        }
        // Closing block with no fields, so its header size is 7.
        block(out, 0x7B, 0x4000, new byte[0]);
        try (FileOutputStream fileOut = new FileOutputStream(file))
        {
            fileOut.write(out.toByteArray());
        }
        return file;
    }

    /**
     * Writes one block: a two-byte CRC, then type, flags, size and the fields. The size counts
     * those 2 + 1 + 2 + 2 = 7 bytes plus the fields.
     */
    private static void block(ByteArrayOutputStream out, int type, int flags, byte[] fields) throws IOException
    {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        header.write(type);
        le(header, flags, 2);
        le(header, 7 + fields.length, 2);
        header.write(fields);
        CRC32 crc = new CRC32();
        // The CRC covers the header from the type on, not the CRC bytes themselves. Only its low
        // two bytes are kept.
        crc.update(header.toByteArray());
        le(out, crc.getValue(), 2);
        out.write(header.toByteArray());
    }

    /**
     * Little-endian, low byte first: 0x1234 in two bytes gives 0x34, 0x12. write(int) keeps the
     * low 8 bits, so higher bytes beyond the count are dropped.
     */
    private static void le(ByteArrayOutputStream out, long value, int bytes)
    {
        for (int i = 0; i < bytes; i++)
        {
            out.write((int) (value >> (8 * i)));
        }
    }

    /** A folder, a file two folders down with no folder entries, and a file at the top. */
    public static final String[] TREE = { "empty/", "a/b/c.txt", "hello", "top.txt", "world!" };

    /** Runs the archive as a task, as the add-on does, and returns every result in order. */
    public static List<ProgressInfo> extract(File archive, File dest) throws InterruptedException
    {
        ArchiveTaskManager manager = ArchiveTaskManager.getInstance();
        int taskId = manager.addTask(archive.getPath(), "GBK");
        // The archive is unencrypted, so no password is passed.
        manager.configure(taskId, dest.getPath(), null);
        List<ProgressInfo> results = new ArrayList<>();
        ResultListener listener = event -> results.add((ProgressInfo) event);
        assertEquals(0, manager.addListener(taskId, listener));
        manager.startTask(taskId);
        awaitEnd(taskId);
        manager.removeListener(taskId, listener);
        return results;
    }

    /** Checks that {@link #TREE} was extracted whole, with progress up to its total. */
    public static void assertTree(List<ProgressInfo> results, File dest) throws IOException
    {
        assertTrue(new File(dest, "empty").isDirectory());
        assertEquals("hello", new String(Files.readAllBytes(new File(dest, "a/b/c.txt").toPath())));
        assertEquals("world!", new String(Files.readAllBytes(new File(dest, "top.txt").toPath())));
        // The last result is the end (kind 2), so the final progress report comes just before it.
        ProgressInfo progress = results.get(results.size() - 2);
        assertEquals(11, progress.total);
        assertEquals(11, progress.written);
        assertEquals(2, results.get(results.size() - 1).kind);
    }

    /**
     * Waits until the task's worker thread is done, then delivers its results on the main looper.
     */
    public static void awaitEnd(int taskId) throws InterruptedException
    {
        // After 20 seconds it gives up without failing. The callers' asserts then report the task
        // that did not end.
        long deadline = System.currentTimeMillis() + 20000;
        while (ArchiveTaskManager.getInstance().getState(taskId) != 203 && System.currentTimeMillis() < deadline)
        {
            Thread.sleep(10);
        }
        // Results are posted to the main looper, which Robolectric runs only when asked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Adds a task for a zip whose only file, a.txt, lands on a named pipe in dest: the worker
     * thread then stays in its first write until {@link #release} reads the pipe.
     */
    public static int blockedTask(File dir, File dest) throws Exception
    {
        StringBuilder text = new StringBuilder();
        // Big enough that the writer cannot finish while nobody reads the pipe.
        while (text.length() < 100000)
        {
            text.append("blocked ");
        }
        File zip = zip(new File(dir, "blocked.zip"), "a.txt", text.toString());
        // mkfifo does not create parent folders.
        dest.mkdirs();
        // Needs a system with mkfifo. waitFor makes sure the pipe exists before the task can write
        // to a.txt.
        new ProcessBuilder("mkfifo", new File(dest, "a.txt").getPath()).start().waitFor();
        int taskId = ArchiveTaskManager.getInstance().addTask(zip.getPath(), "GBK");
        ArchiveTaskManager.getInstance().configure(taskId, dest.getPath(), null);
        return taskId;
    }

    /**
     * Drains the pipe of {@link #blockedTask} on a daemon thread, so the worker thread goes on; a
     * cancelled worker may leave its end of the pipe open.
     */
    public static void release(File dest)
    {
        Thread reader = new Thread(() -> {
            try (InputStream in = new FileInputStream(new File(dest, "a.txt")))
            {
                // Reads until the writer closes its end. A cancelled worker may never close it, so
                // this thread can stay here.
                while (in.read(new byte[8192]) != -1)
                {
                }
            }
            catch (IOException e)
            {
            }
        });
        // Daemon, so a reader stuck on an open pipe does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
    }
}
