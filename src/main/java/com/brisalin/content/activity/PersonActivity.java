/*
 * Shows the detail screen of one person. onCreate reads the id (and the optional name) from the
 * intent, reads the stored billboard and asks ContentController for the person, with this activity
 * as the listener. The controller's callbacks drive the view states: startGetPerson shows the
 * spinner, and onGetPersonError or an exception while starting the request shows the message.
 * onGetPersonComplete stores the person and calls loadData, which fills the fields, orders the
 * movie list and builds one tappable poster per movie. haveInformation is shared by loadData and
 * onGetPersonComplete and decides whether the filled page or the error message stays on screen.
 */
package com.brisalin.content.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.content.bean.Billboard;
import com.brisalin.content.bean.Movie;
import com.brisalin.content.bean.Person;
import com.brisalin.content.controller.ContentController;
import com.brisalin.content.dao.BillboardDao;
import com.brisalin.manager.PreferencesManager;
import com.crashlytics.android.Crashlytics;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.jalvedex.util.PapayaUtil;

import java.util.ArrayList;
import java.util.List;

import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.framework.PapayaActivity;
import pe.jalvedex.movil.Configuracion;

public class PersonActivity extends PapayaActivity implements ContentController.GetPersonListener {

    /**
     * Intent extra keys: INTENT_ID is read in onCreate without a check, while INTENT_NAME is read
     * only when the intent has it.
     */
    public static final String INTENT_NAME = "personName";
    public static final String INTENT_ID = "id";

