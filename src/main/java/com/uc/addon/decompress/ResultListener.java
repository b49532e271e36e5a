package com.uc.addon.decompress;

/**
 * Defines features to listen to messages of tasks.
 */
public interface ResultListener
{
    /**
     * Receives the event method.
     * 
     * @param event An event.
     */
    void onResult(Object event);
}
