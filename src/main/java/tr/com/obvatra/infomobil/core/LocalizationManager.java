/*
 * Switches the app's locale among four supported languages and remembers the choice in private
 * shared preferences. setLocale applies a language only when it differs from the application
 * configuration's current language, then stores its integer code. getPreferredLanguage reads that
 * code back and, when none is stored, derives one from the defaultLanguage string resource. Both
 * methods use the same preferences file and the "SelectedLanguage" key, so the integer constants
 * below are the persisted values and must keep their numbers.
 */
package tr.com.obvatra.infomobil.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

import tr.com.obvatra.infomobil.R;

public class LocalizationManager
{
    /**
     * These integer codes are what gets saved in preferences; renumbering them makes previously
     * saved choices load as a different language.
     */
    public static final int LANGUAGE_ENGLISH = 0;
    public static final int LANGUAGE_ARABIC = 1;
    public static final int LANGUAGE_TURKISH = 2;
    public static final int LANGUAGE_AZERI = 3;

    public static boolean setLocale(Context context, int language)
    {
        // Reads the language from the application context's configuration, the same resources that
        // updateConfiguration changes below, so a repeated call with the same language is
        // detected.
        String currentLanguage = context.getApplicationContext().getResources()
                .getConfiguration().locale.getLanguage();
        // Stays null when the requested language is already active or the code matches no case, so
        // the method returns false without touching the locale or the preferences.
        Locale preferredLocale = null;
        switch (language)
        {
            case LANGUAGE_ENGLISH:
                if (!currentLanguage.equals("en"))
                    preferredLocale = new Locale("en");
                break;
            case LANGUAGE_ARABIC:
                if (!currentLanguage.equals("ar"))
                    preferredLocale = new Locale("ar");
                break;
            case LANGUAGE_TURKISH:
                if (!currentLanguage.equals("tr"))
                    preferredLocale = new Locale("tr");
                break;
            case LANGUAGE_AZERI:
                if (!currentLanguage.equals("az"))
                    preferredLocale = new Locale("az");
                break;
        }

        if (preferredLocale != null)
        {
            // Sets the JVM default locale as well as the resource configuration, so
            // Locale-dependent formatting follows the new language too.
            Locale.setDefault(preferredLocale);
            Configuration configuration = new Configuration();
            configuration.locale = preferredLocale;
            context.getApplicationContext().getResources().updateConfiguration(configuration,
                    context.getApplicationContext().getResources().getDisplayMetrics());

            // Written only when the locale actually changes; requesting the already active
            // language stores nothing.
            SharedPreferences.Editor editor = context.getApplicationContext()
                    .getSharedPreferences("tr.com.obvatra.infomobil", Context.MODE_PRIVATE)
                    .edit();
            editor.putInt("SelectedLanguage", language);
            editor.apply();

            return true;
        }

        return false;
    }

    public static int getPreferredLanguage(Context context)
    {
        SharedPreferences sharedPreferences = context.getApplicationContext()
                .getSharedPreferences("tr.com.obvatra.infomobil", Context.MODE_PRIVATE);
        // -1 means no language has been saved yet, since none of the constants uses that value.
        int selectedLanguage = sharedPreferences.getInt("SelectedLanguage", -1);
        if (selectedLanguage == -1)
        {
            String defaultLanguage = context.getString(R.string.defaultLanguage);
            int languageCode;
            // Example: a resource value of "az" gives 3, while any value outside the four codes
            // falls back to Turkish, 2.
            switch (defaultLanguage)
            {
                case "en":
                    languageCode = LANGUAGE_ENGLISH;
                    break;
                case "tr":
                    languageCode = LANGUAGE_TURKISH;
                    break;
                case "ar":
                    languageCode = LANGUAGE_ARABIC;
                    break;
                case "az":
                    languageCode = LANGUAGE_AZERI;
                    break;
                default:
                    languageCode = LANGUAGE_TURKISH;
                    break;
            }

            return languageCode;
        }

        return selectedLanguage;
    }
}