    LinearLayout llaOriginalName, llaBirthDate, llaHeight, llaBiography, llaMovieItem, llaMovies;
    TextView tviOriginalNameText, tviBirthDateText, tviHeightText, tviMessage;
    WebView wviBiography;
    CircularProgressView progressView;
    NestedScrollView nsvPerson;
    CollapsingToolbarLayout collapsingToolbar;
    String personId, personName;
    Person person;
    BillboardDao billboardDao;
    Billboard billboard;
    /**
     * Set to false in onCreate before the request and to true in loadData when the real name,
     * birth date, height or biography is shown; the movie list never sets it.
     */
    Boolean haveInformation;
    Configuracion config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_activity);

        tviMessage = findViewById(R.id.tviMessage);
        progressView = findViewById(R.id.progressView);
        nsvPerson = findViewById(R.id.nsvPerson);
        llaOriginalName = findViewById(R.id.llaOriginalName);
        llaBirthDate = findViewById(R.id.llaBirthDate);
        llaHeight = findViewById(R.id.llaHeight);
        llaBiography = findViewById(R.id.llaBiography);
        llaMovieItem = findViewById(R.id.llaMovieItem);
        llaMovies = findViewById(R.id.llaMovies);
        wviBiography = findViewById(R.id.wviBiography);

        tviOriginalNameText = findViewById(R.id.tviOriginalNameText);
        tviBirthDateText = findViewById(R.id.tviBirthDateText);
        tviHeightText = findViewById(R.id.tviHeightText);

        // Guardamos la información del billboard para saber que peliculas están en cartelera
        billboardDao = new BillboardDao();
        // The stored billboard is read before the request is made. loadData uses it to put movies
        // currently showing ahead of the rest; it is null when none is stored.
        org.json.JSONObject jsonBillboard = billboardDao.getJSONBillboard(this);
        billboard = billboardDao.parseBillboard(jsonBillboard);

        config = (Configuracion) getApplicationContext();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // agregamos la flecha al toolbar
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

        // obtenemos el person id y el person name desde el intent
        personId = getIntent().getExtras().getString(INTENT_ID);

        // The name extra is optional. Without it the title starts as "..." until the person
        // arrives, and loadData then shows the loaded name.
        if (getIntent().hasExtra(INTENT_NAME))
            personName = getIntent().getExtras().getString(INTENT_NAME);

        if (personName == null)
            personName = "...";

        // configuramos el collapsing toolbar
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(personName);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);

        collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBarPlus1);
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBarPlus1);

        // Reset before the request starts, so the value is already set when onGetPersonComplete
        // reads it.
        haveInformation = false;
        // An exception thrown while starting the request shows the error message.
        try {
            ContentController contentController = ContentController.getInstance();
            contentController.getPerson(this,
                    Configuracion.getHeaderBean(this),
                    personId,
                    PreferencesManager.getCurrentCountry(),
                    this);
        } catch (Exception e) {
            showError(getString(R.string.error_no_person_detail));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sends the person screen name to analytics on every resume, including when returning from
        // a movie detail.
        String screenName = getString(R.string.track_person);
        AnalyticsManager.sendScreen(screenName, ((Configuracion) getApplicationContext()).getTracker());
    }

    /**
     * Needs person to be non-null; it is only called from onGetPersonComplete, after the null
     * check and the assignment.
     */
    private void loadData() {

        if (person.getHeadShotImage() != null)
            loadBackdrop(person.getHeadShotImage().getUrl());

        // The title is replaced when the name extra was missing (the "..." placeholder) or empty.
        if (personName == null || personName.equals("") || personName.equals("..."))  {
            personName = person.getName();
            collapsingToolbar.setTitle(personName);
        }

        // SOBRE LA PERSONA

        if (person.getRealName() != null) {
            tviOriginalNameText.setText(person.getRealName());
            haveInformation = true;
        } else {
            llaOriginalName.setVisibility(View.GONE);
        }

        String simpleBirthDate = null;
        // The birth date section is hidden both when the date is missing and when formatting it
        // gives null.
        if (person.getBirthDate() != null) {
            simpleBirthDate = PapayaUtil.simpleDateFormat(person.getBirthDate());
        }
        if (simpleBirthDate != null) {
            tviBirthDateText.setText(simpleBirthDate);
            haveInformation = true;
        } else {
            llaBirthDate.setVisibility(View.GONE);
        }

        if (person.getHeight() != null) {
            tviHeightText.setText(person.getHeight());
            haveInformation = true;
        } else {
            llaHeight.setVisibility(View.GONE);
        }

        if (person.getBiographyHtml() != null) {
            // The HTML string goes straight into the WebView; the charset is declared in the MIME
            // type because the encoding argument is null.
            wviBiography.loadData(person.getBiographyHtml(), "text/html; charset=utf-8", null);
            haveInformation = true;
        } else {
            llaBiography.setVisibility(View.GONE);
        }

        // Movies are listed whenever the person has any; billboard movies, when there are some,
        // only go first.
        List<Movie> movies = person.getMovies();
        List<Movie> billboardMovies = billboard != null ? billboard.getMovies() : null;


        // ordenamos las peliculas: primero las que están en cartelera y luego el resto
        // nos aseguramos de que las peliculas no se repitan
        boolean addMovie;
        List<Movie> result = new ArrayList<>();
        // Example: person movies [A, B, C] and billboard [C, X] give result [C, A, B]; the first
        // pass keeps the person's own order among showing movies, and the second skips any id
        // already in result.
        if (movies != null && movies.size() > 0) {

            // agregamos las que están en cartelera
            for (int i = 0; i < movies.size(); i++) {
                for (int j = 0; billboardMovies != null && j < billboardMovies.size(); j++) {
                    if (movies.get(i).getId().equals(billboardMovies.get(j).getId())) {
                        result.add(movies.get(i));
                    }
                }
            }

            // agregamos el resto de las películas, las que no ya se agregaron....
            for (int i = 0; i < movies.size(); i++) {
                // addMovie starts true for each movie and turns false as soon as its id matches
                // one already in result, so each movie is added once after the first pass.
                addMovie = true;
                for (int j = 0; j < result.size(); j++) {
                    if (movies.get(i).getId().equals(result.get(j).getId())) {
                        addMovie = false;
                    }
                }
                if (addMovie) {
                    result.add(movies.get(i));
                }
            }
        }

        // mostramos las películas
        if (result.size() > 0)
            llaMovieItem.removeAllViews();
        else
            llaMovies.setVisibility(View.GONE);

        // Old items are removed only when there is something to add; an empty result hides the
        // whole movies section instead. A movie without a poster image gets no item, because the
        // view is only built and added inside the poster branch.
        for (int i = 0; i < result.size(); i++) {
                LinearLayout movieItem = (LinearLayout) getLayoutInflater().inflate(R.layout.movie_item, null);
                ImageView poster = movieItem.findViewById(R.id.iviMedia);

                if (result.get(i).getPosterImage() != null) {

                    // obtenemos el width exacto del poster
                    int widthImg = getResources().getDimensionPixelSize(R.dimen.activity_person);

                    // obtenemos la url inteligente del poster
                    String urlPoster = PapayaUtil.getURLMovie(result.get(i).getPosterImage().getUrl(), widthImg);

                    // The poster URL comes from PapayaUtil.getURLMovie with the pixel width of
                    // R.dimen.activity_person; Glide shows the stub drawable while it loads,
                    // center-crops it and cross-fades it in.
                    Glide.with(this)
                            .load(urlPoster)
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.stub)
                                    .centerCrop())
                            .transition(new DrawableTransitionOptions()
                                    .crossFade())
                            .into(poster);

                    // seteamos el tag al root view
                    movieItem.setTag(result.get(i));

                    // The movie is stored as the item's tag, so the listener reads the tapped
                    // movie from the view and not from the loop index.
                    View.OnClickListener clickListener = new View.OnClickListener() {
                        public void onClick(View view) {

                            Movie movie = (Movie) view.getTag();
                            // String.valueOf turns a null id or name into the text "null" instead
                            // of throwing.
                            String movieId = String.valueOf(movie.getId());
                            String movieName = String.valueOf(movie.getName());
                            String posterUrl = null;
                            if (movie.getPosterImage() != null)
                                posterUrl = String.valueOf(movie.getPosterImage().getUrl());

                            // obtenemos la información de la película seleccionada desde el tag
                            Intent intent = new Intent(PersonActivity.this, MovieDetailActivity.class);
                            intent.putExtra("movieId", movieId);
                            intent.putExtra("movieName", movieName);
                            intent.putExtra("movieInDetail", true);
                            intent.putExtra("nameSlug", movie.getNameSlug());
                            if (movie.getTrailerVideo() != null) {
                                intent.putExtra("movieTrailer", movie.getTrailerVideo().getUrl());
                            }

                            // The poster URL is rebuilt for R.dimen.movie_item_width before being
                            // passed on, and the detail screen is started only inside this branch,
                            // so it opens only when the movie has a poster URL.
                            if (posterUrl != null) {

                                // obtenemos el dimen exacto para esta imagen
                                int widthImg = getResources().getDimensionPixelSize(R.dimen.movie_item_width);

                                // obtenemos la url inteligente
                                posterUrl = PapayaUtil.getURLMovie(posterUrl, widthImg);
                                intent.putExtra("moviePoster", posterUrl);

                                startActivity(intent);
                            }
                            // The analytics call runs on every tap; any exception from it is sent
                            // to Crashlytics and not rethrown.
                            try {
                                AnalyticsManager.movieViewed(movieId, movieName, "PersonMovies");
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                        }
                    };
                    movieItem.setOnClickListener(clickListener);
                    llaMovieItem.addView(movieItem);
                }
        }
    }

    /**
     * Loads the header image for the screen width: Glide shows the thumbnail request built by
     * getURLThumbnailOnlyW until the full backdrop URL loads, and both are center-cropped. Any
     * exception, for example while building the URLs, is only logged to Crashlytics.
     */
    public void loadBackdrop(String imageUrl) {
        try {
            DisplayMetrics displayMetrics = PapayaUtil.getDisplayMetrics(getApplicationContext());
            int widthPixelsScreen = displayMetrics.widthPixels;
            String backdropUrl = PapayaUtil.getURLMovieBackground(imageUrl, widthPixelsScreen);
            String photoThumbnailUrl = PapayaUtil.getURLThumbnailOnlyW(imageUrl, widthPixelsScreen);

            ImageView backdrop = findViewById(R.id.backdrop);

            Glide.with(this)
                    .load(backdropUrl)
                    .apply(new RequestOptions()
                            .centerCrop())
                    .thumbnail(Glide
                            .with(this)
                            .load(photoThumbnailUrl)
                            .apply(new RequestOptions()
                                    .centerCrop()))
                    .into(backdrop);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Error state: only the message stays visible, and the spinner and the content scroll view are
     * hidden.
     */
    public void showError(String error) {
        tviMessage.setText(error);
        tviMessage.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        nsvPerson.setVisibility(View.GONE);
    }

    /**
     * Loading state, used when the controller starts the request: content and message hidden,
     * spinner visible.
     */
    @Override
    public void startGetPerson() {
        nsvPerson.setVisibility(View.GONE);
        tviMessage.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGetPersonComplete(Person person) {
        // A null person is ignored, and the views keep whatever state they had.
        if (person == null) return;

        this.person = person;
        loadData();

        // The content is made visible first. If loadData found none of the four detail fields,
        // showError then hides it again and shows the message, so a person with only movies ends
        // on the error screen.
        progressView.setVisibility(View.GONE);
        tviMessage.setVisibility(View.GONE);
        nsvPerson.setVisibility(View.VISIBLE);

        if (!haveInformation) {
            showError(getString(R.string.error_no_person_detail));
        }
    }

    @Override
    public void onGetPersonError(PapayaError error) {
        // Any error from the controller shows the same message used when no detail is available.
        showError(getString(R.string.error_no_person_detail));
    }
}
