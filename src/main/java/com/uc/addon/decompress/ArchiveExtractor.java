package com.uc.addon.decompress;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

/**
 * Abstract archive extractor class.
 * Defines the fundamental features of an archive extractor.
 */
public abstract class ArchiveExtractor
{
    protected int state;
    /**
     * volatile because close() sets it from another thread while the worker thread polls it.
     */
    protected volatile boolean cancelled; // Flag indicates a canceling operation.

    // To preserve the archive path.
    protected String archivePath;
    // To preserve the extract destination path.
    protected String destination;
    // To preserve the archive file passcodes.
    protected String password;
    // To keep the archive password.
    protected String initialPassword;

    // To record the number of items in the opened archive.
    protected int itemCount;
    // The result notifier, to notify the caller the extract results.
    protected ResultSink sink;

    /**
     * Defines the fundamental features of an archive extractor: RAR, ZIP ...
     */
    public ArchiveExtractor(String path, String passcode, ResultSink notifier)
    {
        cancelled = false;
        archivePath = path;
        initialPassword = passcode;
        sink = notifier;
    }

    /**
     * Opens the archive file.
     * @return 0, if the file opened; otherwise an error code.
     */
    public abstract int open();

    /**
     * Sets the file decryption pass code.
     * @param passcode The pass code for decrypting the archive file.
     */
    public abstract void setPassword(String passcode);

    /**
     * Sets the full path of extract destination.
     * @param dest The output destination path .
     */
    public final void setDestination(String dest)
    {
        destination = dest;

        // A trailing separator is added so item paths can be joined by plain concatenation; for
        // example, "/sd/out" becomes "/sd/out/".
        if (!TextUtils.isEmpty(destination) && !destination.endsWith(File.separator))
        {
            destination += File.separator;
        }
    }

    /**
     * Returns the state of opened archive.
     * @return 0, if no error happens; otherwise an error code.
     */
    public abstract int getStatus();

    /**
     * Returns the encryption state of the opened archive.
     * @return Archive encryption state.
     */
    public abstract boolean isEncrypted();

    /**
     * Returns the number of items in the opened archive.
     * @return The number of items in the opened archive.
     */
    public abstract int getItemCount();

    /**
     * Extracts archive items to the output destination.
     * @param index The start extract item index. All items stored before 
     *      this index will be ignored.
     */
    public abstract void extract(int index);

    /**
     * Closes the extracting operation.
     */
    public abstract void close();

    /**
     * Deletes the output destination folder when the item extracting aborted 
     * or cancelled.
     */
    protected final void clearDestination()
    {
        if (!TextUtils.isEmpty(destination))
        {
            File output = new File(destination);

            if (output.exists())
            {
                deleteRecursive(output);
            }
        }

        return;
    }

    /**
     * Notifies the result sink the input error parameter.
     * @param error The error code.
     */
    protected final void notifyError(int error)
    {
        // Notifications are suppressed once the extraction is cancelled.
        if (sink != null && !cancelled)
        {
            ProgressInfo info = new ProgressInfo();
            info.kind = 0;
            info.errorCode = error;
            sink.dispatch(info);
        }

        return;
    }

    /**
     * Notifies the extracting progress.
     * @param extractSize The written bytes of operation.
     * @param totalSize The total bytes of operation.
     */
    protected final void notifyProgress(long extractSize, long totalSize)
    {
        if (sink != null && !cancelled)
        {
            ProgressInfo info = new ProgressInfo();
            info.kind = 1;
            info.written = extractSize;
            info.total = totalSize;
            sink.dispatch(info);
        }

        return;
    }

    /**
     * Notifies ResultSink that all extracting items have been decompressed.
     *
     */
    protected final void notifyFinished()
    {
        if (sink != null && !cancelled)
        {
            ProgressInfo info = new ProgressInfo();
            info.kind = 2;
            sink.dispatch(info);
        }

        return;
    }

    /**
     * Deletes all files recursively in the destination folder.
     * @param temp File or folder that should be deleted.
     */
    private final void deleteRecursive(File temp)
    {
        if (temp != null)
        {
            if (temp.isDirectory())
            {
                // listFiles can return null on an I/O error, which would make this loop throw.
                File[] children = temp.listFiles();

                for (File file : children)
                {
                    deleteRecursive(file);
                }

                // Children are deleted first because File.delete fails on a non-empty directory.
                temp.delete();
            }
            else
            {
                temp.delete();
            }
        }

        return;
    }

    /**
     * Checks the SD card storage space.
     * @return True, if the SD card is mounted and has more than 1 MB free;
     *         False, if not.
     */
    protected static boolean hasFreeSpace()
    {
        boolean free = false;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            try
            {
                File sdPath = Environment.getExternalStorageDirectory();
                StatFs mStats = new StatFs(sdPath.getPath());
                long SDCARD_SIZE_MB = 1048576L;
                long blockSize = mStats.getBlockSize();
                // Both values are widened to long before multiplying, so the product does not
                // overflow; for example, 4096 bytes times 1000 blocks is 4096000 bytes, which is
                // more than 1 MB.
                long availableSize = blockSize * mStats.getAvailableBlocks();

                if (availableSize > SDCARD_SIZE_MB)
                {
                    free = true;
                }
            }
            catch (Exception e)
            {

            }
        }

        return free;
    }
}
