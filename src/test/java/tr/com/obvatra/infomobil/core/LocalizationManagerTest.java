/*
 * Checks how LocalizationManager picks and saves the app language. With nothing saved it falls
 * back to the defaultLanguage resource, and setLocale applies and saves only a real change to a
 * known language, returning true just then.
 */
package tr.com.obvatra.infomobil.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tr.com.obvatra.infomobil.R;

@RunWith(RobolectricTestRunner.class)
public class LocalizationManagerTest
{
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        // The preferences file in which the manager saves the chosen language, under
        // SelectedLanguage.
        prefs = app.getSharedPreferences("tr.com.obvatra.infomobil", Context.MODE_PRIVATE);
        // InfoMobilApp.onCreate has switched to the default language; forget what it saved.
        prefs.edit().clear().commit();
    }

    @Test
    public void nothingSavedGivesTheDefaultLanguage()
    {
        assertEquals("tr", app.getString(R.string.defaultLanguage));
        assertEquals(LocalizationManager.LANGUAGE_TURKISH, LocalizationManager.getPreferredLanguage(app));
    }

    @Test
    public void onlyALanguageChangeIsAppliedAndSaved()
    {
        // Choosing the language already in use, or the unknown number 9, returns false and writes
        // nothing.
        assertFalse(LocalizationManager.setLocale(app, LocalizationManager.LANGUAGE_TURKISH));
        assertFalse(LocalizationManager.setLocale(app, 9));
        assertFalse(prefs.contains("SelectedLanguage"));

        // A real change returns true, switches the resources' locale to "ar" and becomes what
        // getPreferredLanguage reports; setting it a second time is no change.
        assertTrue(LocalizationManager.setLocale(app, LocalizationManager.LANGUAGE_ARABIC));
        assertEquals("ar", app.getResources().getConfiguration().locale.getLanguage());
        assertEquals(LocalizationManager.LANGUAGE_ARABIC, LocalizationManager.getPreferredLanguage(app));
        assertFalse(LocalizationManager.setLocale(app, LocalizationManager.LANGUAGE_ARABIC));
    }
}
