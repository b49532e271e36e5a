/*
 * Wraps one listed file and orders entries for the adapter's sort. Folders get sortRank
 * Byte.MIN_VALUE while files keep 0, so a folder compared with a file gives -128 and folders come
 * first. Equal ranks fall back to a case-insensitive name comparison, which puts apps before
 * Books.
 */
package com.uc.addon.selectfilepath;

import java.io.File;

public final class FileEntry implements Comparable<FileEntry>
{
    boolean     selected    = false;
    public byte fileType    = -1;
    private byte        sortRank;
    public File file;
    
    @Override
    public int compareTo(FileEntry entry)
    {
        int result = sortRank - entry.sortRank;
        if (result == 0)
        {
            result = file.getName().compareToIgnoreCase(entry.file.getName());
        }
        
        return result;
    }
    
    public FileEntry(File aFile)
    {
        super();
        file = aFile;
        if (file.isDirectory())
        {
            sortRank = Byte.MIN_VALUE;
        }
        else
        {
            fileType = 0;
        }
    }

    public final File getFile()
    {
        return file;
    }
}
