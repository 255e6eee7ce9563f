/*
 * Shows one vehicle on a HERE map and keeps its marker current by polling a web service. onCreate
 * reads the vehicle from the intent and calls checkPermissions, which either asks the user or
 * passes all-granted results straight to onRequestPermissionsResult; setupMap runs only when every
 * permission is granted. When the map engine reports no error, map becomes non-null, the marker
 * and camera are placed, device positioning starts and the first refresh is queued 30 seconds
 * later. Each refresh replaces the vehicle, redraws its marker, re-centres the map and queues the
 * next one. Tapping a marker hands its coordinate to Google Maps as a driving destination.
 */
package tr.com.obvatra.infomobil.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapFragment;
import com.here.android.mpa.mapping.MapGesture;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import tr.com.obvatra.infomobil.R;
import tr.com.obvatra.infomobil.core.BaseActivity;
import tr.com.obvatra.infomobil.core.InfoMobilApp;
import tr.com.obvatra.infomobil.core.T;
import tr.com.obvatra.infomobil.domain.Vehicle;
import tr.com.obvatra.infomobil.map.TrafficTileSource;
import tr.com.obvatra.infomobil.service.core.IWebServiceListener;
import tr.com.obvatra.infomobil.service.core.ServiceError;
import tr.com.obvatra.infomobil.service.request.WSGetVehicle;

public class VehicleMapActivity extends BaseActivity {

    /**
     * Stays null until engine initialization succeeds; onResume, onDestroy and the map-changing
     * action-bar handlers all treat a non-null value as meaning the map is ready.
     */
    private Map map = null;
    private MapFragment mapFragment = null;

    /**
     * addUpdateVehicleMarker removes this marker before creating its replacement, so this class
     * keeps at most one vehicle marker on the map.
     */
    private MapMarker vehicleMarker;
    /**
     * Starts as the intent extra and is replaced by each successful refresh, so the marker,
     * centring and details screen all use the latest data.
     */
    private Vehicle vehicle;

    /**
     * Matched in onRequestPermissionsResult, including the direct call checkPermissions makes when
     * nothing is missing.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    private static final String[] REQUIRED_SDK_PERMISSIONS = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private ImageView ivActionBarScrollToMe;
    private ImageView ivActionBarRefresh;
    private ImageView ivActionBarScrollToVehicle;
    private ImageView ivActionBarShowTraffic;
    private ProgressBar progressBar;

    /**
     * Non-null exactly while the traffic overlay is on the map; onShowTrafficClicked uses this as
     * its on/off state.
     */
    private TrafficTileSource trafficTileSource;

    /**
     * 30,000 ms between the end of one refresh and the start of the next.
     */
    private static final long TIMER_INTERVAL = 1000 * 30;

