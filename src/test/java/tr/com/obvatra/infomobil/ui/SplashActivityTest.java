/*
 * Tests the splash screen's delayed hand-off. screenAfterSplash launches it, advances the main
 * looper clock to show that nothing has started at 1.9 s and that the screen finishes at 2 s, and
 * then returns the class it started. A remembered session leads to the vehicle list, one that is
 * not remembered leads to sign in, and a splash closed early starts nothing.
 */
package tr.com.obvatra.infomobil.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.obvatra.infomobil.AppTestSupport.await;
import static tr.com.obvatra.infomobil.AppTestSupport.freshApp;
import static tr.com.obvatra.infomobil.AppTestSupport.launch;
import static tr.com.obvatra.infomobil.AppTestSupport.nextStarted;
import static tr.com.obvatra.infomobil.AppTestSupport.signIn;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest
{
    @Before
    public void setUp() throws Exception
    {
        freshApp();
    }

    /** Launches the splash screen, checks it waits the 2 s, and returns the screen it opens. */
    private Class<?> screenAfterSplash() throws Exception
    {
        final SplashActivity splash = launch(SplashActivity.class, null);
        // 1900 ms plus 100 ms brings the clock to exactly 2 s, and the check between them shows
        // the wait is longer than 1.9 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(nextStarted(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await(() -> splash.isFinishing());
        return nextStarted(splash);
    }

    @Test
    public void rememberedSessionOpensTheVehicleList() throws Exception
    {
        signIn(true);
        assertEquals(ListVehiclesActivity.class, screenAfterSplash());
    }

    @Test
    public void sessionNotRememberedOpensSignIn() throws Exception
    {
        signIn(false);
        // signIn(false) leaves no saved Password, which is the state the splash must treat as not
        // remembered.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("tr.com.obvatra.infomobil",
                Context.MODE_PRIVATE).getString("Password", null));
        assertEquals(SignInActivity.class, screenAfterSplash());
    }

    @Test
    public void closingTheSplashCancelsTheWait() throws Exception
    {
        // The splash is set up, finished and taken through pause, stop and destroy, then the clock
        // runs 3 s, past the 2 s wait, and no activity may have started.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().finish();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(nextStarted(splash.get()));
    }
}
