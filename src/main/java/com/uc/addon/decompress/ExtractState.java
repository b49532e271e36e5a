package com.uc.addon.decompress;

import java.io.FileOutputStream;

/**
 * Saves the extraction current state and records the output stream.
 */
final class ExtractState 
{
    /**
     * The state is per extraction run and is shared between extractAll and the write callback.
     */
    final RarExtractor owner;

    long totalBytes;
    long writtenBytes;

    /**
     * aborted marks a stop that the write callback started, so extractAll does not report a second
     * error.
     */
    boolean aborted;
    FileOutputStream outStream;  // An output stream for writing data to a file.

    /**
     * The constructor of extraction state object.
     * @param owningTask Archive extractor object.
     */
    ExtractState(RarExtractor owningTask)
    {
        owner = owningTask;

        totalBytes = 0;
        writtenBytes = 0;
        aborted = false;
        outStream = null;
    }
}
