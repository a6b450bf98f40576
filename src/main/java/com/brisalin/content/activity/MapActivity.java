/*
 * Shows theaters and the user's own position on a map. When the map is ready and the "flagTodos"
 * extra is true, it draws theater chains from TheaterDao if the stored theaters parse, and
 * otherwise asks ContentController for theaters by region, whose callbacks call pintar. pintar
 * adds one marker per child theater: it loads each icon on a background thread, then adds the
 * marker on the UI thread. The floating button, the permission result and onMapReady all call
 * buscarme, whose GPSTracker reports locations back through onLocationChanged into locateMe.
 */
package com.brisalin.content.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Toast;

import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.content.bean.TheaterChainCard;
import com.brisalin.content.bean.TheaterChildChainCard;
import com.brisalin.content.controller.ContentController;
import com.brisalin.content.dao.TheaterDao;
import com.brisalin.manager.PreferencesManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalvedex.util.GPSTracker;
import com.jalvedex.util.PapayaUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.framework.PapayaActivity;
import pe.jalvedex.movil.Configuracion;

public class MapActivity extends PapayaActivity
        implements
        GPSTracker.LocationDelegate,
        ContentController.TheatersByRegionListener,
        OnMapReadyCallback,
        View.OnClickListener {

    LocationManager locationManager;
    GPSTracker gps;
    boolean isLocate;
    private GoogleMap map;
    int drawable;
    FloatingActionButton fabLocateMe;
    Marker myMarker;
    Configuracion config;
    boolean deviceHasGPS;
    int countIntents;
    /**
     * Read from the "flagTodos" intent extra, default true; when it is false no theaters are
     * loaded and the camera never moves to the user.
     */
    boolean flagTodos;
    List<TheaterChainCard> theaterChainCardList;
    TheaterDao theaterDao;
    /**
     * Copied from flagTodos in onMapReady; locateMe moves the camera and enables the my-location
     * layer only while this is true.
     */
    boolean flagZoomMe;
    /**
     * Request code that onRequestPermissionsResult matches against to recognise the location
     * request.
     */
    private final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.fragment_map );
        drawable = R.drawable.map_default;
        fabLocateMe = (FloatingActionButton) findViewById( R.id.fabLocateMe );
        fabLocateMe.setOnClickListener( this );
        config = (Configuracion) getApplicationContext();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById( R.id.map_fragment );
        // The map arrives asynchronously in onMapReady; until then map is null, and locateMe
        // returns before drawing anything.
        mapFragment.getMapAsync( this );
        countIntents = 0;

        deviceHasGPS = false;
        // deviceHasGPS records whether a GPS provider exists at all, not whether that provider is
        // enabled.
        locationManager = ( LocationManager ) getSystemService ( LOCATION_SERVICE );
        List< String > providers = locationManager.getAllProviders ();
        if ( providers.contains ( LocationManager.GPS_PROVIDER ) ) {
            deviceHasGPS = true;
        }
        theaterDao = new TheaterDao();
    }

    @Override
    public void onClick(View v) {
        switch ( v.getId () ) {
            case R.id.fabLocateMe :
                requestPermission();
                break;
        }
    }

    /**
     * On Android 6.0 (M) and above without fine location permission, this requests it and leaves
     * the next step to onRequestPermissionsResult; in every other case it locates at once.
     */
    private void requestPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);

                    // PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION is an
                    // app-defined int constant. The callback method gets the
                    // result of the request.
            }else {
                buscarme();
            }
        }else{
            buscarme();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            // Any result for this request code leads to buscarme, which either locates the user or
            // shows the settings alert, depending on gps.canGetLocation().
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
                buscarme();
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // map must be assigned before anything else because pintar and locateMe both draw on it.
        map = googleMap;
        if ( map == null ) {
            Toast.makeText ( this, getString ( R.string.error_showing_map ), Toast.LENGTH_LONG ).show ();
            return;
        }
        map.setTrafficEnabled( false );

        flagTodos = getIntent().getBooleanExtra( "flagTodos", true );
        flagZoomMe = flagTodos;
        if ( flagTodos ) {
            // The stored theaters are parsed only to check that they exist; the chain list itself
            // comes from getJSONTheaterChains, grouped by region.
            if ( TheaterDao.parseJsonTheaters( theaterDao.getJSONTheaters( this ) ) != null ) {
                theaterChainCardList = theaterDao.parseJsonTheatersChainByRegion( this, theaterDao.getJSONTheaterChains( this ) );
                pintar();
            } else {
                // Otherwise theaters are fetched from the server using the stored "current_ubigeo"
                // preference, and results return through startTheatersByRegionListener or
                // onTheatersByRegionListenerComplete.
                ContentController.getInstance().getTheatersByRegion( this,
                        config.getHeaderBean(),
                        PreferencesManager.getData( "current_ubigeo" ),
                        "30014",
                        this );
            }
        }
        // Runs even when flagTodos is false, so the user's marker still appears; only the camera
        // movement depends on flagZoomMe.
        buscarme();
        isLocate = false;

        AnalyticsManager.sendScreen("GeoMap", ((Configuracion) getApplicationContext()).getTracker());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Returns without drawing when the chain list is null or empty. Each child theater gets its
     * own thread, so a chain with five children downloads its icon five times, once for each
     * marker.
     */
    public void pintar() {
        if ( theaterChainCardList != null && theaterChainCardList.size() > 0 ) {

                for ( final TheaterChainCard chainCard : theaterChainCardList ) {
                    if ( chainCard.getTheaterChildChainCards() != null && chainCard.getTheaterChildChainCards().size() > 0 ) {
                        for ( final TheaterChildChainCard childChainCard : chainCard.getTheaterChildChainCards() ) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    // Default icon, kept when the chain has no image URL or when
                                    // the download, decode or scaling throws, including a null
                                    // bitmap from decodeStream reaching createScaledBitmap.
                                    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_default);

                                    try{
                                        if(chainCard.getMapLocatorImage() != null) {
                                            URL url = new URL( PapayaUtil.getFormatedUrl( chainCard.getMapLocatorImage() ) );
                                            // try-with-resources closes the connection's stream
                                            // once decoding has finished.
                                            try ( InputStream input = url.openConnection().getInputStream() ) {
                                                Bitmap bmpIconMapMarker = BitmapFactory.decodeStream(input);
                                                markerIcon = BitmapDescriptorFactory.fromBitmap( resizeMapIcons( bmpIconMapMarker ) );
                                            }
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                    final BitmapDescriptor finalMarkerIcon = markerIcon;
                                    // Google Maps markers must be added on the UI thread, so the
                                    // icon is handed back through runOnUiThread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            map.addMarker( new MarkerOptions()
                                                    .position( new LatLng( childChainCard.getLatitude(), childChainCard.getLongitude() ) )
                                                    .title( childChainCard.getName() )
                                                    .snippet( childChainCard.getId() )
                                                    .icon( finalMarkerIcon )
                                            );

                                            // Every marker installs an identical map-wide listener
                                            // and the last one set wins, so one listener handles
                                            // taps on all markers, including the user's own.
                                            map.setOnMarkerClickListener( new GoogleMap.OnMarkerClickListener() {
                                                @Override
                                                public boolean onMarkerClick(Marker marker) {

                                                    if ( config.chkStatus() ) {
                                                        Intent intent = new Intent ( MapActivity.this, TheatersMovieTimesActivity.class);

                                                        // The snippet holds the theater id and the title
                                                        // holds the name, both set when the marker was
                                                        // added.
                                                        String id = marker.getSnippet();
                                                        String theatersName = marker.getTitle();

                                                        intent.putExtra( "id", id );
                                                        intent.putExtra( "theaterName", theatersName );
                                                        startActivity ( intent );
                                                    }
                                                    // Returning true consumes the tap, so the map's
                                                    // default info window and camera centering do not
                                                    // happen.
                                                    return true;
                                                }
                                            } );

                                        }
                                    });
                                }
                            }).start();
                        }
                    }
                }

        }
    }

    /**
     * Scales to a fixed 130x130 pixels without filtering, regardless of the source image's aspect
     * ratio.
     */
    public Bitmap resizeMapIcons(Bitmap im){
        return Bitmap.createScaledBitmap(im, 130, 130, false);
    }

    /**
     * Creates a new GPSTracker on each call, with this activity as its LocationDelegate; when a
     * location is available, the current fix is drawn at once through locateMe, and otherwise the
     * settings alert is shown.
     */
    public void buscarme(){
        gps = new GPSTracker( this, this );
        if ( gps.canGetLocation () ) {
            isLocate = true;
            locateMe( gps.getLocation() );
        } else {
            gps.showSettingsAlert();
        }
    }

    public void locateMe(Location location) {
        // Null locations are ignored; removing the old marker first keeps at most one user marker
        // on the map.
        if ( location != null ) {
            if ( ( myMarker != null ) ) {
                myMarker.remove();
            }
            LatLng latlng = new LatLng( location.getLatitude(), location.getLongitude() );

            if ( map == null ) {
                return;
            }

            myMarker = map.addMarker( new MarkerOptions()
                    .position( latlng )
                    .title( "Yo" )
                    .icon( BitmapDescriptorFactory.fromResource( R.drawable.marker_person ) ) );
            // Jumps to zoom level 15, then animates a zoom to 15 over 1000 ms. Without fine or
            // coarse permission the method returns early, skipping the my-location layer and the
            // animation.
            if(flagZoomMe) {
                map.moveCamera( CameraUpdateFactory.newLatLngZoom( latlng, 15 ) );

                map.getUiSettings().setMyLocationButtonEnabled( false );
                if ( ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION )
                        != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_COARSE_LOCATION )
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                map.setMyLocationEnabled( true );

                map.animateCamera( CameraUpdateFactory.zoomTo( 15 ), 1000, null );
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        locateMe( location );
    }

    @Override
    public void startTheatersByRegionListener() { pintar(); }

    @Override
    public void onTheatersByRegionListenerComplete(List<TheaterChainCard> theaterCardList) {
        // A null result is ignored, leaving the current list and the markers already on the map
        // unchanged.
        if ( theaterCardList != null ) {
            theaterChainCardList = theaterCardList;
            pintar();
        }
    }

    @Override
    public void onTheatersByRegionError(PapayaError papayaError) {
        // Every failure shows the same generic connection message, whatever papayaError contains.
        Toast.makeText ( this, getString ( R.string.error_conexion ), Toast.LENGTH_LONG ).show ();
    }
}
