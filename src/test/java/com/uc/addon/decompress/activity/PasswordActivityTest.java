/*
 * Checks PasswordActivity on its own. OK is enabled only while the field holds text, and both the
 * checkbox and its row toggle masking. OK finishes with the typed password, while Cancel and back
 * each finish as cancelled.
 */
package com.uc.addon.decompress.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.uc.addon.decompress.Archives;
import com.uc.addon.decompress.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest
{
    private PasswordActivity activity;
    private EditText editor;
    private View ok;

    @Before
    public void setUp()
    {
        Archives.reset();
        activity = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        editor = activity.findViewById(R.id.editor);
        ok = activity.findViewById(R.id.ok);
    }

    @Test
    public void okFollowsTheFieldAndReturnsThePassword()
    {
        assertFalse(ok.isEnabled());
        editor.setText("abc");
        // Deleting through the Editable leaves "ab", so OK stays enabled; the button follows every
        // edit, not only setText.
        editor.getText().delete(2, 3);
        assertTrue(ok.isEnabled());
        // Clearing the field to empty disables OK again.
        editor.getText().clear();
        assertFalse(ok.isEnabled());
        editor.setText("pw");
        ok.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("pw", shadowOf(activity).getResultIntent().getStringExtra("key_password"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void boxAndItsRowSwitchMasking()
    {
        // Masked input is the text class with the password variation; a click switches it to the
        // visible-password variation.
        int masked = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        assertEquals(masked, editor.getInputType());
        activity.findViewById(R.id.visible_check_box).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, editor.getInputType());
        // The row toggles as well, so one click on each view returns the field to masked.
        activity.findViewById(R.id.visible_check).performClick();
        assertEquals(masked, editor.getInputType());
    }

    @Test
    public void cancelAndBackCancel()
    {
        activity.findViewById(R.id.cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // A fresh activity is needed for the back test because the first one has already finished.
        activity = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
