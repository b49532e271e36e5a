package com.uc.addon.decompress;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class manages the archive decompression tasks.
 * We can create async delegates to do the decompression job
 * and manage them by this class.
 */
public final class ArchiveTaskManager
{
    private static ArchiveTaskManager instance = new ArchiveTaskManager();

    private List<ExtractTask> tasks;
    private ResultHandler resultHandler;

    /**
     * Use the constructor to restrict the instantiation of the class.
     * Singleton design pattern.
     */
    private ArchiveTaskManager()
    {
        tasks = new ArrayList<>();
    }

    /**
     * Returns singleton ArchiveTaskManager instance.
     * 
     * @return ArchiveTaskManager object;
     */
    public static ArchiveTaskManager getInstance()
    {
        return instance;
    }

    /**
     * Creates an archive task and a corresponding task delegate,
     *  configure it and returns.
     * 
     * @param path The archive path to open
     * @param password The archive password
     * @return The task id if succeeded;
     *         -1, if the path has no supported archive suffix;
     *         otherwise the error code returned when opening the archive.
     */
    public final int addTask(String path, String password)
    {
        // Ids start at 1001 and go one above the last task in the list, so removing the last task
        // lets its id be handed out again.
        int taskId;

        // Generate a task identity.
        if (tasks.size() == 0)
        {
            taskId = 1001;
        }
        else
        {
            ExtractTask task = tasks.get(tasks.size() - 1);
            taskId = task.getTaskId() + 1;
        }

        // The task captures the handler at this moment, so setHandler must be called before
        // addTask for results to be delivered.
        ExtractTask task = new ExtractTask(resultHandler, taskId);
        int status = -1;
        int type = -1;
        ArchiveExtractor extractor = null;

        // Detect Archive type first.
        if (!TextUtils.isEmpty(path))
        {
            // With no dot, lastIndexOf returns -1 and the whole path becomes the suffix; for
            // example, "a.ZIP" yields "ZIP", which matches zip.
            String suffix = path.substring(path.lastIndexOf(".") + 1);

            if ("zip".equalsIgnoreCase(suffix))
            {
                type = 1;
            }
            else if ("rar".equalsIgnoreCase(suffix))
            {
                type = 0;
            }
        }

        // Use the appropriate delegate to open the archive.
        if (type == 0)
        {
            extractor = new RarExtractor(path, password, task);
        }
        else if (type == 1)
        {
            extractor = new ZipExtractTask(path, password, task);
        }

        // Unsupported suffixes return -1 without opening anything and without adding the task.
        if (type != -1)
        {
            task.setExtractor(extractor);
            status = task.open();

            // Only tasks that open successfully are kept; a failed open returns the extractor's
            // error code and the task is dropped.
            if (status == 0)
            {
                if (!tasks.contains(task))
                {
                    tasks.add(task);
                }

                status = task.getTaskId();
            }
        }

        return status;
    }

    /**
     * Returns the status of specified task delegate objects.
     * 
     * @param taskId Task identity.
     * @return The archive status of the task;
     *         -1, if the task can't be found.
     */
    public final int getStatus(int taskId)
    {
        int status = -1;
        ExtractTask task = findTask(taskId);

        if (task != null)
        {
            status = task.getStatus();
        }

        return status;
    }

    /**
     * Finds the wanted task delegate object from the list.
     * 
     * @param taskId The identity of delegate.
     * @return The delegate object if found;
     *         Null, If can't find.
     */
    private ExtractTask findTask(int taskId)
    {
        ExtractTask target = null;
        ExtractTask element;
        // The update runs after every element, so the whole list is scanned and the last match
        // wins.
        for (Iterator<ExtractTask> i = tasks.iterator(); i.hasNext(); target = (taskId == element.getTaskId() ? element : target))
        {
            element = i.next();
        }

        return target;
    }

    /**
     * Whether the archive of the task is encrypted.
     * 
     * @param taskId The task identity.
     * @return True, if the archive is encrypted;
     *         False, if the archive isn't encrypted or the task can't be found.
     */
    public final boolean isEncrypted(int taskId)
    {
        boolean encrypted = false;
        ExtractTask task = findTask(taskId);

        if (task != null)
        {
            encrypted = task.isEncrypted();
        }

        return encrypted;
    }

    /**
     * Configures the destination path and new password for the task.
     * 
     * @param taskId The task identity.
     * @param dest Output folder for the extracted file(s).
     * @param pwd A new password.
     */
    public final void configure(int taskId, String dest, String pwd)
    {
        ExtractTask task = findTask(taskId);

        if (task != null)
        {
            task.configure(dest, pwd);
        }

        return;
    }

    /**
     * Sets result handler object.
     * 
     * @param result Result handler object.
     */
    public final void setHandler(ResultHandler result)
    {
        resultHandler = result;
    }

    /**
     * Register a listener to the task delegate.
     * 
     * @param taskId The task identity.
     * @param listener The listener object.
     * @return 0, if the listener registered;
     *         101, if the result handler hasn't been set;
     *         102, if the task can't find for the specified task identity.
     */
    public final int addListener(int taskId, ResultListener listener)
    {
        int status = 0;

        // Listeners are refused while no handler is set, because dispatch sends nothing without
        // one.
        if (resultHandler == null)
        {
            status = 101;
        }
        else
        {
            ExtractTask task = findTask(taskId);

            if (task == null)
            {
                status = 102;
            }
            else
            {
                task.addListener(listener);
            }
        }

        return status;
    }

    /**
     * Removes a register listener.
     * 
     * @param taskId The task identity.
     * @param listener The listener object.
     * @return 0, if the listener removed;
     *         102, if can't find the task for the specified identity.
     */
    public final int removeListener(int taskId, ResultListener listener)
    {
        int status = 0;
        ExtractTask task = findTask(taskId);

        if (task == null)
        {
            status = 102;
        }
        else
        {
            task.removeListener(listener);
        }

        return status;
    }

    /**
     * Start task delegate to do decompression job.
     * 
     * @param taskId The task identity.
     * @return 102, if the task can't find;
     *         otherwise the result of starting the task.
     */
    public final int startTask(int taskId)
    {
        int ret = 0;
        ExtractTask task = findTask(taskId);

        if (task == null)
        {
            ret = 102;
        }
        else
        {
            ret = task.start();
        }

        return ret;
    }

    /**
     * Cancels the task delegate.
     * 
     * @param taskId The task identity.
     * @return 0, if the task cancelled successfully;
     *         102, if the task can't be found.
     */
    public final int removeTask(int taskId)
    {
        int ret = 0;
        ExtractTask task = findTask(taskId);

        if (task == null)
        {
            ret = 102;
        }
        else
        {
            // The task is cancelled before it is removed; a running worker thread keeps going
            // until it sees the cancelled flag.
            task.cancel();

            if (tasks.contains(task))
            {
                tasks.remove(task);
            }
        }

        return ret;
    }

    /**
     * 取得指定标识的解压缩任务的状态。
     * 
     * @param taskId 任务标识。
     * @return 任务状态。
     *         如果找不到指定的任务，则返回102；否则返回其状态。
     */
    public final int getState(int taskId)
    {
        // 102 here means "not found", the same code the other lookups use.
        int state = 102;
        ExtractTask task = findTask(taskId);

        if (task != null)
        {
            state = task.getState();
        }

        return state;
    }
}
