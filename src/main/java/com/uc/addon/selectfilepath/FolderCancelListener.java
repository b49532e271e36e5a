/*
 * Closes the folder-name screen without setting a result, so no folder is created.
 */
package com.uc.addon.selectfilepath;

import android.view.View;

final class FolderCancelListener implements View.OnClickListener
{
    final FolderAddActivity activity;
    
    FolderCancelListener(FolderAddActivity a)
    {
        super();
        activity = a;
    }
    
    @Override
    public final void onClick(View v)
    {
    	activity.finish();
    }
}
