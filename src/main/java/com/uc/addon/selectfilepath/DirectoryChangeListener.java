/*
 * Callback fired after a folder-row tap loads another directory.
 */
package com.uc.addon.selectfilepath;

public interface DirectoryChangeListener
{
	void onDirectoryChanged();
}
