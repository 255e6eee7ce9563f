/*
 * Tests the sign-in screen under Robolectric from a fresh app with no earlier sign-in. The signIn
 * helper launches a new screen, types the user name and password and clicks the log-in button. The
 * tests then check the dialog text, whether the screen finishes and which activity it starts. The
 * last test walks the language spinner through four languages and checks both the loaded strings
 * and the saved preference.
 */
package tr.com.obvatra.infomobil.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.obvatra.infomobil.AppTestSupport.await;
import static tr.com.obvatra.infomobil.AppTestSupport.dialogMessage;
import static tr.com.obvatra.infomobil.AppTestSupport.freshApp;
import static tr.com.obvatra.infomobil.AppTestSupport.launch;
import static tr.com.obvatra.infomobil.AppTestSupport.nextStarted;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tr.com.obvatra.infomobil.R;
import tr.com.obvatra.infomobil.core.LocalizationManager;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest
{
    private Application app;

    @Before
    public void setUp() throws Exception
    {
        app = freshApp();
    }

    /**
     * An instance method with its own arguments; AppTestSupport.signIn is not imported in this
     * file.
     */
    private SignInActivity signIn(String user, String password)
    {
        SignInActivity activity = launch(SignInActivity.class, null);
        ((EditText) activity.findViewById(R.id.etUserName)).setText(user);
        ((EditText) activity.findViewById(R.id.etUserPassword)).setText(password);
        activity.findViewById(R.id.btnLogIn).performClick();
        return activity;
    }

    @Test
    public void rightCredentialsOpenTheVehicleList() throws Exception
    {
        final SignInActivity activity = signIn("demo", "demo123");
        // Success finishes the screen once the answer arrives, and ListVehiclesActivity is the
        // activity it started.
        await(() -> activity.isFinishing());
        assertEquals(ListVehiclesActivity.class, nextStarted(activity));
    }

    @Test
    public void wrongCredentialsAndEmptyFieldsShowTheirDialogs()
    {
        signIn("demo", "");
        // The empty password message is read with no await, so it must appear before any request
        // is answered.
        assertEquals(app.getString(R.string.enterUserPass), dialogMessage());

        signIn("demo", "wrong");
        // A wrong password is refused by the service, so its dialog is awaited.
        await(() -> app.getString(R.string.invalidUserPass).equals(dialogMessage()));
    }

    @Test
    public void aPasswordIsSentAsTyped()
    {
        // Sent raw, "&x" would end the password at "demo123" and sign in.
        SignInActivity activity = signIn("demo", "demo123&x");
        await(() -> app.getString(R.string.invalidUserPass).equals(dialogMessage()));
        // The screen stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void languageSpinnerSwitchesAndSavesTheLanguage()
    {
        // cancelWords is indexed by the language value itself, so the expected words line up only
        // if ENGLISH, ARABIC, AZERI and TURKISH are 0 to 3 in that order, the same values used as
        // spinner positions.
        String[] cancelWords = {"Cancel", "\u0625\u0644\u063a\u0627\u0621", "\u0130ptal", "L\u0259\u011fv et"};
        int[] order = {LocalizationManager.LANGUAGE_ENGLISH, LocalizationManager.LANGUAGE_ARABIC,
                LocalizationManager.LANGUAGE_AZERI, LocalizationManager.LANGUAGE_TURKISH};
        for (int language : order)
        {
            SignInActivity activity = launch(SignInActivity.class, null);
            ((Spinner) activity.findViewById(R.id.languageSpinner)).setSelection(language);
            // Idling runs the spinner's selection listener before the strings and the preference
            // are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(cancelWords[language], app.getString(R.string.cancel));
            assertEquals(language, LocalizationManager.getPreferredLanguage(app));
        }
    }
}
