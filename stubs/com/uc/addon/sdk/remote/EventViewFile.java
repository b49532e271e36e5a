// Stand-in for the browser's add-on SDK: the event that the browser sends when the user opens a
// file, carrying the view intent.
package com.uc.addon.sdk.remote;

import android.content.Intent;

public class EventViewFile extends EventBase
{
    public Intent intent;
}
