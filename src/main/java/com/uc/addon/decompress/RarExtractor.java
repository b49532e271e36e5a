package com.uc.addon.decompress;

import android.text.TextUtils;

import net.sf.sevenzipjbinding.ExtractOperationResult;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.PropID;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipException;
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream;
import net.sf.sevenzipjbinding.simple.ISimpleInArchive;
import net.sf.sevenzipjbinding.simple.ISimpleInArchiveItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Rar archive extractor class.
 */
public final class RarExtractor extends ArchiveExtractor
{
    // Preserves the opened archive to do the exact operations
    // such as examine and extraction.
    private IInArchive archive = null;
    // A random access archive file object.
    private RandomAccessFile archiveFile = null;

    public RarExtractor(String path, String passcode, ResultSink notifier)
    {
        super(path, passcode, notifier);
    }

    /**
     * Opens the rar archive.
     * 
     * @return 0, if the archive opened successfully;
     *         12, if can't open the file;
     *         13, if the archive isn't propper formated.
     */
    @Override
    public final int open()
    {
        int ret = 0;

        try
        {
            archiveFile = new RandomAccessFile(archivePath, "r");
        }
        catch (FileNotFoundException e)
        {
            return 12;
        }

        try
        {
            // On failure the file handle is released, so a failed open never leaves the file open.
            archive = SevenZip.openInArchive(null, new RandomAccessFileInStream(archiveFile));
            itemCount = archive.getNumberOfItems();
        }
        catch (SevenZipException e)
        {
            releaseArchive();
            ret = 13;
        }

        return ret;
    }

    @Override
    public final void setPassword(String passcode)
    {
        // Empty passwords are ignored, so the previous password is kept.
        if (!TextUtils.isEmpty(passcode))
            this.password = new String(passcode);
    }

    @Override
    public final int getItemCount()
    {
        return itemCount;
    }

    /**
     * Extracts archive items to the output destination. The destination
     * is cleared if the extracting is cancelled or fails.
     * 
     * @param index The start extract item index. All items stored before this index will be ignored.
     */
    @Override
    public final void extract(int index)
    {
        state = 201;
        boolean complete = extractAll(index);
        // Partial output is deleted on cancel or on any failure, so a failed run never leaves a
        // half-extracted tree.
        if (cancelled || !complete)
        {
            clearDestination();
        }
    }

    /**
     * Closes the extracting operation.
     */
    @Override
    public final void close()
    {
        cancelled = true;
        state = 203;
    }

