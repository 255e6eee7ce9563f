/*
 * Shows every vehicle passed in the launching intent as a marker on a HERE map and refreshes the
 * view once a minute while the activity is in the foreground. onCreate checks permissions and then
 * asks ListVehiclesModel for data. Each successful update runs setupMap, which initialises the map
 * fragment, rebuilds the markers from the intent extra and zooms to fit them. The boundingBox
 * field carries the fit region over to a one-shot layout listener when the map has no size yet.
 * timerHandler and timerRunnable are shared by onModelUpdate, onResume and onPause, which together
 * keep at most one refresh pending.
 */
package tr.com.obvatra.infomobil.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapFragment;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.mapping.PositionIndicator;
import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import tr.com.obvatra.infomobil.R;
import tr.com.obvatra.infomobil.core.BaseActivity;
import tr.com.obvatra.infomobil.core.BaseError;
import tr.com.obvatra.infomobil.core.IModelListener;
import tr.com.obvatra.infomobil.core.InfoMobilApp;
import tr.com.obvatra.infomobil.core.T;
import tr.com.obvatra.infomobil.model.ListVehiclesModel;

public class AllVehiclesMapActivity extends BaseActivity {
    private Map map = null;
    private MapFragment mapFragment = null;
    /**
     * Region covering all current markers; it stays non-null only when setupMap could not zoom
     * because the map had zero size.
     */
    private GeoBoundingBox boundingBox;
    /**
     * When true, each marker image is the icon drawn with its licence text underneath, built by
     * createTextBitmap.
     */
    private boolean displayLicenceNumbers = false;
    private ListVehiclesModel listVehiclesModel;
    /**
     * Markers currently on the map, kept so the next rebuild can remove them before adding new
     * ones.
     */
    private List<MapObject> markers;
    /**
     * Both must be granted, or onRequestPermissionsResult closes the activity.
     */
    private static final String[] REQUIRED_SDK_PERMISSIONS = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    /**
     * 1 × 60 × 1000 = 60000 ms between automatic refreshes.
     */
    private static final long TIMER_INTERVAL = (1 * 60 * 1000);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_all_vehicles_map);
                initializeActionBar();
                customizeActionBar();

        final RelativeLayout rootView = (RelativeLayout) findViewById(R.id.rootView);
        // Runs once on the first layout pass, so the root view has real dimensions by then.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16, so older devices use the
                // deprecated name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Uses the root view's size rather than the map's, covering the case where
                // setupMap ran before the map was measured.
                if (boundingBox != null)
                    map.zoomTo(boundingBox, rootView.getWidth(), rootView.getHeight(),
                            Map.Animation.LINEAR, -1.0F);
            }
        });

        // Called before the first load, so a denied permission can finish the activity early.
        checkPermissions();

        listVehiclesModel = new ListVehiclesModel(new IModelListener() {
            @Override
            public void onModelUpdate() {
                if(listVehiclesModel.getVehicles() != null) {
                    Log.i("InfoMobil", "Setup Map");
                    // setupMap builds markers from the intent extra, so the model's vehicle list
                    // here only gates whether the map is rebuilt.
                    setupMap();
                    // Removing first leaves a single pending refresh. Each successful update
                    // in the foreground schedules the next one a minute later.
                    timerHandler.removeCallbacks(timerRunnable);
                    if (!isPaused)
                        timerHandler.postDelayed(timerRunnable, TIMER_INTERVAL);
                }
            }

            @Override
            public void onModelError(BaseError error) {
                // A failed load stops the periodic refresh until onResume schedules it again.
                timerHandler.removeCallbacks(timerRunnable);
            }
        });

        // First load; later loads come from timerRunnable.
        listVehiclesModel.updateVehicles();
    }

    private void setupMap() {
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapfragment); // my map fragment
        // The map is only usable inside this callback, so every map access in setupMap waits for
        // it.
        mapFragment.init(new OnEngineInitListener() {
            @Override
            public void onEngineInitializationCompleted(final OnEngineInitListener.Error error) {
                if (error == OnEngineInitListener.Error.NONE) {
                    // retrieve a reference of the map from the map fragment
                    map = mapFragment.getMap();

                    InfoMobilApp app = (InfoMobilApp) getApplication();
                    // Map type 1 selects satellite imagery; any other value uses the normal
                    // scheme.
                    if (app.getMapType() == 1) {
                        map.setMapScheme(Map.Scheme.SATELLITE_DAY);
                    } else {
                        map.setMapScheme(Map.Scheme.NORMAL_DAY);
                    }

                    // Now the map is ready
                    addUpdateVehicleMarkers();

                    // Each marker becomes a point box merged into the running box, e.g. markers at
                    // (40.0, 29.0) and (40.5, 28.5) give a box from 40.0 to 40.5 in latitude and
                    // 28.5 to 29.0 in longitude.
                    for (final MapObject marker : markers) {

                        final MapMarker mapMarker = (MapMarker)marker;

                        if (boundingBox == null)
                            boundingBox = new GeoBoundingBox(mapMarker.getCoordinate(), mapMarker.getCoordinate());
                        else boundingBox = boundingBox.merge(new GeoBoundingBox(mapMarker.getCoordinate(), mapMarker.getCoordinate()));
                    }

                    if (boundingBox != null) {
                        // A map with zero size is not zoomed; boundingBox is then left for the
                        // layout listener.
                        if (map.getWidth() != 0 && map.getHeight() != 0) {
                            map.zoomTo(boundingBox, Map.Animation.LINEAR, -1.0F);
                            // Cleared after zooming so the layout listener does not zoom again and
                            // the next refresh does not merge in stale points.
                            boundingBox = null;
                        }
                    } else {
                        // With no valid markers, the map is centred on a fixed coordinate at zoom
                        // level 15 instead.
                        final GeoCoordinate geoCoordinate = new GeoCoordinate(41.0192598,28.9782394, 0.0);

                        map.setCenter(geoCoordinate, Map.Animation.NONE);
                        map.setZoomLevel(15);
                    }

                            /* Insert user's location icon (default) */
                    final PositioningManager positioningManager = PositioningManager.getInstance();
                    // Positioning starts only once the engine is ready; onDestroy stops it under
                    // the same condition.
                    positioningManager.start(PositioningManager.LocationMethod.GPS_NETWORK);

                    final PositionIndicator positionIndicator = map.getPositionIndicator();
                    positionIndicator.setVisible(true);
                } else {
                    System.out.println("ERROR: Cannot initialize Map Fragment");
                }
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so the refresh runs on the UI
     * thread.
     */
    final Handler timerHandler = new Handler();
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("TIMER", "run");
            // Only reloads the data; the next run is scheduled from onModelUpdate after a
            // successful update.
            listVehiclesModel.updateVehicles();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first keeps a single pending refresh even when onResume repeats without an
        // onPause in between.
        timerHandler.removeCallbacks(timerRunnable);
        timerHandler.postDelayed(timerRunnable, TIMER_INTERVAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // No refresh runs while the activity is in the background.
        timerHandler.removeCallbacks(timerRunnable);
    }

    @Override
    protected void onDestroy() {
        // map is set only after a successful engine initialisation, which is also where
        // positioning was started.
        if (map != null)
            PositioningManager.getInstance().stop();
        super.onDestroy();
    }

    /**
     * Draws the icon in the centre cell of a 5×3 grid of icon-sized cells, leaving room for text
     * below it. For a 32×32 icon at density 2, the canvas is 160×96, the icon sits at
     * (64,32)–(96,64), and the text is 24 px high.
     */
    private Bitmap createTextBitmap(final String licenceNumber, final int resourceID) {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), resourceID);
        Bitmap newImage = Bitmap.createBitmap(bmp.getWidth() * 5, bmp.getHeight() * 3, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(newImage);
        c.drawBitmap(bmp, bmp.getWidth() * 2, bmp.getHeight(), null);

        float scale = getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize((int) (12 * scale));
        paint.setShadowLayer(1f, 0f, 1f, Color.BLACK);

        // Centred horizontally at half the canvas width, with the baseline 10 dp below the icon's
        // bottom edge (64 + 20 = 84 in the example above).
        c.drawText(licenceNumber, (bmp.getWidth() * 5) / 2,
                (bmp.getHeight() * 2) + (10 * scale), paint);

        return newImage;
    }

    private void addUpdateVehicleMarkers()
    {
        // Clears the previous markers so that toggling or refreshing does not stack duplicates.
        if (markers != null)
            map.removeMapObjects(markers);

        // The limit of -1 keeps trailing empty records; those records fail the field-count check
        // and are skipped.
        String[] vehicles = getIntent().getStringExtra(T.Intent.EXTRA_VEHICLE_IDS).split(",", -1);
        markers = new ArrayList<MapObject>();

        for (int i = 0; i < vehicles.length; i++) {
            // Each record must have exactly four £-separated fields: licence text, latitude,
            // longitude and icon file name. Records with any other count are ignored.
            String[] fields = vehicles[i].split("\u00a3", -1);

            if (fields.length == 4) {
                try {
                    // English-locale lowercasing keeps the resource name independent of the device
                    // language. For example, "Truck.PNG" becomes "truck.png" and then "truck".
                    String resourceIconName = fields[3].toLowerCase(Locale.ENGLISH).replace(".png","");
                    int resID = getResources().getIdentifier(resourceIconName, "drawable", getPackageName());

                    // getIdentifier returns 0 when no drawable has that name, so such vehicles get
                    // no marker.
                    if (resID > 0) {
                        final GeoCoordinate geoCoordinate = new GeoCoordinate(Double.parseDouble(fields[1]),Double.parseDouble(fields[2]), 0.0);
                        Bitmap image;

                        if (!displayLicenceNumbers) {
                            image = BitmapFactory.decodeResource(getResources(), resID);
                        }else {
                            image = createTextBitmap(fields[0], resID);
                        }
                        Image img = new Image();
                        img.setBitmap(image);

                        MapMarker marker = new MapMarker(geoCoordinate, img);
                        markers.add(marker);

                        map.addMapObject(marker);
                    }
                } catch(Exception ex) {
                    // A bad coordinate or undecodable image only drops that vehicle and is
                    // reported to Mint; the other vehicles are still shown.
                    Mint.logException(ex);
                }
            }
        }
    }

    private void customizeActionBar() {
        ivActionBarBack.setVisibility(View.VISIBLE);
        tvActionBarTitle.setVisibility(View.VISIBLE);
        tvActionBarTitle.setText(getString(R.string.all_vehicles_map));
        btnLicenceNumbers.setVisibility(View.VISIBLE);

        btnLicenceNumbers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the mode and redraws the markers immediately, without waiting for the next
                // refresh.
                displayLicenceNumbers = !displayLicenceNumbers;
                addUpdateVehicleMarkers();

                if (displayLicenceNumbers)
                    btnLicenceNumbers.setBackgroundResource(R.drawable.licence_button);
                else btnLicenceNumbers.setBackgroundResource(R.drawable.licence_button_unselected);
            }
        });
    }

    @Override
    protected void onBarBackButtonClick() {
        finish();
    }



    /**
     * Requests only the permissions that are missing. When none are missing, it feeds an
     * all-granted result into the same handler, so both paths go through one check.
     */
    protected void checkPermissions() {
        final List<String> missingPermissions = new ArrayList<>();
        // check all required dynamic permissions
        for (final String permission : REQUIRED_SDK_PERMISSIONS) {
            final int result = ContextCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        if (!missingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, missingPermissions
                    .toArray(new String[missingPermissions.size()]), REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            // One PERMISSION_GRANTED entry per required permission, matching the array handed to
            // the handler.
            final int[] grantResults = new int[REQUIRED_SDK_PERMISSIONS.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            onRequestPermissionsResult(REQUEST_CODE_ASK_PERMISSIONS, REQUIRED_SDK_PERMISSIONS,
                    grantResults);
        }
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Any single denial shows a toast naming that permission and closes the activity.
                // The loop order only decides which denied permission is named.
                for (int index = permissions.length - 1; index >= 0; --index) {
                    if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "Required permission '" + permissions[index]
                                + "' not granted, exiting", Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }
}
