/*
 * Opens a tapped folder: it loads the folder into the shared adapter and redraws the list. When a
 * listener is registered, it tells it the directory changed so the path label and the up row
 * follow.
 */
package com.uc.addon.selectfilepath;

import android.view.View;

final class FolderClickListener implements View.OnClickListener
{
    final FileBrowserAdapter adapter;
    final FileEntry          entry;
    
    FolderClickListener(FileBrowserAdapter aFileBrowserAdapter, FileEntry anEntry)
    {
        super();
        adapter = aFileBrowserAdapter;
        entry = anEntry;
    }

    @Override
    public final void onClick(View aView)
    {
    	adapter.loadDirectory(entry.getFile());
        adapter.notifyDataSetChanged();
        
        if (adapter.listener != null)
        {
        	adapter.listener.onDirectoryChanged();
        }
    }
}
