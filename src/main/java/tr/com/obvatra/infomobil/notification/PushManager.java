/*
 * Process-wide singleton that keeps a push registration id in the "PushNotif" preferences, tied to
 * the app's version code. The constructor reads the sender id from resources and runs checkRegid,
 * which loads the stored id and calls registerInBackground when no valid id is found.
 * getRegistrationId treats an id saved under another version code as absent, so an app update
 * forces a new registration. storeRegistrationId writes the id and the version together to keep
 * that check consistent.
 */
package tr.com.obvatra.infomobil.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.splunk.mint.Mint;

import java.util.concurrent.atomic.AtomicInteger;

import tr.com.obvatra.infomobil.R;

public class PushManager {

    private static PushManager mInstance;
    String SENDER_ID;
    static final String TAG = "GCM Demo";
    AtomicInteger msgId = new AtomicInteger();
    Context context;
    private String regid;
    String PREFS_NAME = "PushNotif";
    public final static String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";


    /**
     * Synchronized so that concurrent first calls create a single instance. Later calls ignore
     * their context and return the first instance, which keeps the context it was built with.
     */
    public static synchronized PushManager getInstance(Context context){
        if (mInstance==null){
            mInstance = new PushManager(context);
        }
        return mInstance;
    }

    private PushManager(Context context) {
        this.context = context;
        SENDER_ID = context.getString(R.string.pushNotificationSenderId);
        checkRegid();
    }

//---- GCM Registration Id----------------------------
public void checkRegid() {
    Mint.leaveBreadcrumb("PushManager checkRegid()");
    regid = getRegistrationId(context);
    Mint.leaveBreadcrumb("Reg Id: " + regid);
    // getRegistrationId returns "" rather than null when no valid id exists, so isEmpty is the
    // only test needed.
    if (regid.isEmpty())
        registerInBackground();
}

    /**
     * The id and the current version code are written in one commit, so a later read never pairs
     * the id with another version.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // A stored registration id is discarded once the app version changes.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    public void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return "";
            }

            @Override
            protected void onPostExecute(String msg) {
            }

        }.execute(null, null, null);
    }

//-------app version------
    private static int getAppVersion(Context context) {
        // Reads the installed package's version code; a NameNotFoundException is rethrown
        // unchecked so callers need no catch.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private SharedPreferences getGcmPreferences(Context context) {
        // Reads from the context held by the instance, not from the context parameter.
        SharedPreferences prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs;
    }

    public String getRegid() {
        return regid;
    }
}
