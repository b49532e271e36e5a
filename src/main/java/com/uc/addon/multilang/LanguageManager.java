package com.uc.addon.multilang;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Xml;

import com.uc.addon.sdk.remote.Browser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.xmlpull.v1.XmlPullParser;

public final class LanguageManager extends Observable
{
    private static LanguageManager instance = new LanguageManager();
    private String language = "en-us";
    private HashMap<String, String> strings;
    private Browser browser = null;

    private LanguageManager()
    {

    }

    /**
     * Returns singleton LanguageManager instance.
     * 
     * @return The LanguageManager instance.
     */
    public static LanguageManager getInstance()
    {
        return instance;
    }

    /**
     * Loads specified language resources from MultiLang xml file. If the file
     * doesn't exist, then the english file is used.
     * 
     * @param context
     * @param currLanguage
     */
    private void loadLanguage(Context context, String currLanguage)
    {
        InputStream is = null;

        // The field is set before the open attempt and reset to the requested code after it, so
        // language names the requested code even when the English file was loaded instead.
        language = currLanguage;

        try
        {
            is = context.getAssets().open(
                    "addon/res/" + currLanguage + "/" + currLanguage + ".xml");
        }
        catch (IOException e)
        {
            // fallback to use english strings
            language = "en-us";

            try
            {
                is = context.getAssets().open("addon/res/en-us/en-us.xml");
            }
            catch (IOException ex)
            {
                // ignore
            }
        }

        language = currLanguage;

        XmlPullParser parser = Xml.newPullParser();
        try
        {
            // If both asset opens failed, is is null; setInput then throws, the catch swallows it
            // and strings keeps whatever it held before.
            parser.setInput(is, "utf-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                // The map is replaced only when a new document starts, so a failed parse leaves
                // the previous map in place.
                case XmlPullParser.START_DOCUMENT:
                    // initialize container
                    strings = new HashMap<>();
                    break;
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    // Two attributes mean the second one holds the text; one attribute means the
                    // text is the element body, read by nextText.
                    if ("string".equals(name) && parser.getAttributeCount() == 2)
                    {
                        strings.put(parser.getAttributeValue(0), parser.getAttributeValue(1));
                    }
                    else if ("string".equals(name) && parser.getAttributeCount() == 1)
                    {
                        strings.put(parser.getAttributeValue(0), parser.nextText());
                    }
                    break;
                default:
                    break;
                }

                eventType = parser.next();
            }

            is.close();
        }
        catch (Exception e)
        {

        }
        finally
        {
            // This loop only walks the keys and reads nothing out of them.
            if (strings != null && !strings.isEmpty())
            {
                Iterator<String> itr = strings.keySet().iterator();
                while (itr.hasNext())
                {
                    itr.next();
                }
            }
        }
    }

    /**
     * Picks the language to use and loads its strings.
     * 
     * @param context
     * @param browser Browser object; ignored if null.
     */
    public final void init(Context context, Browser browser)
    {
        if (browser != null)
        {
            this.browser = browser;
        }

        // The returned locale is discarded; only the browser language or the saved preference
        // decides the language.
        Locale.getDefault();

        String currLanguage = "";

        // A browser passed to an earlier call is kept and reused when this call passes null.
        if (this.browser != null)
        {
            currLanguage = this.browser.util.getBrowserLanguage();
        }

        if (!TextUtils.isEmpty(currLanguage))
        {
            // Only these exact codes are accepted and saved; any other code falls back to the last
            // saved one, which defaults to en-us.
            if (currLanguage.compareTo("ar-sa") == 0 || currLanguage.compareTo("en-us") == 0
                    || currLanguage.compareTo("es-la") == 0
                    || currLanguage.compareTo("fr-fr") == 0
                    || currLanguage.compareTo("id") == 0 || currLanguage.compareTo("pt-br") == 0
                    || currLanguage.compareTo("ru") == 0 || currLanguage.compareTo("vi") == 0
                    || currLanguage.compareTo("zh-cn") == 0
                    || currLanguage.compareTo("zh-tw") == 0)
            {
                // Browser uses supported language.
                loadLanguage(context, currLanguage);

                // Save it into prefences for backup.
                SharedPreferences prefs = context.getSharedPreferences(
                        "uc_addon_multilang_last_lang", Context.MODE_PRIVATE);
                // commit writes synchronously, so the preference is on disk before loading returns
                // to the caller.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last_lang", currLanguage);
                editor.commit();
            }
            else
            {
                // Browser uses unsupported language.
                // Use user preference, item "last_lang"
                currLanguage = getSavedLanguage(context);
                loadLanguage(context, currLanguage);
            }
        }
        else
        {
            // Couldn't get browser language
            // Use user preference, item "last_lang"
            currLanguage = getSavedLanguage(context);
            loadLanguage(context, currLanguage);
        }
    }

    /**
     * Registers an observer into observer list.
     * 
     * @param observer
     */
    @Override
    public final void addObserver(Observer observer)
    {
        // A new observer is notified right away, so it can pick up the current strings without
        // waiting for the next change.
        super.addObserver(observer);
        setChanged();
        notifyObservers();
        clearChanged();
    }

    /**
     * Returns specified id's string value.
     * 
     * @param id
     * @return The string, or an empty string if the id is unknown.
     */
    public final String getString(String id)
    {
        // This throws if init has never loaded a document, because strings is still null.
        return strings.containsKey(id) ? strings.get(id) : "";
    }

    /**
     * Returns last saved language from shared preferences.
     * 
     * @param context
     * @return Last saved language.
     */
    private static String getSavedLanguage(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                "uc_addon_multilang_last_lang", Context.MODE_PRIVATE);
        // en-us is the default when no language has been saved yet.
        String saveLanguage = prefs.getString("last_lang", "en-us");
        return saveLanguage;
    }
}
