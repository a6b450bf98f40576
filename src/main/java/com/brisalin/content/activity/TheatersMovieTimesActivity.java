/*
 * Hosts MovieTimesTheaterFragment for one theater. The theater id and name come from the intent
 * extras or, for a VIEW intent, from a deep link, and are written back into the intent so they
 * stay with it. After that the fragment is placed in the layout and the title is set. The options
 * menu opens TheaterDetailActivity for the same theater.
 */
package com.brisalin.content.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.content.activity.fragment.MovieTimesTheaterFragment;
import com.crashlytics.android.Crashlytics;

import java.util.List;

import pe.jalvedex.framework.PapayaActivity;
import pe.jalvedex.movil.Configuracion;

public class TheatersMovieTimesActivity extends PapayaActivity {

    public static final String KEY_NAME = "theaterName";
    public static final String KEY_ID = "id";
    public static final String KEY_CHAIN_ID = "theaterChainId";


    /**
     * Set from the extras, then overwritten when a deep link is parsed; theaterName stays null
     * when neither source gives one.
     */
    String idTheater, theaterName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras() != null) {
            idTheater = getIntent().getExtras().getString(KEY_ID);
            theaterName = getIntent().getExtras().getString(KEY_NAME);
        }

        // deep links
        try {
            // SE CAPTURA EL DEEP LINK
            String action = getIntent().getAction();
            Uri data = getIntent().getData();

            if (Intent.ACTION_VIEW.equals(action) && data != null) {
                String scheme = data.getScheme();
                String path = data.getPath();

                if (scheme != null && path != null) {
                    if (scheme.equals("https")) {
                        // Example: path "/cines/royal-centro-123" gives id "123"; a path without
                        // "-" makes lastIndexOf return -1, so the whole path becomes the id.
                        int pos = path.lastIndexOf("-");
                        idTheater = path.substring(pos + 1);

                        getIntent().putExtra(KEY_ID, idTheater);
                    } else if (scheme.equalsIgnoreCase("royalfilms")) {
                        // el primer segmento del path es el id del cine y el segundo su nombre
                        List<String> pathSegments = data.getPathSegments();

                        // Example: path segments ["12", "Royal-Centro"] give id "12" and name
                        // "Royal Centro"; an empty path throws here, and the exception is logged
                        // by the catch below.
                        idTheater = pathSegments.get(0);
                        getIntent().putExtra(KEY_ID, idTheater);

                        // si tiene name, el name lleva un guion en lugar de espacios, los reemplazamos
                        if (pathSegments.size() > 1) {
                            theaterName = pathSegments.get(1).replace("-", " ");
                            getIntent().putExtra(KEY_NAME, theaterName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        // Deep-link parsing runs before the layout and the fragment are created, so the intent
        // already carries the final id and name when the fragment is added.
        setContentView(R.layout.theaters_movietimes_activity);

        MovieTimesTheaterFragment theaterMovieTimeFragment = new MovieTimesTheaterFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();

        LinearLayout llaMovieTimesTheaterFragment = findViewById(R.id.llaMovieTimesTheaterFragment);
        llaMovieTimesTheaterFragment.setBackgroundColor(getResources().getColor(R.color.window_background));
        // commitAllowingStateLoss lets the transaction commit even after the activity state was
        // saved, at the cost of that transaction being lost if the state is restored.
        fragmentManager.beginTransaction()
                .replace(R.id.llaMovieTimesTheaterFragment, theaterMovieTimeFragment)
                .commitAllowingStateLoss();

        getSupportActionBar().setTitle(theaterName);
    }

    @Override
    protected void onResume() {
        super.onResume();

        String screenName = "MovieTimesByTheater";
        AnalyticsManager.sendScreen(screenName, ((Configuracion) getApplicationContext()).getTracker());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_theater_movie_time, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_detail_theater:
                startTheaterDetail();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The id goes under TheaterDetailActivity.KEY_ID ("idTheater"), not this class's "id"; the
     * name key is "theaterName" in both classes.
     */
    void startTheaterDetail() {
        Intent intent = new Intent(this, TheaterDetailActivity.class);
        intent.putExtra(KEY_NAME, theaterName);
        intent.putExtra(TheaterDetailActivity.KEY_ID, idTheater);
        startActivity(intent);
    }
}
