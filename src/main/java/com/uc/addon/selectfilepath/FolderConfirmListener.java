/*
 * Handles OK on the folder-name screen. An empty name shows a toast and keeps the screen open; any
 * other name goes back as the folderName extra with result code 0.
 */
package com.uc.addon.selectfilepath;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

final class FolderConfirmListener implements View.OnClickListener
{
    final FolderAddActivity activity;
    
    FolderConfirmListener(FolderAddActivity a)
    {
        super();
        activity = a;
    }

    @Override
    public final void onClick(View aView)
    {
    	String folderName = activity.nameInput.getText().toString();
    	
    	if (folderName == null || folderName.equals(""))
    	{
    		Toast.makeText(activity.getApplicationContext(), "目录名不能为空，请输入！", Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	// 返回目录参数
    	Intent intent = new Intent();
    	intent.putExtra("folderName", folderName);
    	
    	// Result code 0 and a non-null intent are what ActivitySelectPath.onActivityResult checks
    	// before creating the folder.
    	activity.setResult(0, intent);
    	
    	activity.finish();
    }
}
