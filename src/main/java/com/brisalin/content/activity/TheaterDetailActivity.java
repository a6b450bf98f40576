/*
 * Shows one theater. onCreate reads the theater id, starts the asynchronous map load and asks
 * ContentController for the theater, with this activity as the listener. onGetMovieTheaterComplete
 * parses the JSON into a TheaterDetailCard, fills in address, phone, prices and the features grid,
 * and wires the navigation button; once the map is ready it also places a marker. The response is
 * kept in theaterJson so the map callback can run the same method again, because the map and the
 * data can arrive in either order.
 */
package com.brisalin.content.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.content.activity.adapter.TheaterFeaturesAdapter;
import com.brisalin.content.bean.TheaterDetailCard;
import com.brisalin.content.bean.TheaterFeature;
import com.brisalin.content.controller.ContentController;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.framework.PapayaActivity;
import pe.jalvedex.movil.Configuracion;

public class TheaterDetailActivity extends PapayaActivity implements ContentController.GetMovieTheaterListener {

    /**
     * Callers put the id under KEY_ID; its value differs from the id key of
     * TheatersMovieTimesActivity.
     */
    public static final String KEY_NAME = "theaterName";
    public static final String KEY_ID = "idTheater";

    /**
     * Null until onMapReady; onGetMovieTheaterComplete only adds the marker when it is set.
     */
    private GoogleMap mGoogleMap;
    Configuracion config;
    TextView tviAddress, tviPhone, tviPrices, tviFeaturesTitle;
    TheaterDetailCard theaterDetailCard;
    View vFeatures;
    FloatingActionButton fabMap;
    TheaterFeaturesAdapter theaterFeaturesAdapter;
    /**
     * Last response received; the map callback reads it to run the display again once the map
     * exists.
     */
    JSONObject theaterJson;
    WebView wviPrices;
    GridView gviFeatures;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.theater_detail_activity);

        wviPrices = findViewById(R.id.wviPrices);
        tviAddress = findViewById(R.id.tviAddress);
        tviPhone = findViewById(R.id.tviPhone);
        tviPrices = findViewById(R.id.tviPrices);
        vFeatures = findViewById(R.id.vFeatures);
        fabMap = findViewById(R.id.fabMap);
        gviFeatures = findViewById(R.id.gviFeatures);
        tviFeaturesTitle = findViewById(R.id.tviFeaturesTitle);

        // The adapter starts with a null list and gets its items later through updateList.
        theaterFeaturesAdapter = new TheaterFeaturesAdapter(this, null);
        gviFeatures.setAdapter(theaterFeaturesAdapter);

        // cargamos el toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // agregamos la flecha al toolbar
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

        config = (Configuracion)getApplicationContext();

        String idTheater = getIntent().getExtras().getString(KEY_ID);

        // cargamos el mapa de google
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fraMap);
        // The map arrives asynchronously. If the theater data loaded before it, the data is shown
        // again once the map is ready so that its marker is added.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                // Example: if the response comes first, the map part is skipped, and when the map
                // becomes ready the method runs again and adds the marker; if the map comes first,
                // theaterJson is still null here and the later response adds the marker.
                if (theaterJson != null) onGetMovieTheaterComplete(theaterJson);
            }
        });

        ContentController contentController = ContentController.getInstance();
        contentController.getMovieTheater(this, config.getHeaderBean(), idTheater, "30014",this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        String screenName = "TheaterDetail";
        AnalyticsManager.sendScreen(screenName, ((Configuracion) getApplicationContext()).getTracker());
    }

    /**
     * Nothing changes on screen when the request starts; the layout keeps its first state until
     * data or an error arrives.
     */
    @Override
    public void startGetMovieTheater() {

    }

    @Override
    public void onGetMovieTheaterComplete(JSONObject jsonObject) {
        // A null response is ignored, and theaterJson keeps its previous value.
        if (jsonObject == null) return;
        theaterJson = jsonObject;

        // A missing key aborts parsing at that field, and the fields after it stay unset (an unset
        // address or phone shows as not available). The card is still created before any parse,
        // so it is non-null below.
        try {
            theaterDetailCard = new TheaterDetailCard();
            theaterDetailCard.setName(jsonObject.getString("name"));
            theaterDetailCard.setLatitude(jsonObject.getDouble("latitude"));
            theaterDetailCard.setLongitude(jsonObject.getDouble("longitude"));
            theaterDetailCard.setAddress(jsonObject.getString("address"));
            theaterDetailCard.setPhone(jsonObject.getString("phone"));
            theaterDetailCard.setPrices(jsonObject.getString("pricesText"));
            theaterDetailCard.setPricesHtml(jsonObject.getString("pricesHtml"));
        } catch (JSONException e) {
        }
        // The title is the parsed name, or null when the "name" key was missing.
        getSupportActionBar().setTitle(theaterDetailCard.getName());

        tviAddress.setText(theaterDetailCard.getAddress());


        // TheaterFeatures
        try {
            List<TheaterFeature> listFeatures = new ArrayList<>();

            JSONArray jsonArray;
            // The features section is shown only for an array that is present, non-null and
            // non-empty; otherwise its title and view are hidden.
            if (jsonObject.has("features") && !jsonObject.isNull("features")
                    && jsonObject.getJSONArray("features").length() > 0) {

                jsonArray = jsonObject.getJSONArray("features");

                JSONObject json;
                TheaterFeature theaterFeature;

                int length = jsonArray.length();
                for (int i=0; i<length; i++) {
                    json = jsonArray.getJSONObject(i);

                    theaterFeature = new TheaterFeature();
                    // optString returns "" for a missing id or name, so a feature's text is never
                    // null here.
                    theaterFeature.setId(json.optString("id"));
                    theaterFeature.setName(json.optString("name"));

                    // el icono solo se asigna si viene en la respuesta
                    if (json.has("iconImage") && !json.isNull("iconImage")) {
                        theaterFeature.setUrl(json.getJSONObject("iconImage"));
                    }

                    listFeatures.add(theaterFeature);
                }

                // actualizamos la información
                theaterFeaturesAdapter.updateList(listFeatures);
            } else {
                tviFeaturesTitle.setVisibility(View.GONE);
                vFeatures.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            // A JSONException inside the loop skips updateList, so none of the features parsed so
            // far are shown.
            e.printStackTrace();
        }


        tviPhone.setText(theaterDetailCard.getPhone());

        // MOSTRAMOS la información

        if (theaterDetailCard.getAddress() == null || theaterDetailCard.getAddress().equalsIgnoreCase("null")) {
            tviAddress.setText(getString(R.string.no_disponible));
        }

        if (theaterDetailCard.getPhone() == null || theaterDetailCard.getPhone().equalsIgnoreCase("null")) {
            tviPhone.setText(getString(R.string.no_disponible));
        }

        // PRICES
        if (theaterDetailCard.getPricesHtml() != null
                && !theaterDetailCard.getPricesHtml().equals("null")) {
            // Order of preference: HTML prices in the WebView, then plain text, then the
            // not-available text; each branch sets the visibility of both views so that only one
            // of them shows.
            wviPrices.setVisibility(View.VISIBLE);
            tviPrices.setVisibility(View.GONE);

            wviPrices.loadData(theaterDetailCard.getPricesHtml(), "text/html; charset=utf-8", null);
        } else if (theaterDetailCard.getPrices() != null
                    && !theaterDetailCard.getPrices().equals("null")) {
            tviPrices.setText(theaterDetailCard.getPrices());
            wviPrices.setVisibility(View.GONE);
            tviPrices.setVisibility(View.VISIBLE);
        } else {
            tviPrices.setText(getString(R.string.no_disponible));
            wviPrices.setVisibility(View.GONE);
            tviPrices.setVisibility(View.VISIBLE);
        }


        fabMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Locale.ENGLISH keeps a dot as the decimal separator, so latitude -12.05
                    // becomes "-12.050000" even on a locale that uses commas. startActivity throws
                    // when no app handles the waze scheme; that case falls through to the Google
                    // Maps activity, and a second failure shows a toast.
                    String uri = String.format(Locale.ENGLISH, "waze://?ll=%f,%f&navigate=yes",
                            theaterDetailCard.getLatitude(), theaterDetailCard.getLongitude());
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(intent);
                } catch (Exception e) {
                    try {
                        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)", theaterDetailCard.getLatitude(), theaterDetailCard.getLongitude(), theaterDetailCard.getName());
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(uri));
                        intent.setClassName("com.google.android.apps.maps",
                                "com.google.android.maps.MapsActivity");
                        startActivity(intent);
                    } catch (Exception e2) {
                        Toast.makeText(TheaterDetailActivity.this,
                                getString(R.string.msg_error_starting_navigation_app),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


        // Runs only once the map is ready. The marker sits at the theater coordinates with the
        // theater name as its title, the camera is moved to it at zoom 14, and gestures and zoom
        // controls are turned off, so the map is a fixed preview.
        if (mGoogleMap != null) {
            CameraUpdate cameraUpdate;

            // agregamos un marcador en el cine y movemos la cámara a esa ubicación
            Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(theaterDetailCard.getLatitude(), theaterDetailCard.getLongitude()))
                    .title(theaterDetailCard.getName()));
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(marker.getPosition());

            float zoom = 14;
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoom);
            mGoogleMap.moveCamera(cameraUpdate);
            mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
            mGoogleMap.getUiSettings().setAllGesturesEnabled(false);
        }
    }

    @Override
    public void onGetMovieTheaterError(PapayaError error) {
        // On a failed request only a connection toast is shown; the views keep their first state.
        Toast.makeText(this, getString(R.string.error_conexion), Toast.LENGTH_LONG).show();
    }
}
