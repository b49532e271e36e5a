/*
 * Backs the folder list. loadDirectory lists a directory through ExtensionFileFilter when filters
 * are set, wraps each result in a FileEntry, sorts folders first and then by name, and tells the
 * list to redraw. getView binds one row per entry and gives folder rows a FolderClickListener,
 * which loads that folder into this same adapter and then calls the registered
 * DirectoryChangeListener. currentDir is the shared state the activity reads for its path label
 * and its result.
 */
package com.uc.addon.selectfilepath;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.addon.decompress.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

public final class FileBrowserAdapter extends BaseAdapter
{
    private FileEntry[] entries;
    private File        currentDir;

    /**
     * Read directly by ExtensionFileFilter; null means no filter object is passed to listFiles, so
     * files are listed as well as folders.
     */
    String[]            extensionFilters  = null;
    
    public static final String[] SIZE_UNITS         = new String[] { "byte", "KB", "MB", "GB" };
    
    /**
     * Called by FolderClickListener after a folder tap; neither loadDirectory nor goUp calls it.
     */
    DirectoryChangeListener listener    = null;

    public FileBrowserAdapter(String[] anExtensionFilters)
    {
        super();

        extensionFilters = anExtensionFilters;
    }
    
    public FileBrowserAdapter()
    {
        this(null);
    }
    
    public final void loadDirectory(File aDirectory)
    {
        // currentDir is set before the check, so a missing folder still becomes current while the
        // previous entries stay shown and no redraw is requested.
        currentDir = aDirectory;

        if (!currentDir.exists() || !currentDir.isDirectory())
        {
            return;
        }
        
        FileFilter ff = null;
        if (extensionFilters != null)
        {
            ff = new ExtensionFileFilter(this);
        }

        File[] array = currentDir.listFiles(ff);
        
        // A null from listFiles and an empty folder both leave zero entries.
        if (array != null && array.length > 0)
        {
            entries = new FileEntry[array.length];
            
            int i = 0;
            for (File file : array)
            {
                entries[i++] = new FileEntry(file);
            }
            Arrays.sort(entries);
        }
        else
        {
            entries = new FileEntry[0];
        }

        notifyDataSetChanged();
    }

    public final void reload()
    {
        if (currentDir == null)
        {
            return;
        }

        loadDirectory(currentDir);
    }
    
    @Override
	public final int getCount()
    {
        return (entries == null ? 0 : entries.length);
    }

	@Override
	public final Object getItem(int position)
	{
        return (entries == null ? null : entries[position]);
	}

	@Override
	public final long getItemId(int position)
	{
		return 0L;
	}
	
    @Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
    	FileEntry entry = (FileEntry)getItem(position);
    	String name = entry.file.getName();
    	
    	View layout;     
        // A recycled row is reused only when it is a RelativeLayout; anything else is replaced by
        // a freshly inflated file_item_list.
        if (convertView == null || !(convertView instanceof RelativeLayout))    	
        {
    		layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_item_list, parent, false);
        }      
        else      
        {      
            layout = convertView;  
        }    
        
        final TextView itemText = (TextView)layout.findViewById(R.id.item_title);

        ImageView iconView = (ImageView) layout.findViewById(R.id.item_icon);

        itemText.setText(name);
        if (entry.file.isDirectory())
        {
        	iconView.setBackgroundResource(R.drawable.fileicon_dir);
        }
        else
        {
        	iconView.setBackgroundResource(R.drawable.ic_launcher);
        }
        
        File file = entry.getFile();
        if (file.isDirectory())
        {
        	layout.setOnClickListener(new FolderClickListener(this, entry));
        }
        else
        {
        	// A reused folder row loses its listener, so tapping a file opens nothing.
        	layout.setOnClickListener(null);
        }

		return layout;
	}
    
    public final File getCurrentDir()
    {
        return currentDir;
    }
    
    public final void setDirectoryChangeListener(DirectoryChangeListener dcl)
    {
    	listener = dcl;
    }
    
    public final void goUp()
    {
        // No listener call happens here, so the caller must refresh any path display itself, as
        // ActivitySelectPath.onClick does.
        loadDirectory(currentDir.getParentFile());
        
        notifyDataSetChanged();
    }
}
