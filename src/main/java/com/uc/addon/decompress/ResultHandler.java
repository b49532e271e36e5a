package com.uc.addon.decompress;

import android.os.Handler;
import android.os.Message;

/**
 * Message handler that delivers task results to the listeners.
 */
public final class ResultHandler extends Handler
{
    /**
     * Handles messages and distributes them to the listeners.
     * 
     * @param msg A message from other message callers.
     */
    @Override
    public final void handleMessage(Message msg)
    {
        CallbackMessage callback = null;

        if (msg != null)
        {
            if (msg.obj instanceof CallbackMessage)
            {
                callback = (CallbackMessage) msg.obj;

                // Messages with a null listener (one that was collected) or a null result are
                // ignored.
                if (callback.listener != null && callback.result != null)
                {
                    callback.listener.onResult(callback.result);
                }
            }
        }

        return;
    }
}
