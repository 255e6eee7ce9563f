package tr.com.obvatra.infomobil.core;

import android.app.Application;
import android.content.Context;

/**
 * The application object. Holds the map type setting and the once-a-run message flag.
 */
public class InfoMobilApp extends Application {

    // Same preferences file that LocalizationManager and ServiceSession use.
    private static final String PREFERENCES_NAME = "tr.com.obvatra.infomobil";
    private static final String KEY_MAP_TYPE = "MapType";

    /**
     * Cleared by ListVehiclesActivity once the service's message has been shown, so it is shown
     * once per run.
     */
    public boolean shouldDisplayMessage = true;

    @Override
    public void onCreate() {
        super.onCreate();

        // A remembered session skips the sign-in screen, so the saved language is applied here.
        LocalizationManager.setLocale(this, LocalizationManager.getPreferredLanguage(this));
    }

    /**
     * 0 is the normal map and 1 the satellite map; 0 until a type has been saved.
     */
    public int getMapType() {
        return getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_MAP_TYPE, 0);
    }

    public void setMapType(int mapType) {
        getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putInt(KEY_MAP_TYPE, mapType)
                .apply();
    }
}