    //Veriyi guncelle
    Handler timerHandler = new Handler();
    /**
     * The runnable never re-posts itself; only the service callbacks do. The gap between refreshes
     * is therefore 30 seconds plus the request time, and a request that never calls back stops
     * polling until onResume or the refresh button posts it again.
     */
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            progressBar.setVisibility(View.VISIBLE);
            // The id comes from whichever vehicle object is current, so each refresh asks for the
            // same vehicle that the last response described.
            WSGetVehicle request = new WSGetVehicle(vehicle.getVehicleId(), new IWebServiceListener() {
                @Override
                public void onSuccess(JSONObject jsonData) {
                    Log.d("REFRESH", "update");
                    progressBar.setVisibility(View.INVISIBLE);
                    vehicle = new Vehicle(jsonData);
                    addUpdateVehicleMarker();
                    GeoCoordinate geoCoordinate = new GeoCoordinate(vehicle.getCurrentLatitude(),
                            vehicle.getCurrentLongitude(),
                            0.0);
                    // Re-centring on every refresh pulls the camera back to the vehicle even if
                    // the user has panned away; the zoom level is left as it is.
                    map.setCenter(geoCoordinate, Map.Animation.NONE);
                    // Removing before posting keeps at most one refresh pending. Both success and
                    // error reschedule while the screen is in the foreground, so polling goes on
                    // after a failed request; onResume restarts it after a pause.
                    timerHandler.removeCallbacks(timerRunnable);
                    if (!isPaused)
                        timerHandler.postDelayed(timerRunnable, TIMER_INTERVAL);
                }

                @Override
                public void onError(ServiceError error) {
                    Log.d("REFRESH", "update");
                    progressBar.setVisibility(View.INVISIBLE);
                    timerHandler.removeCallbacks(timerRunnable);
                    if (!isPaused)
                        timerHandler.postDelayed(timerRunnable, TIMER_INTERVAL);
                }
            });
            request.execute();

        }
    };

    //HERE haritasinda popup tiklama icin
    MapGesture.OnGestureListener gestureListener = new MapGesture.OnGestureListener.OnGestureListenerAdapter() {
        @Override
        public boolean onMapObjectsSelected(List<ViewObject> objects) {


            // Only user-added markers react; other selected view objects are ignored. Returning
            // false at the end does not consume the selection.
            for (ViewObject viewObj : objects) {
                if (viewObj.getBaseType() == ViewObject.Type.USER_OBJECT) {
                    if (((MapObject) viewObj).getType() == MapObject.Type.MARKER) {
                        Log.i("HERE", viewObj.toString());

                        MapMarker mapMarker = (MapMarker) viewObj;
                        mapMarker.showInfoBubble();

                        GeoCoordinate coord = mapMarker.getCoordinate();

                        //Haritada marker uzerine tiklayinca google maps'e yonlendir
                        Uri gmmIntentUri = Uri.parse(String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f", coord.getLatitude(), coord.getLongitude()));
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // This limits the intent to the Google Maps app, which opens with the
                        // marker as the destination. Without that app the tap only shows the bubble.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        if (mapIntent.resolveActivity(getPackageManager()) != null)
                            startActivity(mapIntent);
                    }
                }
            }

            return false;
        }

        @Override
        public void onPanEnd() {
            Log.i("HERE", "onPanEnd");
            if (vehicleMarker != null) {
                if (!vehicleMarker.isInfoBubbleVisible())
                    vehicleMarker.showInfoBubble();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vehicle_map);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // If every permission is already granted, this reaches setupMap right away; otherwise
        // setup waits for the permission dialog's callback.
        checkPermissions();

        shouldUpdateLocation = true;

        // Must be read before customizeActionBar, which uses it for the title text.
        vehicle = getIntent().getParcelableExtra(T.Intent.EXTRA_VEHICLE);

        initializeActionBar();
        customizeActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling starts once the map is ready; after a pause it starts again here.
        if (map != null) {
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler.postDelayed(timerRunnable, TIMER_INTERVAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a queued refresh is cancelled. A request already running still calls back, and its
        // isPaused check decides whether to post again.
        timerHandler.removeCallbacks(timerRunnable);
    }

    @Override
    protected void onDestroy() {
        // map is non-null only after a successful init, which is also when positioning started and
        // the gesture listener was added, so both are undone only in that case.
        if (map != null) {
            PositioningManager.getInstance().stop();
            mapFragment.getMapGesture().removeOnGestureListener(gestureListener);
        }
        super.onDestroy();
    }

    private void setupMap() {

        mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.mapfragment);

        // init is asynchronous; everything that needs the map lives in this callback.
        mapFragment.init(new OnEngineInitListener() {

            @Override
            public void onEngineInitializationCompleted(OnEngineInitListener.Error error) {
                if (error == OnEngineInitListener.Error.NONE) {
                    map = mapFragment.getMap();

                    // A map type of 1 selects satellite; any other value gives the normal scheme.
                    if( ((InfoMobilApp)getApplication()).getMapType() == 1 )
                        map.setMapScheme(Map.Scheme.SATELLITE_DAY);
                    else
                        map.setMapScheme(Map.Scheme.NORMAL_DAY);

                    addUpdateVehicleMarker();

                    GeoCoordinate geoCoordinate = new GeoCoordinate(vehicle.getCurrentLatitude(),
                            vehicle.getCurrentLongitude(),
                            0.0);
                    map.setCenter(geoCoordinate, Map.Animation.NONE);
                    // The zoom is set only here, so later refreshes keep whatever zoom the user
                    // has chosen.
                    map.setZoomLevel(15);

                    mapFragment.getMapGesture().addOnGestureListener(gestureListener);

                    //Canli konum gosterme
                    PositioningManager.getInstance().start(PositioningManager.LocationMethod.GPS_NETWORK);
                    map.getPositionIndicator().setVisible(true);

                    //Verileri guncelle
                    timerHandler.removeCallbacks(timerRunnable);
                    timerHandler.postDelayed(timerRunnable, TIMER_INTERVAL);


                } else {
                    // On failure map stays null, so the map buttons do nothing and no polling
                    // starts.
                    System.out.println("ERROR: Cannot initialize Map Fragment");
                }
            }
        });

    }

    //Harita ustune arac markerini ekle
    private void addUpdateVehicleMarker() {

        //Once araci haritadan sil
        if (vehicleMarker != null) {
            // Removing the previous marker stops refreshes from piling markers on top of one
            // another.
            map.removeMapObject(vehicleMarker);
        }

        GeoCoordinate vehiclePosition = new GeoCoordinate(vehicle.getCurrentLatitude(), vehicle.getCurrentLongitude(), 0.0);
        // The drawable name comes from the icon URI: "Truck.PNG" becomes "truck.png", then
        // "truck". getIdentifier returns 0 when no drawable has that name.
        String vehicleIcon = vehicle.getIconUri().toLowerCase(Locale.ENGLISH).replace(".png", "");
        int resId = getResources().getIdentifier(vehicleIcon, "drawable", getPackageName());
        Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), resId);

        Image img = new Image();
        img.setBitmap(iconBitmap);

        vehicleMarker = new MapMarker(vehiclePosition, img);
        // The licence number becomes the title that the info bubble shows.
        vehicleMarker.setTitle(vehicle.getLicenceNumber());
        map.addMapObject(vehicleMarker);
        vehicleMarker.showInfoBubble();
    }

    @Override
    protected void onBarBackButtonClick() {
        finish();
    }

    //Action bari dogru sekilde gosterilmesi icin
    private void customizeActionBar() {
        ivActionBarBack.setVisibility(View.VISIBLE);
        tvActionBarTitle.setVisibility(View.VISIBLE);
        tvActionBarTitle.setText(vehicle.getLicenceNumber());

        ivActionBarScrollToMe = (ImageView) findViewById(R.id.ivActionBarScrollToMe);
        ivActionBarScrollToMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScrollToMeClicked();
            }
        });

        ivActionBarRefresh = (ImageView) findViewById(R.id.ivActionBarRefresh);
        ivActionBarRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshClicked();
            }
        });

        ivActionBarScrollToVehicle = (ImageView) findViewById(R.id.ivActionBarScrollToVehicle);
        ivActionBarScrollToVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScrollToVehicleClicked();
            }
        });

        ivActionBarShowTraffic = (ImageView) findViewById(R.id.ivActionBarShowTraffic);
        // Only a string resource value of exactly "YES" enables the traffic button; any other
        // value hides it.
        if(getString(R.string.trafficInfoEnabled).equals("YES"))
        {
            ivActionBarShowTraffic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShowTrafficClicked();
                }
            });
        }
        else
        {
            ivActionBarShowTraffic.setVisibility(View.GONE);
        }

        ImageView ivActionBarVehicleDetails = (ImageView) findViewById(R.id.ivActionBarVehicleDetails);
        ivActionBarVehicleDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayVehicleDetailsClicked();
            }
        });
    }

    //Verileri yenile
    public void onRefreshClicked() {
        // The buttons do nothing until the map engine has given the map.
        if (map == null) {
            return;
        }
        timerHandler.removeCallbacks(timerRunnable);
        // A zero delay runs the refresh on the next pass of the message loop, and its callbacks
        // then restart the 30-second cycle. Removing first stops an already queued refresh from
        // firing soon after.
        timerHandler.postDelayed(timerRunnable, 0);
    }

    //Actionbar - scrollToMe,
    private void onScrollToMeClicked() {
        if (map == null || PositioningManager.getInstance() == null) {
            return;
        }

        GeoPosition geoPos;
        // A current fix is preferred over the last known one; if neither exists, the camera does
        // not move.
        if (PositioningManager.getInstance().hasValidPosition()) {
            geoPos = PositioningManager.getInstance().getPosition();
        } else {
            geoPos = PositioningManager.getInstance().getLastKnownPosition();
        }

        if (geoPos != null) {
            map.setCenter(geoPos.getCoordinate(), Map.Animation.LINEAR);
        }
    }

    //Actionbar - scrollToVehicle
    //Araci mevcut konumuna git
    private void onScrollToVehicleClicked() {
        if (map == null) {
            return;
        }
        // Redraws the marker from the last refreshed data without calling the service, then
        // animates the camera to it.
        addUpdateVehicleMarker();
        GeoCoordinate vehiclePosition = new GeoCoordinate(vehicle.getCurrentLatitude(), vehicle.getCurrentLongitude(), 0.0);
        map.setCenter(vehiclePosition, Map.Animation.LINEAR);
    }

    //Actionbar - showTraffic
    //Trafik bilgisini goster
    private void onShowTrafficClicked() {
        if (map == null) {
            return;
        }

        // Pressing once adds a new overlay and shows the active icon; pressing again removes it
        // and resets the icon.
        if (trafficTileSource != null) {
            map.removeRasterTileSource(trafficTileSource);
            trafficTileSource = null;
            ivActionBarShowTraffic.setImageResource(R.drawable.trafik_default);
        } else {
            trafficTileSource = new TrafficTileSource();
            map.addRasterTileSource(trafficTileSource);
            ivActionBarShowTraffic.setImageResource(R.drawable.trafik_active);
        }

    }

    //Actionbar - vehicleDetails, Arac detayliunu goster
    private void displayVehicleDetailsClicked() {
        // Passes the most recently refreshed vehicle, not the original intent extra.
        if (vehicle != null) {
            Intent intent = new Intent(this, VehicleDetailsActivity.class);
            intent.putExtra(T.Intent.EXTRA_VEHICLE, vehicle);
            startActivity(intent);
        }

    }

    /**
     * Checks the dynamically controlled permissions and requests missing permissions from end user.
     */
    protected void checkPermissions() {
        // Only permissions not yet granted are collected, so the dialog asks for just those.
        final List<String> missingPermissions = new ArrayList<String>();
        // check all required dynamic permissions
        for (final String permission : REQUIRED_SDK_PERMISSIONS) {
            final int result = ContextCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        if (!missingPermissions.isEmpty()) {
            // request all missing permissions
            final String[] permissions = missingPermissions
                    .toArray(new String[missingPermissions.size()]);
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            // Faking all-granted results for the full list sends both branches through
            // onRequestPermissionsResult, so setupMap has one entry point.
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
                // Any single denial shows a toast and finishes before setupMap runs. Empty arrays
                // (a cancelled request) finish too.
                if (grantResults.length == 0) {
                    finish();
                    return;
                }
                // The scan runs from last to first, so with several denials the toast names the
                // last one listed. If both permissions were missing and denied, it names
                // WRITE_EXTERNAL_STORAGE.
                for (int index = permissions.length - 1; index >= 0; --index) {
                    if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                        // exit the app if one permission is not granted
                        Toast.makeText(this, "Required permission '" + permissions[index]
                                + "' not granted, exiting", Toast.LENGTH_LONG).show();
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
