/*
 * Exercises the LanguageManager singleton. init with a Browser loads the strings for a supported
 * language and saves its code in the "uc_addon_multilang_last_lang" preferences under "last_lang".
 * A null, empty or unsupported language falls back to the saved one, or to English when nothing is
 * saved. Because the instance is shared, calls within a test build on each other.
 */
package com.uc.addon.multilang;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.uc.addon.sdk.remote.Browser;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageManagerTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private final LanguageManager manager = LanguageManager.getInstance();

    private String savedLanguage()
    {
        return app.getSharedPreferences("uc_addon_multilang_last_lang", Context.MODE_PRIVATE).getString("last_lang", null);
    }

    @Test
    public void supportedBrowserLanguageLoadsItsStringsAndIsSaved()
    {
        manager.init(app, new Browser("zh-cn"));
        assertEquals("确定", manager.getString("ok"));
        assertEquals("zh-cn", savedLanguage());
        // An unknown id yields "" rather than null.
        assertEquals("", manager.getString("no_such_id"));
    }

    @Test
    public void unsupportedOrMissingLanguageUsesTheSavedOne()
    {
        // A null language with nothing saved gives the English strings.
        manager.init(app, new Browser(null));
        assertEquals("OK", manager.getString("ok"));
        manager.init(app, new Browser("zh-cn"));
        // "de-de" is not accepted, so the zh-cn strings loaded just before stay in use.
        manager.init(app, new Browser("de-de"));
        assertEquals("确定", manager.getString("ok"));
        manager.init(app, new Browser(""));
        assertEquals("确定", manager.getString("ok"));
        // Neither fallback overwrote the saved code.
        assertEquals("zh-cn", savedLanguage());
    }

    @Test
    public void supportedLanguageWithoutItsFileFallsBackToEnglish()
    {
        // "fr-fr" is accepted but has no string file of its own, so English is used.
        manager.init(app, new Browser("fr-fr"));
        assertEquals("Cancel", manager.getString("cancel"));
    }

    @Test
    public void newObserverHearsAtOnce()
    {
        List<Object> heard = new ArrayList<>();
        // Records each notification by the observable that sent it.
        Observer observer = (observable, arg) -> heard.add(observable);
        manager.addObserver(observer);
        manager.deleteObserver(observer);
        // Exactly one notification arrived between adding and removing, so adding an observer
        // notifies it once straight away.
        assertEquals(1, heard.size());
    }
}
