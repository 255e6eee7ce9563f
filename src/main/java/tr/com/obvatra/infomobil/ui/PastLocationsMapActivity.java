/*
 * Shows a vehicle's recorded route for a date range on an embedded map. onCreate reads the vehicle
 * from the intent and checks location and storage permissions. Only when every permission is
 * granted does setupMap initialize the map engine, and only after that succeeds does drawRoute ask
 * the web service for positions, so the map field is set before any response handler uses it. The
 * returned points become a red polyline with start and finish markers, and the camera is fitted to
 * their bounds; an empty result shows a dialog whose OK button closes the screen.
 */
package tr.com.obvatra.infomobil.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPolyline;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapFragment;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapPolyline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.com.obvatra.infomobil.R;
import tr.com.obvatra.infomobil.core.BaseActivity;
import tr.com.obvatra.infomobil.core.InfoMobilApp;
import tr.com.obvatra.infomobil.core.T;
import tr.com.obvatra.infomobil.domain.Vehicle;
import tr.com.obvatra.infomobil.service.core.IWebServiceListener;
import tr.com.obvatra.infomobil.service.core.ServiceError;
import tr.com.obvatra.infomobil.service.request.WSGetLightPositionsBetweenInterval;

public class PastLocationsMapActivity extends BaseActivity {

    // map embedded in the map fragment
    private Map map = null;

    // map fragment embedded in this activity
    private MapFragment mapFragment = null;

    // required in order to request permissions
    private final static int REQUEST_CODE_ASK_PERMISSIONS = 1;

