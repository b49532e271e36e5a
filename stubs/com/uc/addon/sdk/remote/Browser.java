// Stand-in for the browser's add-on SDK: the browser as the add-on sees it, telling its language.
package com.uc.addon.sdk.remote;

public class Browser
{
    public final Util util;

    /**
     * @param language The browser's language code, such as "en-us".
     */
    public Browser(String language)
    {
        util = new Util(language);
    }

    public static final class Util
    {
        private final String language;

        Util(String browserLanguage)
        {
            language = browserLanguage;
        }

        public String getBrowserLanguage()
        {
            return language;
        }
    }
}
