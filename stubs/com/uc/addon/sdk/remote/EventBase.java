// Stand-in for the browser's add-on SDK: the base of the events that the browser sends.
package com.uc.addon.sdk.remote;

public class EventBase
{
}
