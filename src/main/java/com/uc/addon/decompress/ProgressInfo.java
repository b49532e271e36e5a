package com.uc.addon.decompress;

/**
 * This class saves information about decompression task, like kind, errorCode, total bytes, written bytes and so on.
 */
public final class ProgressInfo
{
    /**
     * kind is 0 for an error (errorCode set), 1 for progress (written and total set), and 2 for
     * finished.
     */
    public int  kind;
    public int  errorCode;
    public long total;
    public long written;

    /**
     * ProgressInfo constructor.
     */
    public ProgressInfo()
    {

    }
}