    // required in order to request permissions
    private static final String[] REQUIRED_SDK_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private Vehicle vehicle;
    private ProgressBar progressBar;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past_locations_map);

        progressBar = (ProgressBar)findViewById(R.id.pbPastLocations);

        // Read before customizeActionBar, which puts this vehicle's licence number in the title;
        // it is also sent with the positions request.
        vehicle = getIntent().getParcelableExtra(T.Intent.EXTRA_VEHICLE);

        initializeActionBar();
        customizeActionBar();

        // Check for the required permissions
        checkPermissions();
    }


    /**
     * Sets up the map
     */
    private void setupMap() {
        // Looks the fragment up in the layout set in onCreate, so this must run after
        // setContentView.
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(
                R.id.mapfragment);
        // Initialization completes through this callback, so everything that needs the map happens
        // inside it.
        mapFragment.init(new OnEngineInitListener() {
            @Override
            public void onEngineInitializationCompleted(
                    OnEngineInitListener.Error error) {
                if (error == OnEngineInitListener.Error.NONE) {

                    // Getting the Map instance from the activity's mapfragment
                    map = mapFragment.getMap();

                    InfoMobilApp app = (InfoMobilApp)getApplication();
                    // The app-wide map type stored by the settings screen picks the scheme: 1
                    // gives the satellite scheme, and any other value gives the normal one.
                    if(app.getMapType() == 1) {
                        map.setMapScheme(Map.Scheme.SATELLITE_DAY);
                    }
                    else {
                        map.setMapScheme(Map.Scheme.NORMAL_DAY);
                    }

                    // draw the geo-coordinates on the map
                    drawRoute();

                } else {
                    // On failure the map stays null and no route is requested, so the screen shows
                    // no data and no message.
                    System.out.println("ERROR: Cannot initialize Map Fragment");
                }
            }
        });
    }

    /**
     * Fetches positions between the start and end date strings from the intent and draws them; it
     * must run only after map is set, since the response handler adds objects to it.
     */
    private void drawRoute() {

        // Shown while the request runs, and hidden again on success, on a JSON parse failure and
        // on a service error.
        progressBar.setVisibility(View.VISIBLE);

        String startDate = this.getIntent().getStringExtra(T.Intent.EXTRA_START_DATE);
        String endDate = this.getIntent().getStringExtra(T.Intent.EXTRA_END_DATE);

        WSGetLightPositionsBetweenInterval request = new WSGetLightPositionsBetweenInterval(
                vehicle, startDate, endDate,  new IWebServiceListener() {

            @Override
            public void onSuccess(JSONObject response) {

                progressBar.setVisibility(View.INVISIBLE);

                ArrayList<GeoCoordinate> coordinates = new ArrayList<GeoCoordinate>();

                try {
                    // Each element must carry numeric latitude and longitude fields; a missing
                    // array or field throws JSONException, which skips the polyline and the dialog
                    // but keeps any markers already added.
                    JSONArray lightPositionList = response.getJSONArray("dataLightPosition");

                    for (int i=0; i<lightPositionList.length(); i++) {

                        JSONObject lp = lightPositionList.getJSONObject(i);

                        double latitude = lp.getDouble("latitude");
                        double longitude = lp.getDouble("longitude");

                        GeoCoordinate latLon = new GeoCoordinate(latitude, longitude);

                        coordinates.add(latLon);

                        // The first point gets the start marker and the last one the finish
                        // marker; with a single point only the start marker is added, because the
                        // i == 0 branch is tested first.
                        if (i == 0) {
                            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_oval_start_small);
                            Image image = new Image();
                            image.setBitmap(b);

                            MapMarker mapMarker = new MapMarker(latLon, image);
                            map.addMapObject(mapMarker);

                        } else if (i == lightPositionList.length() - 1) {
                            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_oval_finish_small);
                            Image image = new Image();
                            image.setBitmap(b);

                            MapMarker mapMarker = new MapMarker(latLon, image);
                            map.addMapObject(mapMarker);

                        }

                    }


                    // Create a polyline to display a route
                    if (coordinates.size() > 0) {

                        // The polyline joins the points in response order, so the drawn route
                        // follows the sequence the service returned.
                        GeoPolyline routeLineString = new GeoPolyline(coordinates);
                        MapPolyline routeMapPolyline = new MapPolyline(routeLineString);

                        routeMapPolyline.setLineWidth(20);
                        // Alpha is (int)(1.0f * 255) = 255, so the line is fully opaque red (240,
                        // 0, 0).
                        routeMapPolyline.setLineColor(Color.argb( (int) (1.0f * 255), 240, 0, 0 ));
                        map.addMapObject(routeMapPolyline);


                        // Zoom to polyline
                        GeoBoundingBox boundingBox = new GeoBoundingBox(coordinates.get(0),
                                coordinates.get(0));
                        // Starts from a zero-size box at the first point and merges in a zero-size
                        // box for each later point, which yields the box that holds them all; for
                        // points (41.0, 29.0), (40.5, 28.8) and (41.2, 29.3) it spans latitudes
                        // 40.5 to 41.2 and longitudes 28.8 to 29.3.
                        for (int i=1; i<coordinates.size(); i++) {
                            GeoBoundingBox rbBox = new GeoBoundingBox(coordinates.get(i),
                                    coordinates.get(i));
                            boundingBox = boundingBox.merge(rbBox);
                        }
                        map.zoomTo(boundingBox, Map.Animation.LINEAR, -1.0F);

                    } else {

                        // No positions in the range: OK closes the screen, while the negative
                        // button or a cancel only dismisses the dialog and leaves the empty map
                        // open.
                        AlertDialog.Builder messageBoxBuilder = new AlertDialog.Builder(PastLocationsMapActivity.this, R.style.CustomDialogTheme);
                        messageBoxBuilder.setMessage(R.string.seciliTarihteKonumBilgisiYok);
                        messageBoxBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setNegativeButton(PastLocationsMapActivity.this.getString(R.string.no), null);

                        messageBoxBuilder.setCancelable(true);

                        AlertDialog messageBox = messageBoxBuilder.create();
                        messageBox.show();
                    }

                }
                catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onError(ServiceError error) {
                // A service error only hides the progress bar; no message is shown and nothing is
                // drawn.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        request.execute();

    }

    @Override protected void onStart() {
        super.onStart();

    }

    /**
     * Customizes the action bar
     */
    private void customizeActionBar() {
        // Runs after initializeActionBar and after vehicle is read in onCreate; without a vehicle
        // extra, vehicle is null and this call throws.
        ivActionBarBack.setVisibility(View.VISIBLE);
        tvActionBarTitle.setVisibility(View.VISIBLE);
        tvActionBarTitle.setText(vehicle.getLicenceNumber());
    }

    /**
     * Handles the back button on the action bar
     */
    @Override
    protected void onBarBackButtonClick() {
        finish();

    }


    /**
     * Requests the required permissions that are not granted yet. If all of
     * them are already granted, the result is reported directly so that the
     * map gets set up.
     */
    protected void checkPermissions() {
        // Collects only the permissions not yet granted, so the system prompt lists just those.
        final List<String> missingPermissions = new ArrayList<String>();
        // check permission
        for (final String permission : REQUIRED_SDK_PERMISSIONS) {
            final int result = ContextCompat.checkSelfPermission(this,
                    permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        if (!missingPermissions.isEmpty()) {
            // request all missing permissions
            final String[] permissions = missingPermissions
                    .toArray(new String[missingPermissions.size()]);
            ActivityCompat.requestPermissions(this, permissions,
                    REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            // When nothing is missing, the callback is called directly with an all-granted array
            // sized to the full list, so both paths reach setupMap through
            // onRequestPermissionsResult.
            final int[] grantResults = new int[REQUIRED_SDK_PERMISSIONS.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            onRequestPermissionsResult(REQUEST_CODE_ASK_PERMISSIONS,
                    REQUIRED_SDK_PERMISSIONS, grantResults);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Any one denied entry shows a toast and closes the screen, and so do empty arrays
                // (a cancelled request). setupMap runs only when every entry is granted.
                if (grantResults.length == 0) {
                    finish();
                    return;
                }
                // Scans from the last entry back, so when both permissions are denied the toast
                // names WRITE_EXTERNAL_STORAGE, the later one in the array.
                for (int index = permissions.length - 1; index >= 0; --index) {
                    if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                        // close the activity if one permission is not granted
                        Toast.makeText(this,
                                "Required permission '" + permissions[index]
                                        + "' not granted, exiting", Toast.LENGTH_LONG)
                                .show();
                        finish();
                        return;
                    }
                }
                // all permissions were granted
                setupMap();
                break;
        }
    }

}
