package com.uc.addon.selectfilepath;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts visible directories and files whose lower-cased name ends with one of the adapter's
 * filters.
 */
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
        
        String[] filters;
        // The single-empty-filter case means "no files at all", since every name ends with "".
        if (adapter.extensionFilters.length == 1 && "".equals(adapter.extensionFilters[0]))
        {
        	return false;
        }
        
        String arg;
        for (int i = 0, n = (filters = adapter.extensionFilters).length; i < n; ++i)
        {
            arg = filters[i];
            
            if (aFile.getName().toLowerCase().endsWith(arg))
            {
                return true;
            }
        }
        
        return false;
    }
}
