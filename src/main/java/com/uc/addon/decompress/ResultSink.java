package com.uc.addon.decompress;

/**
 * This class defines feature to distribute event to main thread.
 */
public interface ResultSink
{
    /**
     * Dispatches the information that about the archive extract operation.
     * 
     * @param message A message for the unzipping tasks.
     */
    void dispatch(Object message);
}
