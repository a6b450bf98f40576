/*
 * Shows the detail screen for one movie inside a movie detail activity. onCreate reads the movie
 * id, name and poster from the host activity's intent extras, and onCreateView binds the views and
 * asks ContentController for the movie's details, passing this fragment as the listener. The
 * controller reports back through three callbacks: startGetInfoMovies shows the spinner,
 * onMovieDetailComplete wraps the Movie in an InfoMovieBean and renders it through loadData, and
 * onMovieDetailError shows a message instead. loadData fills each text row or hides it, builds
 * rows of trailers, pictures, actors and directors, and passes the backdrop and slug to the host,
 * which it casts to MovieDetailActivity.
 */
package com.brisalin.content.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.content.activity.MovieDetailActivity;
import com.brisalin.content.activity.MovieGalleryActivity;
import com.brisalin.content.activity.PersonActivity;
import com.brisalin.content.bean.IconImage;
import com.brisalin.content.bean.InfoMovieBean;
import com.brisalin.content.bean.Movie;
import com.brisalin.content.bean.PersonBean;
import com.brisalin.content.controller.ContentController;
import com.brisalin.manager.PreferencesManager;
import com.crashlytics.android.Crashlytics;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.jalvedex.util.PapayaUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pe.jalvedex.common.FlavorConstants;
import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.movil.Configuracion;

/**
 * Receives the controller's callbacks itself, so the request made in onCreateView has this
 * fragment as its listener. The view fields are bound once in onCreateView and are read by
 * loadData and the visibility callbacks.
 */
public class MovieDetailFragment extends Fragment implements ContentController.MovieDetailListener {
    TextView tviOriginalNameText;
    TextView tviGenreText;
    TextView tviMovieRatingText;
    TextView tviMinutesText;
    TextView tviCountryText;
    TextView tviReleaseDateText;
    TextView tviSynopsisText;
    LinearLayout llaMediaItem;
    LinearLayout llaActorItem;
    LinearLayout llaDirectorItem;
    LinearLayout llaReleaseDate;
    LinearLayout llaDistributor;
    LinearLayout llaOriginalName;
    LinearLayout llaSynopsis;
    LinearLayout llaGenre;
    LinearLayout llaMovieRating;
    LinearLayout llaMinutes;
    LinearLayout llaCountry;
    LinearLayout llaActors;
    LinearLayout llaDirectors;
    LinearLayout llaTraPic;
    TextView tviMessage;
    NestedScrollView nsvMovieDetail;
    CircularProgressView progressView;
    /**
     * Stays null until onMovieDetailComplete builds it, and loadData does nothing while it is
     * null.
     */
    public InfoMovieBean infoMovieBean;
    String movieId;
    /**
     * Starts as the intent extra and is replaced by the loaded name in loadData, so the analytics
     * calls in the click handlers send the loaded name once data has arrived.
     */
    String movieName;
    Configuracion principal;
    /**
     * Used as the backdrop only when the loaded movie has no background image.
     */
    String moviePoster;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object is cast to Configuracion, so the app's Application class must be
        // that type; loadData later stores the movie's picture list on it.
        principal = (Configuracion) getActivity().getApplicationContext();
        // Without extras there is no movie id to request, so the host activity is closed.
        if (getActivity().getIntent() == null || getActivity().getIntent().getExtras() == null) {
            getActivity().finish();
        } else {
            movieId = getActivity().getIntent().getExtras().getString("movieId");
            movieName = getActivity().getIntent().getExtras().getString("movieName");
            moviePoster = getActivity().getIntent().getExtras().getString("moviePoster");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.movie_detail_fragment, container, false);
        tviOriginalNameText = (TextView) view.findViewById(R.id.tviOriginalNameText);
        tviGenreText = (TextView) view.findViewById(R.id.tviGenreText);
        tviMovieRatingText = (TextView) view.findViewById(R.id.tviMovieRatingText);
        tviMinutesText = (TextView) view.findViewById(R.id.tviMinutesText);
        tviCountryText = (TextView) view.findViewById(R.id.tviCountryText);
        tviReleaseDateText = (TextView) view.findViewById(R.id.tviReleaseDateText);
        tviSynopsisText = (TextView) view.findViewById(R.id.tviSynopsisText);
        llaMediaItem = (LinearLayout) view.findViewById(R.id.llaMediaItem);
        llaActorItem = (LinearLayout) view.findViewById(R.id.llaActorItem);
        llaDirectorItem = (LinearLayout) view.findViewById(R.id.llaDirectorItem);
        llaReleaseDate = (LinearLayout) view.findViewById(R.id.llaReleaseDate);
        llaDistributor = (LinearLayout) view.findViewById(R.id.llaDistributor);
        llaOriginalName = (LinearLayout) view.findViewById(R.id.llaOriginalName);
        llaSynopsis = (LinearLayout) view.findViewById(R.id.lla_Synopsis);
        llaGenre = (LinearLayout) view.findViewById(R.id.llaGenre);
        llaMovieRating = (LinearLayout) view.findViewById(R.id.llaMovieRating);
        llaMinutes = (LinearLayout) view.findViewById(R.id.llaMinutes);
        llaCountry = (LinearLayout) view.findViewById(R.id.llaCountry);
        tviMessage = (TextView) view.findViewById(R.id.tviMessage);
        nsvMovieDetail = (NestedScrollView) view.findViewById(R.id.nsvMovieDetail);
        progressView = (CircularProgressView) view.findViewById(R.id.progressView);
        llaActors = (LinearLayout) view.findViewById(R.id.llaActors);
        llaDirectors = (LinearLayout) view.findViewById(R.id.llaDirectors);
        llaTraPic = (LinearLayout) view.findViewById(R.id.llaTraPic);
        // The detail request is sent each time the view is created, with the country code and
        // location id read from preferences. If building or sending it throws, the exception is
        // logged to Crashlytics, no callback is expected, and the view is still returned.
        try {
            ContentController.getInstance().getMovieDetail(getActivity(), Configuracion.getHeaderBean(getActivity()),
                    movieId, PreferencesManager.getData("codpais"), PreferencesManager.getData("location_id"),
                    "30014", this);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return view;
    }


