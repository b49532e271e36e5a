/*
 * Tests DialogActivity, a dialog screen set up entirely by intent extras for title, message and
 * the two button labels. open puts the title every time, even when null, and adds each other extra
 * only when it is not null, so those cases reach the activity as missing keys. The tests check the
 * texts shown, the result code each button and Back set, the fallback title, hidden buttons, and
 * that a dialog with no message finishes at once.
 */
package com.uc.addon.decompress.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.uc.addon.decompress.Archives;
import com.uc.addon.decompress.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest
{
    @Before
    public void setUp()
    {
        Archives.reset();
    }

    private DialogActivity open(String title, String message, String positive, String negative)
    {
        Intent intent = new Intent();
        // Put even when null, so the fallback title is tested with the key present and a null
        // value.
        intent.putExtra("key_title", title);
        if (message != null)
        {
            intent.putExtra("key_message", message);
        }
        if (positive != null)
        {
            intent.putExtra("key_btn_positive", positive);
        }
        if (negative != null)
        {
            intent.putExtra("key_btn_negative", negative);
        }
        // setup runs the full lifecycle, so a dialog that finishes during creation already reports
        // isFinishing.
        return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dialogShowsItsTextsAndOkGivesResultOk()
    {
        DialogActivity dialog = open("Title", "Message", "Yes", "No");
        assertEquals("Title", text(dialog, R.id.title_head));
        assertEquals("Message", text(dialog, R.id.content));
        assertEquals("Yes", text(dialog, R.id.ok));
        assertEquals("No", text(dialog, R.id.cancel));
        // OK sets RESULT_OK and closes the dialog.
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void otherButtonAndBackCancel()
    {
        DialogActivity dialog = open("Title", "Message", "Yes", "No");
        dialog.findViewById(R.id.cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        // A fresh dialog is built because the first one has already finished.
        dialog = open("Title", "Message", "Yes", "No");
        dialog.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void missingTitleIsTheAppNameAndUnlabelledButtonsAreHidden()
    {
        DialogActivity dialog = open(null, "Message", "Yes", null);
        // With the English strings from reset, a null title falls back to the app's name.
        assertEquals("Decompress", text(dialog, R.id.title_head));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ok).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel).getVisibility());
        // A button with no label is hidden, whether it is OK or Cancel.
        assertEquals(View.GONE, open("Title", "Message", null, "No").findViewById(R.id.ok).getVisibility());
    }

    @Test
    public void noMessageClosesAtOnce()
    {
        // Without a message there is nothing to show, so the dialog finishes during setup.
        assertTrue(open("Title", null, "Yes", "No").isFinishing());
    }
}
