package com.uc.addon.decompress;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Task delegate, it's responsible for extract task handling.
 */
public final class ExtractTask implements ResultSink
{
    /**
     * The list holds WeakReferences, so a listener that is no longer reachable elsewhere stops
     * receiving results.
     */
    private List<WeakReference<ResultListener>> listeners;
    private Handler handler;

    private int taskId;
    int state;

    ArchiveExtractor archiveExtractor;

    private Thread extractThread;

    /**
     * Task object constructor.
     * 
     * @param result Message handler
     * @param id Task identity
     */
    public ExtractTask(ResultHandler result, int id)
    {
        handler = result;
        taskId = id;
        listeners = new ArrayList<>();
    }

    /**
     * Sets the extractor object for the task.
     * 
     * @param extract An ArchiveExtractor object.
     */
    public final void setExtractor(ArchiveExtractor extract)
    {
        archiveExtractor = extract;
    }

    /**
     * Adds a result listener object.
     * 
     * @param listener - result listener object.
     */
    public final void addListener(ResultListener listener)
    {
        // Duplicates are compared by identity against the live referents; cleared references are
        // never pruned.
        WeakReference<ResultListener> ref = new WeakReference<>(listener);

        if (indexOfListener(listener) == -1)
        {
            listeners.add(ref);
        }

        return;
    }

    /**
     * Removes a result listener object.
     * 
     * @param listener - result listener object.
     */
    public final void removeListener(ResultListener listener)
    {
        int pos = indexOfListener(listener);

        if (pos != -1)
        {
            listeners.remove(pos);
        }
    }

    /**
     * Finds the position of a result listener object in the list.
     * 
     * @param listener - result listener object.
     * @return listener position in the list.
     */
    private int indexOfListener(ResultListener listener)
    {
        int pos = -1;

        for (int index = 0; index < listeners.size(); index++)
        {
            ResultListener l = null;
            WeakReference<ResultListener> ref = listeners.get(index);

            if (ref != null)
            {
                l = ref.get();

                // Passing null never matches, because cleared references return null.
                if (l != null && l == listener)
                {
                    pos = index;
                    break;
                }
            }
        }

        return pos;
    }

    /**
     * Opens the archive file of specified task delegate.
     * 
     * @return 0 if the archive opened; otherwise an error code.
     */
    public final int open()
    {
        return archiveExtractor.open();
    }

    /**
     * Additional configurations of the archive handler task.
     * 
     * @param destination - extract destination path.
     * @param password - set new password if specific value is set.
     */
    public final void configure(String destination, String password)
    {
        archiveExtractor.setDestination(destination);

        if (password != null)
        {
            archiveExtractor.setPassword(password);
        }

        return;
    }

    public final int getStatus()
    {
        return archiveExtractor.getStatus();
    }

    /**
     * Returns the encryption state of the specified archive.
     * 
     * @return archive encryption state
     */
    public final boolean isEncrypted()
    {
        return archiveExtractor.isEncrypted();
    }

    /**
     * Starts the extract task.
     * 
     * @return 0, if the task started;
     *         17, if the archive has no items.
     */
    public final int start()
    {
        // Archives with zero items are never started and state stays unchanged.
        if (archiveExtractor.getItemCount() <= 0)
        {
            return 17;
        }
        else
        {
            extractThread = new Thread(new ExtractRunnable(this));
            // state is set before the thread starts, so a caller polling right after start sees
            // 201 rather than a stale value.
            state = 201;
            extractThread.start();
            return 0;
        }
    }

    /**
     * Cancels the extracting task.
     */
    public final void cancel()
    {
        archiveExtractor.close();
        state = 203;
    }

    /**
     * Dispatches result back to the message callers.
     * 
     * @param info - information about the task operation.
     */
    @Override
    public final void dispatch(Object info)
    {
        // Nothing is dispatched while no handler is set.
        if (listeners != null && handler != null)
        {
            Iterator<WeakReference<ResultListener>> itr = listeners.iterator();

            while (itr.hasNext())
            {
                ResultListener listener = null;
                WeakReference<ResultListener> ref = itr.next();

                if (ref != null)
                {
                    listener = ref.get();
                }

                // A cleared listener still produces a message; ResultHandler drops it because its
                // listener is null.
                CallbackMessage msg = new CallbackMessage(listener, info);
                // Messages go through the handler, so onResult runs on the handler's looper
                // thread, not on the worker thread.
                Message message = handler.obtainMessage(0, msg);
                message.sendToTarget();
            }
        }

        return;
    }

    /**
     * Returns the task identity.
     * 
     * @return task identity
     */
    public final int getTaskId()
    {
        return taskId;
    }

    /**
     * Returns the current task state.
     * 
     * @return task state
     */
    public final int getState()
    {
        return state;
    }
}
