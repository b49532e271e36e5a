// Stand-in for the browser's add-on SDK, which only the browser that loads the add-on has: just
// what the add-on calls, and the one call by which the host hands it the context and the browser.
package com.uc.addon.sdk.remote;

import android.content.Context;

/**
 * Receives the browser's events; the host attaches it before the first event.
 */
public abstract class AbstractEventReceiver
{
    private Context applicationContext;
    private Browser browser;

    /**
     * The host's call: hands the receiver the application context and the browser.
     */
    public final void attach(Context context, Browser hostBrowser)
    {
        applicationContext = context;
        browser = hostBrowser;
    }

    public abstract void onEvent(int eventType, EventBase event);

    public final Context getApplicationContext()
    {
        return applicationContext;
    }

    public final Browser getBrowser()
    {
        return browser;
    }
}
