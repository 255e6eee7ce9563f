/*
 * Checks the error dialog that the vehicle list screen shows when its load fails, for three
 * causes: no answer from the service, a token the service no longer accepts, and a session cleared
 * in the app. Every test starts from a fresh service and a signed-in user, then breaks one of
 * these before it opens the list.
 */
package tr.com.obvatra.infomobil.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.obvatra.infomobil.AppTestSupport.await;
import static tr.com.obvatra.infomobil.AppTestSupport.dialogMessage;
import static tr.com.obvatra.infomobil.AppTestSupport.freshApp;
import static tr.com.obvatra.infomobil.AppTestSupport.launch;
import static tr.com.obvatra.infomobil.AppTestSupport.nextStarted;
import static tr.com.obvatra.infomobil.AppTestSupport.signIn;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import fleetservice.FleetServiceStub;
import tr.com.obvatra.infomobil.R;
import tr.com.obvatra.infomobil.service.core.ServiceSession;
import tr.com.obvatra.infomobil.ui.ListVehiclesActivity;
import tr.com.obvatra.infomobil.ui.SignInActivity;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest
{
    private Application app;

    @Before
    public void setUp() throws Exception
    {
        // Signing in without remember-me gives each test a token from the service that was just
        // started.
        app = freshApp();
        signIn(false);
    }

    /** Opens the vehicle list, whose load fails, and waits for handleError's dialog. */
    private ListVehiclesActivity failingList(int messageId)
    {
        final String message = app.getString(messageId);
        ListVehiclesActivity list = launch(ListVehiclesActivity.class, null);
        // Matching on the text tells the three dialogs apart; the wait fails after ten seconds if
        // a different message, or none, shows.
        await(() -> message.equals(dialogMessage()));
        return list;
    }

    @Test
    public void noConnectionIsShown()
    {
        // Stopped after sign-in, so the app holds a token but no request is answered.
        FleetServiceStub.stop();
        failingList(R.string.error_no_connection);
    }

    @Test
    public void serverRefusingTheTokenIsAServerError()
    {
        // A restarted service has forgotten the token the app still holds, and answers 401.
        FleetServiceStub.stop();
        FleetServiceStub.start(app.getString(R.string.base_service_url));
        failingList(R.string.error_server);
    }

    @Test
    public void invalidSessionOkOpensSignIn() throws Exception
    {
        ServiceSession.getInstance().clearSession();
        ListVehiclesActivity list = failingList(R.string.error_invalid_session);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog cannot be cancelled, so the button is the only way out of it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SignInActivity.class, nextStarted(list));
        assertTrue(list.isFinishing());
    }
}