    /**
     * Copies every field of infoMovieBean into the views. A row is either filled or set to GONE,
     * and no branch here sets a hidden row back to VISIBLE, so a row hidden by one call stays
     * hidden on later calls. The casts to MovieDetailActivity require that activity as the host.
     */
    private void loadData() {
        if (infoMovieBean == null) {
            return;
        }
        movieName = infoMovieBean.name;
        // The loaded background image wins; otherwise the poster passed in the intent is used,
        // together with the movie's name and trailer.
        if (infoMovieBean.backgroundImage != null) {
            try {
                ((MovieDetailActivity) getActivity()).loadBackdrop(infoMovieBean.name, infoMovieBean.backgroundImage, infoMovieBean.trailer);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        } else {
            ((MovieDetailActivity) getActivity()).loadBackdrop(infoMovieBean.name, moviePoster, infoMovieBean.trailer);
        }
        ((MovieDetailActivity) getActivity()).setNameSlug(infoMovieBean.nameSlug);
        if (infoMovieBean.originalName != null) {
            tviOriginalNameText.setText(infoMovieBean.originalName);
        } else {
            llaOriginalName.setVisibility(View.GONE);
        }
        if (infoMovieBean.genre != null) {
            tviGenreText.setText(infoMovieBean.genre);
        } else {
            llaGenre.setVisibility(View.GONE);
        }
        if (infoMovieBean.rating != null) {
            tviMovieRatingText.setText(infoMovieBean.rating);
        } else {
            llaMovieRating.setVisibility(View.GONE);
        }
        // "0min" counts as an unknown length, so a zero-minute runtime hides the row just as null
        // does.
        if (infoMovieBean.minutes != null && !infoMovieBean.minutes.equals("0min")) {
            tviMinutesText.setText(infoMovieBean.minutes);
        } else {
            llaMinutes.setVisibility(View.GONE);
        }
        if (infoMovieBean.country != null) {
            tviCountryText.setText(infoMovieBean.country);
        } else {
            llaCountry.setVisibility(View.GONE);
        }
        // Stays null when there is no release date, and that hides the row. With US locale,
        // "2019-03-07" is parsed and shown as "Mar 07, 2019". If parsing fails, the raw string is
        // shown unchanged.
        String dateReleaseFormat = null;
        if (infoMovieBean.releaseDate != null) {
            SimpleDateFormat dateFormatOrigin = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            try {
                Date dateReleaseOrigin = dateFormatOrigin.parse(infoMovieBean.releaseDate);
                SimpleDateFormat dateFormatNew = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
                dateReleaseFormat = dateFormatNew.format(dateReleaseOrigin);
            } catch (ParseException e) {
                e.printStackTrace();
                dateReleaseFormat = infoMovieBean.releaseDate;
            }
        }
        if (dateReleaseFormat != null) {
            tviReleaseDateText.setText(dateReleaseFormat);
        } else {
            llaReleaseDate.setVisibility(View.GONE);
        }
        // Becomes true if either trailers or pictures added items. Both go into the same
        // llaMediaItem row, and the whole section is hidden only when both lists are null or
        // empty.
        boolean existImagesTrailers = false;
        if (infoMovieBean.trailersUrl != null && infoMovieBean.trailersUrl.size() > 0) {
            // The shared row is cleared only in this branch, so when trailers exist the pictures
            // are appended after them.
            llaMediaItem.removeAllViews();
            int sizeTrailer = infoMovieBean.trailersUrl.size();
            for (int i = 0; i < sizeTrailer; i++) {
                LinearLayout llaTrailerItem = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.trailer_picture_item, null);
                ImageView iviMovieTrailer = (ImageView) llaTrailerItem.findViewById(R.id.iviMedia);
                ImageView iviPlayTrailer = (ImageView) llaTrailerItem.findViewById(R.id.iviPlayTrailer);
                // The play icon is shown for trailers, except in the Village flavor. In that
                // flavor the tap handler below also returns at once, so trailers are shown but
                // cannot be opened.
                iviPlayTrailer.setVisibility(View.VISIBLE);
                if (FlavorConstants.INSTANCE.isVillage()) {
                    iviPlayTrailer.setVisibility(View.GONE);
                }
                // The pixel width from the dimension resource goes to PapayaUtil.getURLMovie along
                // with the item's image to form the URL that Glide loads. The stub placeholder
                // shows until the image arrives.
                int width = getResources().getDimensionPixelSize(R.dimen.movie_detail_width);
                String imageUrlTrailer = PapayaUtil.getURLMovie(infoMovieBean.trailersUrl.get(i).getImage(), width);
                Glide.with(this).load(imageUrlTrailer).apply(new RequestOptions().placeholder(R.drawable.stub).centerCrop())
                        .transition(new DrawableTransitionOptions().crossFade()).into(iviMovieTrailer);
                // The tag keeps the IconImage for this row, so the shared listener reads the URL
                // of the row that was tapped, not a loop variable.
                llaTrailerItem.setTag(infoMovieBean.trailersUrl.get(i));
                llaTrailerItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (FlavorConstants.INSTANCE.isVillage()) {
                            return;
                        }
                        IconImage video = (IconImage) view.getTag();
                        try {
                            // An analytics failure is logged and does not stop the trailer from
                            // opening.
                            AnalyticsManager.movieViewed(movieId, movieName, "Trailer");
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                        // Opens the trailer URL with ACTION_VIEW, letting whatever app handles
                        // that URI play it.
                        Intent intentTrailer = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(video.getUrl()));
                        startActivity(intentTrailer);
                    }
                });
                llaMediaItem.addView(llaTrailerItem);
            }
            existImagesTrailers = true;
        }
        if (infoMovieBean.imagesUrl != null && infoMovieBean.imagesUrl.size() > 0) {
            // The gallery intent carries only the position "pos", so the full picture list is
            // stored on the application object for the gallery screen.
            principal.currentImages = infoMovieBean.imagesUrl;
            int sizePictures = infoMovieBean.imagesUrl.size();
            for (int i = 0; i < sizePictures; i++) {
                LinearLayout llaPictureItem = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.trailer_picture_item, null);
                ImageView iviMoviePicture = (ImageView) llaPictureItem.findViewById(R.id.iviMedia);
                ImageView iviPlayTrailer = (ImageView) llaPictureItem.findViewById(R.id.iviPlayTrailer);
                // Pictures never show the play icon, which the trailer rows above may show.
                iviPlayTrailer.setVisibility(View.GONE);
                int width = getResources().getDimensionPixelSize(R.dimen.movie_detail_width);
                String imageUrlPicture = PapayaUtil.getURLMovie(infoMovieBean.imagesUrl.get(i), width);
                Glide.with(this).load(imageUrlPicture).
                        apply(new RequestOptions().centerCrop().placeholder(R.drawable.stub))
                        .transition(new DrawableTransitionOptions().crossFade()).into(iviMoviePicture);
                // The tag holds the boxed loop index, and the click handler unboxes it back to an
                // int to use as the gallery start position.
                llaPictureItem.setTag(i);
                llaPictureItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            AnalyticsManager.movieViewed(movieId, movieName, "Gallery");
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                        Intent galleryIntent = new Intent(getActivity(), MovieGalleryActivity.class);
                        int position = (int) view.getTag();
                        galleryIntent.putExtra("pos", position);
                        startActivity(galleryIntent);
                    }
                });
                llaMediaItem.addView(llaPictureItem);
            }
            existImagesTrailers = true;
        }
        if (!existImagesTrailers) {
            llaTraPic.setVisibility(View.GONE);
        }
        // A null or empty actor list hides the whole actors section. Otherwise the container is
        // cleared first so a repeated call does not duplicate rows.
        if (infoMovieBean.actors != null && infoMovieBean.actors.size() != 0) {
            llaActorItem.removeAllViews();
            int sizeActors = infoMovieBean.actors.size();
            for (int i = 0; i < sizeActors; i++) {
                LinearLayout llaActorsItem = (LinearLayout) getActivity().getLayoutInflater().
                        inflate(R.layout.person_item_layout, null);
                final ImageView roundCivActor = (ImageView) llaActorsItem.findViewById(R.id.civPerson);
                PersonBean actor = infoMovieBean.actors.get(i);
                final String actorImageUrl = actor.getUrl();
                // asBitmap makes Glide deliver a Bitmap to setResource, which wraps it in a
                // circular RoundedBitmapDrawable. The thumb_artist placeholder shows until the
                // image loads or if it fails.
                Glide.with(this).asBitmap().load(actorImageUrl)
                        .apply(new RequestOptions().placeholder(R.drawable.thumb_artist).centerCrop())
                        .into(new BitmapImageViewTarget(roundCivActor) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                // The load can finish after the fragment has left its activity,
                                // when getActivity() returns null. The catch logs that failure
                                // instead of crashing.
                                try {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    roundCivActor.setImageDrawable(circularBitmapDrawable);
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                }
                            }
                        });
                TextView tviActorName = (TextView) llaActorsItem.findViewById(R.id.tviName);
                tviActorName.setText(actor.getName());
                String personId = actor.getId();
                // Only actors with a non-empty id get a tag and a click listener. The others are
                // shown but do nothing when tapped.
                if (personId != null && !personId.equals("")) {
                    llaActorsItem.setTag(actor);
                    llaActorsItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PersonBean personBean = (PersonBean) v.getTag();
                            Intent intentPersonDetail = new Intent(getActivity(), PersonActivity.class);
                            // PersonActivity receives the person's id and name as the extras "id"
                            // and "personName".
                            intentPersonDetail.putExtra("id", personBean.getId());
                            intentPersonDetail.putExtra("personName", personBean.getName());
                            startActivity(intentPersonDetail);
                        }
                    });
                }
                llaActorItem.addView(llaActorsItem);
            }
        } else {
            llaActors.setVisibility(View.GONE);
        }
        // Directors follow the same steps as actors: clear the container, load a circular image,
        // and make a row clickable only when the person has a non-empty id.
        if (infoMovieBean.directors != null && infoMovieBean.directors.size() != 0) {
            llaDirectorItem.removeAllViews();
            int sizeDirectors = infoMovieBean.directors.size();
            for (int i = 0; i < sizeDirectors; i++) {
                LinearLayout llaDirectorsItem = (LinearLayout) getActivity().getLayoutInflater().
                        inflate(R.layout.person_item_layout, null);
                final ImageView roundCivDirector = (ImageView) llaDirectorsItem.findViewById(R.id.civPerson);
                PersonBean director = infoMovieBean.directors.get(i);
                final String directorImageUrl = director.getUrl();
                Glide.with(this).asBitmap().load(directorImageUrl)
                        .apply(new RequestOptions().placeholder(R.drawable.thumb_artist).centerCrop())
                        .into(new BitmapImageViewTarget(roundCivDirector) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                try {
                                    // Same guard as for actors: a null activity when the image
                                    // arrives is caught and logged.
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    roundCivDirector.setImageDrawable(circularBitmapDrawable);
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                }
                            }
                        });
                TextView tviDirectorName = (TextView) llaDirectorsItem.findViewById(R.id.tviName);
                tviDirectorName.setText(director.getName());
                String personId = director.getId();
                if (personId != null && !personId.equals("")) {
                    llaDirectorsItem.setTag(director);
                    llaDirectorsItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PersonBean personBean = (PersonBean) v.getTag();
                            Intent intentPersonDetail = new Intent(getActivity(), PersonActivity.class);
                            intentPersonDetail.putExtra("id", personBean.getId());
                            intentPersonDetail.putExtra("personName", personBean.getName());
                            startActivity(intentPersonDetail);
                        }
                    });
                }
                llaDirectorItem.addView(llaDirectorsItem);
            }
        } else {
            llaDirectors.setVisibility(View.GONE);
        }
        // The synopsis is filled last. Like the other text rows, a null value hides its section.
        if (infoMovieBean.synopsis != null) {
            tviSynopsisText.setText(infoMovieBean.synopsis);
        } else {
            llaSynopsis.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces both the spinner and the content with the message. It is reached from
     * onMovieDetailError after that method's isAdded check.
     */
    public void showError(String error) {
        tviMessage.setText(error);
        tviMessage.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        nsvMovieDetail.setVisibility(View.GONE);
    }

    /**
     * Called by the controller when the request starts. It hides both the content and any earlier
     * error so only the spinner shows.
     */
    @Override
    public void startGetInfoMovies() {
        nsvMovieDetail.setVisibility(View.GONE);
        tviMessage.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMovieDetailComplete(Movie movie) {
        // The response can arrive after the fragment is detached, when getActivity() and the
        // views' context are no longer usable, so it is dropped.
        if (!isAdded()) {
            return;
        }
        // A non-null deep-link URL is saved in preferences under "baseMovieUrl". A null one leaves
        // any earlier saved value in place.
        if (movie.getDeepLinkMovieUrl() != null) {
            PreferencesManager.setData("baseMovieUrl", movie.getDeepLinkMovieUrl());
        }
        // The local variable shadows the field. The field must be assigned before loadData runs,
        // because loadData reads the field and returns at once while it is null.
        InfoMovieBean infoMovieBean = new InfoMovieBean();
        infoMovieBean.setData(getActivity(), movie);
        this.infoMovieBean = infoMovieBean;
        loadData();
        // The content is revealed only after loadData has bound every row, so partly filled views
        // are never visible.
        progressView.setVisibility(View.GONE);
        tviMessage.setVisibility(View.GONE);
        nsvMovieDetail.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMovieDetailError(PapayaError papayaError) {
        // Same detachment guard as the success path, because getString needs an attached context.
        if (!isAdded()) {
            return;
        }
        showError(getString(R.string.error_no_info_movie_detail));
    }
}
