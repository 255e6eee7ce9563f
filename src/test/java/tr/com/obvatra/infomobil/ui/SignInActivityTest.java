package tr.com.obvatra.infomobil.ui;

import static org.junit.Assert.assertEquals;
import static tr.com.obvatra.infomobil.AppTestSupport.await;
import static tr.com.obvatra.infomobil.AppTestSupport.dialogMessage;
import static tr.com.obvatra.infomobil.AppTestSupport.freshApp;
import static tr.com.obvatra.infomobil.AppTestSupport.launch;
import static tr.com.obvatra.infomobil.AppTestSupport.nextStarted;

import android.app.Application;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tr.com.obvatra.infomobil.R;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest
{
    private Application app;

    @Before
    public void setUp() throws Exception
    {
        app = freshApp();
    }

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
        await(() -> activity.isFinishing());
        assertEquals(ListVehiclesActivity.class, nextStarted(activity));
    }

    @Test
    public void wrongCredentialsAndEmptyFieldsShowTheirDialogs()
    {
        signIn("demo", "");
        assertEquals(app.getString(R.string.enterUserPass), dialogMessage());

        signIn("demo", "wrong");
        await(() -> app.getString(R.string.invalidUserPass).equals(dialogMessage()));
    }
}
