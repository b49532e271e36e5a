package com.uc.addon.decompress;

import net.sf.sevenzipjbinding.ISequentialOutStream;

import java.io.IOException;

/**
 * This class receives the unpacked data of an item while extracting
 * an archive and writes it to the output file.
 */
final class ExtractOutStream implements ISequentialOutStream
{
    final ExtractState state;
    final RarExtractor owner;

    /**
     * The constructor.
     * @param owningTask Archive extractor object.
     * @param extractState Extraction operation recorder object.
     */
    ExtractOutStream(RarExtractor owningTask, ExtractState extractState)
    {
        owner = owningTask;
        state = extractState;
    }

    /**
     * Handles the item raw content written in the callback.
     * @param data The newly unpacked content of the item.
     * @return The count of bytes that should returned from the callback.
     */
    @Override
    public final int write(byte[] data)
    {
        // Returning 0 on cancel makes the native extractor stop; extractSlow then throws, and
        // extractAll sees aborted and skips the error.
        if (owner.cancelled)
        {
            // Cancels all extracting operations.
            state.aborted = true;
            try
            {
                state.outStream.close();
                state.outStream = null;
            }
            catch (IOException ex)
            {
                // Do nothing
            }

            return 0;
        }
        else
        {
            try
            {
                state.outStream.write(data);
            }
            catch (IOException e)
            {
                if (!RarExtractor.hasFreeSpace())
                {
                    owner.notifyError(20);
                }
                else
                {
                    owner.notifyError(18);
                }

                // Breaks all the extracting when an IO exception happens.
                state.aborted = true;
                // Setting cancelled both stops the item loop and silences later notifications, so
                // only this one error reaches listeners.
                owner.cancelled = true;
                try
                {
                    state.outStream.close();
                    state.outStream = null;
                }
                catch (IOException ex)
                {
                    // Do nothing
                }

                return 0;
            }

            state.writtenBytes += data.length;
            // total can be 0 when every item reported a size of 0, so listeners must handle a zero
            // denominator.
            owner.notifyProgress(state.writtenBytes, state.totalBytes);

            return data.length; // Return amount of consumed data
        }
    }
}
