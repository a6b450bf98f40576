/*
 * Shows a swipeable pager over the image list held in the application-wide Configuracion object
 * (currentImages), opened at the index passed as the "pos" extra. This screen only reads that
 * list, so it must be filled before the screen opens. With no extras at all it finishes at once.
 */
package com.brisalin.content.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.content.activity.adapter.MovieGalleryAdapter;

import pe.jalvedex.framework.PapayaActivity;
import pe.jalvedex.movil.Configuracion;

public class MovieGalleryActivity extends PapayaActivity {

    Configuracion config;
    private ViewPager gallery;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_gallery_activity);

        config = ((Configuracion)getApplicationContext());
        gallery = (ViewPager) findViewById(R.id.vpaMovieImages);

        if(getIntent().getExtras() == null){
            finish();
            return;
        }

        // getInt returns 0 when "pos" is absent, so the gallery then opens on the first image.
        int currentPosition = getIntent().getExtras().getInt("pos");
        MovieGalleryAdapter galleryAdapter = new MovieGalleryAdapter(this,config.currentImages);
        gallery.setAdapter(galleryAdapter);
        gallery.setCurrentItem(currentPosition);
        AnalyticsManager.sendScreen(getString(R.string.track_gallery_movie), ((Configuracion) getApplicationContext()).getTracker());
    }

}
