/*
 * Lets the user browse folders on external storage and pick one, returning its path to the caller
 * under KEY_DOWNLOAD_PATH. onCreate opens the start folder in a FileBrowserAdapter that lists only
 * folders. The adapter calls onDirectoryChanged back whenever a folder row is tapped, so the path
 * label and the up row stay in step. The up row and the OK, return and new-folder buttons all go
 * through onClick. New folders are named in FolderAddActivity and created here in
 * onActivityResult, after which the list is reloaded.
 */
package com.uc.addon.selectfilepath;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.addon.decompress.R;
import com.uc.addon.multilang.LanguageManager;

import java.io.File;

public class ActivitySelectPath extends Activity implements View.OnClickListener, DirectoryChangeListener
{
    private ListView        fileListView        = null;
    private FileBrowserAdapter adapter          = null;
    private TextView        pathView            = null;
    private String          rootDir             = null;
    private String          downloadPath        = null;
    private TextView        okButton            = null;
    private TextView        returnButton        = null;
    private TextView        addFolderButton     = null;
    private ViewGroup       upDirView           = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// 获取传递参数
		Bundle data = getIntent().getExtras();
        if (data != null)
        {
        	downloadPath = data.getString("KEY_DOWNLOAD_PATH");
        }
        // A saved state wins over the intent extra, so after recreation the browser reopens the
        // folder that was showing rather than the caller's start folder.
        if (savedInstanceState != null)
        {
        	downloadPath = savedInstanceState.getString("KEY_DOWNLOAD_PATH");
        }
        
		// Kept as a string so that onDirectoryChanged can hide the up row once browsing reaches
		// the top of external storage.
		rootDir = Environment.getExternalStorageDirectory().toString();
		
	    setContentView(R.layout.activity_selectpath);
	    
	    LanguageManager languageManager = LanguageManager.getInstance();
	    
	    fileListView = (ListView)findViewById(R.id.filemanager_filelist_id);
	     
	    okButton = (TextView)findViewById(R.id.filemanager_OK);
	    okButton.setText(languageManager.getString("select"));
	    okButton.setOnClickListener(this);
	    
	    returnButton = (TextView)findViewById(R.id.filemanager_return);
	    returnButton.setText(languageManager.getString("returns"));
	    returnButton.setOnClickListener(this);
        
	    // A single empty filter makes ExtensionFileFilter reject every non-directory and every
	    // hidden directory, so only visible folders are listed.
	    adapter = new FileBrowserAdapter(new String[] { "", });
       
	    adapter.setDirectoryChangeListener(this);
        adapter.loadDirectory(new File(downloadPath));
        fileListView.setAdapter(adapter);
        pathView = (TextView)findViewById(R.id.filemanager_path_id);
        pathView.setText(adapter.getCurrentDir().getAbsolutePath());
        
        upDirView = (ViewGroup)findViewById(R.id.filemanager_updir_id);
        upDirView.setOnClickListener(this);
        
        addFolderButton = (TextView)findViewById(R.id.filemanager_addfolder);
        
        addFolderButton.setText(languageManager.getString("fileselect_addFolder"));
        addFolderButton.setOnClickListener(this);
        
        TextView itemTitleView = (TextView)findViewById(R.id.filemanager_item_title);
        itemTitleView.setText(languageManager.getString("filemanager_up"));
        
        // Called directly because loadDirectory above does not notify the listener; this sets the
        // up row's visibility for the start folder.
        onDirectoryChanged();
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back, so the current folder survives
        // recreation.
        outState.putString("KEY_DOWNLOAD_PATH", adapter.getCurrentDir().getPath());
    }

    @Override
    public final void onDirectoryChanged()
    {
    	File currentDir = adapter.getCurrentDir();
        // Only an exact string match with the storage root hides the up row; every other folder
        // shows it.
        if (currentDir.toString().equals(rootDir))
        {
        	upDirView.setVisibility(View.GONE);
        }
        else
        {
        	upDirView.setVisibility(View.VISIBLE);
        }
        
        pathView.setText(currentDir.getAbsolutePath());
    }
    
	@Override
	public void onClick(View aView)
	{
		switch (aView.getId())
		{
		case R.id.filemanager_OK:
		{		
			// Returns the folder being viewed, not any tapped row, with result code 0.
			String path = adapter.getCurrentDir().toString();
	    	
	    	Intent data = new Intent();
	    	
	    	data.putExtra("KEY_DOWNLOAD_PATH", path);
	    	this.setResult(0, data);
	    	finish();
	    	break;
		}
		case R.id.filemanager_updir_id:
			
			// goUp reloads the parent but does not notify the listener, so onDirectoryChanged is
			// called here to refresh the label and the up row.
			adapter.goUp();
			onDirectoryChanged();
			
			break;
			
		case R.id.filemanager_return:
			finish();
			break;
		case R.id.filemanager_addfolder:
			
			Intent intent = new Intent();
			intent.setClass(this, FolderAddActivity.class);
			// Request code 1001 ties the reply to the check in onActivityResult.
			startActivityForResult(intent, 1001);
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if (1001 == requestCode)
		{
			if (resultCode == 0)
			{
				if (intent != null)
				{
					String folderName = intent.getStringExtra("folderName");
					if (folderName != null && !folderName.equals(""))
					{
						String currentPath = adapter.getCurrentDir().getAbsolutePath();
						if (currentPath != null)
						{
							// For example, viewing /sdcard/Download and entering the name books
							// gives /sdcard/Download/books.
							String newFolderPath = currentPath + "/" + folderName;
							File newFolder = new File(newFolderPath);
							// An existing name is left alone and nothing is reloaded. After mkdir
							// the same folder is reloaded so the new entry appears; no
							// directory-change callback is needed because the path is unchanged.
							if (!newFolder.exists())
							{
								newFolder.mkdir();
								adapter.reload();
							}
						}
					}
				}
				
			}
		}
	}
}