    /**
     * This method extracts all the files from one single archive file.
     * 
     * @param index The start extract item index. All items stored before this index will be ignored.
     * @return True, if the archive extracted; 
     *         False, if the extracting is cancelled or failed.
     */
    private boolean extractAll(int index)
    {
        // After one extraction the archive has been released, so a second call returns false right
        // away.
        if (archive == null)
            return false;

        ExtractState state = new ExtractState(this);
        String itemPath;
        boolean sizeUnknown = false;
        try
        {
            Object propArchiveSize = archive.getArchiveProperty(PropID.TOTAL_SIZE);
            if (propArchiveSize == null)
            {
                // The archive doesn't report its total size.
                sizeUnknown = true;
            }
            else
            {
                // Total uncompressed size reported by the archive.
                state.totalBytes = (Long) propArchiveSize;
            }

            ISimpleInArchive simpleInterface = archive.getSimpleInterface();

            int numberOfItems = simpleInterface.getNumberOfItems();

            // When the archive reports no total size, sizes are summed first so progress has a
            // denominator; folders and items without a path are skipped.
            if (sizeUnknown)
            {
                // We have to know the uncompressed size of all the items.
                for (int i = index; i < numberOfItems; i++)
                {
                    // Check if we have to cancel operation.
                    if (cancelled)
                        return false;

                    // Get the current item.
                    ISimpleInArchiveItem item = simpleInterface.getArchiveItem(i);

                    // Get the item path.
                    itemPath = item.getPath();

                    if (!item.isFolder() && !TextUtils.isEmpty(itemPath))
                    {
                        state.totalBytes += item.getSize();
                    }
                }
            }

            // Here we actually are going to extract all the items.
            for (int i = index; i < numberOfItems; i++)
            {
                // Check if we have to cancel operation.
                if (cancelled)
                    return false;

                // Get the current item.
                ISimpleInArchiveItem item = simpleInterface.getArchiveItem(i);

                // Get the item path.
                itemPath = item.getPath();

                if (TextUtils.isEmpty(itemPath))
                    continue;

                if (item.isFolder())
                {
                    // Create the folder if it is only a catalog.
                    File directory = new File(destination + itemPath);
                    // Items whose canonical path falls outside the destination are skipped, so
                    // entries like "../x" write nothing.
                    if (!isInsideDestination(directory))
                        continue;
                    if (directory.exists() && !directory.isDirectory())
                    {
                        // Create the folder if the folder doesn't exist,
                        // or a same name file existed.
                        directory.delete();
                    }
                    if (!directory.exists())
                    {
                        directory.mkdirs();
                    }
                    continue;
                }

                // Make sure the parent folder of the item file exists.
                File file = new File(destination + itemPath);
                if (!isInsideDestination(file))
                    continue;
                File folder = file.getAbsoluteFile().getParentFile();
                // This fails with 18 when the parent path is an existing file or cannot be
                // created.
                if (folder.exists() && !folder.isDirectory() || !folder.exists() && !folder.mkdirs())
                {
                    notifyError(18);
                    return false;
                }
                // Delete previous files that has the same name to avoid saving
                // unwanted data.
                if (file.exists())
                {
                    file.delete();
                }

                // Check if we have to cancel operation.
                if (cancelled)
                    return false;

                state.outStream = new FileOutputStream(file);
                ExtractOperationResult result;
                // password is null unless configure supplied one; initialPassword is never passed
                // here.
                result = item.extractSlow(new ExtractOutStream(this, state), password);

                state.outStream.flush();
                state.outStream.close();
                // Release reference to the outStream object for the next
                // iteration.
                state.outStream = null;

                if (result != ExtractOperationResult.OK)
                {
                    if (result == ExtractOperationResult.DATAERROR)
                    {
                        notifyError(19);
                        return false;
                    }
                    else
                    {
                        notifyError(16);
                        return false;
                    }
                }
            }
            notifyFinished();
            return true;
        }
        catch (SevenZipException e)
        {
            // An abort started by the write callback has already been reported or was a cancel, so
            // no second error is sent.
            if (!state.aborted)
            {
                notifyError(19);
            }
        }
        catch (FileNotFoundException e)
        {
            notifyError(12);
        }
        catch (IOException e)
        {
            if (!RarExtractor.hasFreeSpace())
            {
                notifyError(20);
            }
            else
            {
                notifyError(18);
            }
        }
        finally
        {
            // The archive is released on every path, including success, which is why extraction
            // can run only once per open.
            releaseArchive();
            if (state.outStream != null)
            {
                try
                {
                    state.outStream.close();
                    state.outStream = null;
                }
                catch (IOException e)
                {

                }
            }
        }

        return false;
    }

    private boolean isInsideDestination(File file) throws IOException
    {
        String base = new File(TextUtils.isEmpty(destination) ? "." : destination).getCanonicalPath();
        String target = file.getCanonicalPath();
        // The separator is appended so "/out" does not match a sibling such as "/out2"; the base
        // itself is also accepted.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    private void releaseArchive()
    {
        try
        {
            if (archive != null)
            {
                archive.close();
                archive = null;
            }
        }
        catch (SevenZipException e)
        {
            // Do nothing
        }
        try
        {
            if (archiveFile != null)
            {
                archiveFile.close();
                archiveFile = null;
            }
        }
        catch (IOException e)
        {
            // Do nothing
        }
    }

    @Override
    public final int getStatus()
    {
        int status = 0;

        // An item count of zero is checked first, so an archive that failed to open reports 21
        // rather than 13.
        if (getItemCount() <= 0)
            status = 21;
        else if (archive == null)
            status = 13;

        return status;
    }

    /**
     * Get opened archive's encryption state.
     * @return true, if the archive has been encrypted; false, if it isn't.
     */
    @Override
    public final boolean isEncrypted()
    {
        boolean encrypted = false;
        try
        {
            if (archive != null)
            {
                Object archiveEncrypted = archive.getArchiveProperty(PropID.ENCRYPTED);
                if (archiveEncrypted == null)
                {
                    archiveEncrypted = archive.getProperty(0, PropID.ENCRYPTED);
                }
                if (archiveEncrypted == null)
                {
                    encrypted = false;
                }
                else
                {
                    encrypted = ((Boolean) archiveEncrypted).booleanValue();
                }
            }
        }
        catch (SevenZipException e)
        {
            // Do nothing
        }

        return encrypted;
    }
}
