/*
 * Signs the user in with a name and password, and lets them switch the app's language from a
 * spinner when a resource flag reads "YES". Pressing log in with both fields filled registers a
 * one-shot listener on the shared session object. It then starts the session with the current
 * locale's language and the remember-me choice. Success opens the vehicle list and closes this
 * screen; failure shows a wrong-credentials dialog or passes the error to handleError. Each
 * onCreate clears the data cache, including the rebuild after a language change.
 */
package tr.com.obvatra.infomobil.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.splunk.mint.Mint;

import tr.com.obvatra.infomobil.R;
import tr.com.obvatra.infomobil.core.BaseActivity;
import tr.com.obvatra.infomobil.core.DataCache;
import tr.com.obvatra.infomobil.core.LocalizationManager;
import tr.com.obvatra.infomobil.service.core.IServiceSessionListener;
import tr.com.obvatra.infomobil.service.core.ServiceError;
import tr.com.obvatra.infomobil.service.core.ServiceSession;

public class SignInActivity extends BaseActivity {

    // The request code must be 0 or greater.
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    EditText etUserName, etUserPassword;
    CheckBox cbLoginRememberMeTick;
    private Button btnLogIn;
    private ProgressBar pbShowVehicles;
    /**
     * Loaded from the language array resource; a spinner position indexes this array and is passed
     * to LocalizationManager.setLocale.
     */
    private String[] languages;
    private Spinner languageSpinner;
    TextView tvLanguage;

    /**
     * Created as a field initializer, but it reads the views only when clicked, and by then
     * findViews has assigned them in onCreate.
     */
    View.OnClickListener onLoginButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final String userName = etUserName.getText().toString();
            final String userPassword = etUserPassword.getText().toString();
            // Taken from the current resource configuration's locale, not from the spinner's
            // position.
            String language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
            final boolean rememberMe = cbLoginRememberMeTick.isChecked();

            // Compares only with the empty string, so a name or password made of spaces passes and
            // is sent as it is; if either field is empty, a dialog asks for both and no request is
            // made.
            if (!userName.equals("") && !userPassword.equals("")) {
                pbShowVehicles.setVisibility(View.VISIBLE);

                // initiate Session
                final ServiceSession serviceSession = ServiceSession.getInstance();
                // Registered before initializeSession is called; each callback sets it back to
                // null, so the shared session holds no reference to this activity after the
                // attempt.
                serviceSession.setServiceSessionListener(new IServiceSessionListener() {

                    @Override
                    public void onSessionCreated() {
                        serviceSession.setServiceSessionListener(null);

                        Mint.leaveBreadcrumb("Session created via SignIn");
                        // Sets the Mint user identifier to the name typed in.
                        Mint.setUserIdentifier(userName);

                        pbShowVehicles.setVisibility(View.INVISIBLE);
                        Intent listVehiclesActivity = new Intent(SignInActivity.this, ListVehiclesActivity.class);
                        startActivity(listVehiclesActivity);
                        // Finishing after starting the list means back from the list does not
                        // return to this screen.
                        finish();
                    }

                    @Override
                    public void onSessionError(ServiceError error) {
                        serviceSession.setServiceSessionListener(null);

                        Mint.leaveBreadcrumb("Session failed via SignIn error: " + error.toString());

                        pbShowVehicles.setVisibility(View.INVISIBLE);

                        // An invalid session is reported as wrong credentials in a local dialog.
                        // Every other code goes to handleError.
                        if (error.getErrorCode() == ServiceError.ERROR_INVALID_SESSION) {

                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SignInActivity.this, R.style.CustomDialogTheme);

                            dialogBuilder.setMessage(R.string.invalidUserPass);
                            dialogBuilder.setPositiveButton(R.string.ok, null);
                            dialogBuilder.setInverseBackgroundForced(false);
                            dialogBuilder.setCancelable(true);

                            AlertDialog dialog = dialogBuilder.create();
                            dialog.show();
                        } else {
                            handleError(error);
                        }
                    }
                });
                // The fourth argument is passed as null; the last two carry the locale language
                // and the remember-me tick.
                serviceSession.initializeSession(getApplicationContext(), userName, userPassword, null, language, rememberMe);
            } else {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SignInActivity.this, R.style.CustomDialogTheme);

                dialogBuilder.setMessage(R.string.enterUserPass);
                dialogBuilder.setPositiveButton(R.string.ok, null);
                dialogBuilder.setInverseBackgroundForced(false);
                dialogBuilder.setCancelable(true);

                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_in);

        // Runs on every creation, including the rebuild after a language change, so whatever
        // DataCache holds is dropped before a new sign-in.
        DataCache.getInstance().clearAll();

        findViews();

        languages = getResources().getStringArray(R.array.language_arrays);

        ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, languages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                return v;
            }
        };

        languageSpinner.setAdapter(languageAdapter);

        // Exact, case-sensitive match; any other value hides both the spinner and its label.
        if (getString(R.string.multiLangSupport).equals("YES")) {
            // get preferred language from system preferences
            languageSpinner.setSelection(LocalizationManager.getPreferredLanguage(getApplicationContext()));
            
            if (languageSpinner != null) {
                // The selection is set before this listener is attached; picking an item passes
                // its position to setLocale, and the screen is rebuilt only when that call returns
                // true.
                languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        if (LocalizationManager.setLocale(getBaseContext(), position)) {
                            Mint.leaveBreadcrumb("Recreate activity");
                            // recreate runs onCreate again, so the cache is cleared and the views
                            // and spinner are set up afresh.
                            recreate();
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                        Log.d("", "");
                    }
                });
            }
        }
        else {
            languageSpinner.setVisibility(View.GONE);
            tvLanguage.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the views and sets their starting state; onCreate calls it before the spinner gets its
     * adapter, because this method assigns languageSpinner.
     */
    private void findViews() {

        // user name
        etUserName = (EditText) findViewById(R.id.etUserName);
        etUserName.clearFocus();

        // user password
        etUserPassword = (EditText) findViewById(R.id.etUserPassword);
        etUserPassword.clearFocus();
        // The text class with the password variation, together with the transformation method,
        // masks the typed characters.
        etUserPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etUserPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // Remember me tick
        cbLoginRememberMeTick = (CheckBox) findViewById(R.id.cbLoginRememberMeTick);
        // Remember me starts unticked on every creation, including after a language change.
        cbLoginRememberMeTick.setChecked(false);

        languageSpinner = (Spinner) findViewById(R.id.languageSpinner);

        // Log in
        btnLogIn = (Button) findViewById(R.id.btnLogIn);
        btnLogIn.setClickable(true);
        btnLogIn.setOnClickListener(onLoginButtonClicked);

        // show progress
        pbShowVehicles = (ProgressBar) findViewById(R.id.pbShowVehicles);
        // Hidden until a login attempt starts; both session callbacks hide it again.
        pbShowVehicles.setVisibility(View.INVISIBLE);

        tvLanguage = (TextView) findViewById(R.id.tvLanguage);

    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // Returns true only when the status is SUCCESS; for any other status a resolution dialog
        // is shown when the error is user-recoverable, and false is returned either way.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

}
