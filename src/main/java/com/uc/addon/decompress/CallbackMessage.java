package com.uc.addon.decompress;

/**
 * Message structure for backend information noticing. It includes the
 * listener to notify and the result object.
 * All backend tasks should deliver calling message to the message handler
 * (ResultHandler class).
 */
final class CallbackMessage
{
    /**
     * listener may be null when its weak reference was cleared before dispatch.
     */
    ResultListener listener;
    Object         result;

    /**
     * Declare the message object.
     * 
     * @param target The listener that should receive this message.
     * @param param The parameter of result.
     */
    public CallbackMessage(ResultListener target, Object param)
    {
        listener = target;
        result = param;
    }
}
