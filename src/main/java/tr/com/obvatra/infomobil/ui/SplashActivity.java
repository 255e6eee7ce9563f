package tr.com.obvatra.infomobil.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.splunk.mint.Mint;

import tr.com.obvatra.infomobil.R;
import tr.com.obvatra.infomobil.core.BaseActivity;
import tr.com.obvatra.infomobil.service.core.IServiceSessionListener;
import tr.com.obvatra.infomobil.service.core.ServiceError;
import tr.com.obvatra.infomobil.service.core.ServiceSession;

/**
 * Entry screen. A restored session opens the vehicle list, and any failure opens sign-in. The
 * splash screen finishes either way.
 */
public class SplashActivity extends BaseActivity {

    private ProgressBar splashProgressBar;
    private final Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        splashProgressBar = (ProgressBar) findViewById(R.id.splashProgressBar);
        splashProgressBar.setVisibility(View.VISIBLE);

        // The handler is bound to the main thread's looper, so checkSession runs on the UI thread
        // after a fixed 2000 ms, unless the screen is closed first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                checkSession();
            }
        }, 2000);

    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void checkSession() {
        // check whether there is a saved session
        final ServiceSession serviceSession = ServiceSession.getInstance();
        serviceSession.setServiceSessionListener(new IServiceSessionListener() {
            @Override
            public void onSessionCreated() {
                // The listener is detached first so the shared session no longer refers to this
                // screen.
                serviceSession.setServiceSessionListener(null);

                Mint.leaveBreadcrumb("Session created from preferences");

                // if session is valid, open the "list of vehicles" page
                Intent listVehiclesActivity = new Intent(SplashActivity.this, ListVehiclesActivity.class);
                SplashActivity.this.startActivity(listVehiclesActivity);
                finish();
            }

            @Override
            public void onSessionError(ServiceError error) {
                serviceSession.setServiceSessionListener(null);

                Mint.leaveBreadcrumb("Session failed from preferences error: " + error.toString());

                // if session is invalid, open sign-in page
                Intent signInActivity = new Intent(SplashActivity.this, SignInActivity.class);
                SplashActivity.this.startActivity(signInActivity);
                finish();
            }
        });
        // This overload takes no credentials and tries to restore the saved session.
        serviceSession.initializeSession(getApplicationContext());
    }
}
