package com.uc.addon.decompress;

/**
 * Runs the archive extractor of a task on a worker thread.
 */
final class ExtractRunnable implements Runnable
{
    final ExtractTask task;
    final int         index;

    /**
     * Initializes the start extract index and task objects.
     * 
     * @param target Extract task object.
     */
    ExtractRunnable(ExtractTask target)
    {
        task = target;
        index = 0;
    }

    /**
     * Runs the extracting and updates the task state when it ends.
     */
    @Override
    public final void run()
    {
        // Extraction always starts from item 0; the state becomes 203 both on completion and on
        // failure.
        task.archiveExtractor.extract(index);
        task.state = 203;
    }
}
