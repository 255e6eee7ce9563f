/*
 * Checks that the two map scheme boxes of the settings screen act as exclusive choices, that the
 * choice is stored as the app's map type, and that a new screen shows it again. It uses the
 * Robolectric application as is, with no freshApp, and both directions run in one test because the
 * stored type carries from one launch to the next.
 */
package tr.com.obvatra.infomobil.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tr.com.obvatra.infomobil.AppTestSupport.launch;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tr.com.obvatra.infomobil.R;
import tr.com.obvatra.infomobil.core.InfoMobilApp;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
    /** The normal (0) or satellite (1) box of a new settings screen. */
    private static CheckBox box(SettingsActivity settings, int row)
    {
        // The boxes sit in rows of the llFilterStatus list, each holding a cbFilterGroups check
        // box.
        return (CheckBox) ((LinearLayout) settings.findViewById(R.id.llFilterStatus)).getChildAt(row)
                .findViewById(R.id.cbFilterGroups);
    }

    @Test
    public void mapSchemeChoiceIsKept()
    {
        InfoMobilApp app = (InfoMobilApp) RuntimeEnvironment.getApplication();
        SettingsActivity settings = launch(SettingsActivity.class, null);
        // A new screen starts with normal checked.
        assertTrue(box(settings, 0).isChecked());
        // Clicking satellite unchecks normal and sets map type 1.
        box(settings, 1).performClick();
        assertFalse(box(settings, 0).isChecked());
        assertEquals(1, app.getMapType());

        // A second launch shows the stored type, so satellite is checked; clicking normal brings
        // the type back to 0.
        settings = launch(SettingsActivity.class, null);
        assertTrue(box(settings, 1).isChecked());
        assertFalse(box(settings, 0).isChecked());
        box(settings, 0).performClick();
        assertFalse(box(settings, 1).isChecked());
        assertEquals(0, app.getMapType());
    }
}
