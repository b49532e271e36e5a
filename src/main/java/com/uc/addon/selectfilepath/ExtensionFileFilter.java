/*
 * Decides which entries FileBrowserAdapter lists, reading the adapter's extensionFilters on every
 * call. Visible directories always pass and a lone empty filter rejects everything else; otherwise
 * a file passes when its lowercased name ends with one of the filters.
 */
package com.uc.addon.selectfilepath;

import java.io.File;
import java.io.FileFilter;

final class ExtensionFileFilter implements FileFilter
{
    final FileBrowserAdapter adapter;

    ExtensionFileFilter(FileBrowserAdapter aFileBrowserAdapter)
    {
        super();
        adapter = aFileBrowserAdapter;
    }

    @Override
    public final boolean accept(File aFile)
    {
        if (aFile.isDirectory() && !aFile.isHidden())
        {
            return true;
        }
        
        if (adapter.extensionFilters.length == 1 && "".equals(adapter.extensionFilters[0]))
        {
        	return false;
        }
        
        for (String arg : adapter.extensionFilters)
        {
            if (aFile.getName().toLowerCase().endsWith(arg))
            {
                return true;
            }
        }
        
        return false;
    }
}
