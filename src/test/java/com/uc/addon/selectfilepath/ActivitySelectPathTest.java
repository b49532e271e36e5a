/*
 * Tests the folder picker. ActivitySelectPath lists folders from its start path, moves up or into
 * a tapped folder, and returns the chosen one. FolderAddActivity creates new folders, and
 * FileBrowserAdapter orders the entries. setUp builds a small tree under external storage; the
 * first test starts from FileSelectActivity so the start path and the result travel through real
 * intents.
 */
package com.uc.addon.selectfilepath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.addon.decompress.Archives;
import com.uc.addon.decompress.R;
import com.uc.addon.decompress.activity.FileSelectActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivitySelectPathTest
{
    private final File root = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() throws Exception
    {
        Archives.reset();
        // Mixed-case names check the case-insensitive order. The hidden folder and f.txt check
        // what the picker list leaves out.
        new File(root, "b").mkdirs();
        new File(root, "A").mkdirs();
        new File(root, ".hidden").mkdirs();
        new File(root, "UCDownloads").mkdirs();
        new File(root, "f.txt").createNewFile();
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> names(ListAdapter adapter)
    {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            // Adapter items are FileEntry objects; each name is read from its file.
            names.add(((FileEntry) adapter.getItem(i)).getFile().getName());
        }
        return names;
    }

    private ActivitySelectPath openPicker()
    {
        // "KEY_DOWNLOAD_PATH" sets the start folder; here it is the storage root itself.
        return Robolectric.buildActivity(ActivitySelectPath.class, new Intent().putExtra("KEY_DOWNLOAD_PATH", root.getPath())).setup().get();
    }

    @Test
    public void pickerBrowsesVisibleFoldersAndReturnsTheChosenOne()
    {
        // Only a source name is given, with no task id. Tapping the folder editor starts the
        // picker.
        FileSelectActivity fileSelect = Robolectric.buildActivity(FileSelectActivity.class, new Intent().putExtra("sourceFileName", "a.zip")).setup().get();
        fileSelect.findViewById(R.id.fileselect_editor).performClick();
        Intent pick = shadowOf(fileSelect).getNextStartedActivity();
        ActivitySelectPath picker = Robolectric.buildActivity(ActivitySelectPath.class, pick).setup().get();
        // The picker opens in FileSelectActivity's current target, root/UCDownloads.
        assertEquals(new File(root, "UCDownloads").getPath(), text(picker, R.id.filemanager_path_id));
        View up = picker.findViewById(R.id.filemanager_updir_id);
        assertEquals(View.VISIBLE, up.getVisibility());
        // Going up reaches the storage root, where the up button is hidden.
        up.performClick();
        assertEquals(View.GONE, up.getVisibility());
        ListView list = picker.findViewById(R.id.filemanager_filelist_id);
        // Only visible folders are listed, ignoring case, so A comes before b; .hidden and f.txt
        // are left out.
        assertEquals(Arrays.asList("A", "b", "UCDownloads"), names(list.getAdapter()));
        // Row 1 is "b"; clicking its view enters that folder.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(new File(root, "b").getPath(), text(picker, R.id.filemanager_path_id));
        assertEquals(View.VISIBLE, up.getVisibility());
        picker.findViewById(R.id.filemanager_OK).performClick();
        // The picker's result is fed back to FileSelectActivity as the answer to its pick request.
        shadowOf(fileSelect).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(new File(root, "b").getPath(), text(fileSelect, R.id.fileselect_editor));
    }

    @Test
    public void newFolderIsCreatedAndListedAndReturnCloses()
    {
        ActivitySelectPath picker = openPicker();
        picker.findViewById(R.id.filemanager_addfolder).performClick();
        Intent add = shadowOf(picker).getNextStartedActivity();
        FolderAddActivity folderAdd = Robolectric.buildActivity(FolderAddActivity.class, add).setup().get();
        ((EditText) folderAdd.findViewById(R.id.editor)).setText("New");
        folderAdd.findViewById(R.id.ok).performClick();
        // FolderAddActivity's result goes back to the picker, which creates the folder.
        shadowOf(picker).receiveResult(add, shadowOf(folderAdd).getResultCode(), shadowOf(folderAdd).getResultIntent());
        assertTrue(new File(root, "New").isDirectory());
        ListView list = picker.findViewById(R.id.filemanager_filelist_id);
        // The list is reloaded, with New placed in sort order between b and UCDownloads.
        assertEquals(Arrays.asList("A", "b", "New", "UCDownloads"), names(list.getAdapter()));
        picker.findViewById(R.id.filemanager_return).performClick();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void emptyFolderNameShowsAToastAndStays()
    {
        FolderAddActivity folderAdd = Robolectric.buildActivity(FolderAddActivity.class).setup().get();
        folderAdd.findViewById(R.id.ok).performClick();
        // An empty name only raises a toast, and the screen stays open.
        assertEquals("目录名不能为空，请输入！", ShadowToast.getTextOfLatestToast());
        assertFalse(folderAdd.isFinishing());
    }

    @Test
    public void foldersComeBeforeFilesThenNamesIgnoringCase() throws Exception
    {
        // A second file lets files sort among themselves: a.txt comes before f.txt.
        new File(root, "a.txt").createNewFile();
        FileBrowserAdapter adapter = new FileBrowserAdapter();
        adapter.loadDirectory(root);
        // The adapter alone lists every entry, hidden ones and files included. Folders come first,
        // then files, each group sorted ignoring case.
        assertEquals(Arrays.asList(".hidden", "A", "b", "UCDownloads", "a.txt", "f.txt"), names(adapter));
        // A folder row reused for a file no longer opens the folder when tapped.
        View row = adapter.getView(1, null, new ListView(RuntimeEnvironment.getApplication()));
        // The row built for "A", a folder, is reused as the view for a.txt at index 4. Clicking it
        // must leave the current folder unchanged.
        adapter.getView(4, row, null).performClick();
        assertEquals(root, adapter.getCurrentDir());
    }
}
