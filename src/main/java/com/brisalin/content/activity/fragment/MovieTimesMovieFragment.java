/*
 * Loads the showtimes of one movie, whose id comes from the activity's intent, through
 * ContentController and renders them as a horizontal strip of date buttons above a RecyclerView of
 * theater cards. onCreateView sends the first request with an empty date. The controller answers
 * through the GetMovieTimesListener callbacks, and onGetMovieTimesComplete rebuilds the strip,
 * turns the response into cards via TheaterDao and hands them to MovieTimesByMovieAdapter. Tapping
 * a date stores it in currentDate and sends a new request, and currentDate then decides which
 * later responses are accepted. Each callback leaves exactly one of the progress view, the message
 * text and the list visible.
 */
package com.brisalin.content.activity.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisalin.R;
import com.brisalin.content.activity.adapter.MovieTimesByMovieAdapter;
import com.brisalin.content.activity.layout.DateMovieTimeLayout;
import com.brisalin.content.activity.layout.SeparatorLayout;
import com.brisalin.content.bean.TheaterCard;
import com.brisalin.content.bean.TypeReplace;
import com.brisalin.content.controller.ContentController;
import com.brisalin.content.dao.TheaterDao;
import com.brisalin.manager.PreferencesManager;
import com.crashlytics.android.Crashlytics;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.jalvedex.util.GPSTracker;
import com.jalvedex.util.PapayaUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.movil.Configuracion;

/**
 * Page with list of Movie Times by Theater -> For X movie - All theaters
 *
 * Shows the movie times of one movie across all theaters, with a strip of date buttons that
 * each reload the listing for that date.
 */
public class MovieTimesMovieFragment extends Fragment implements ContentController.GetMovieTimesListener {

    RecyclerView rviMovieTimes;
    CircularProgressView progressView;
    TextView tviMessage;

    HorizontalScrollView hscDates;
    LinearLayout llaDates;

    /**
     * Null until the first successful response; the adapter is built with this value in
     * onCreateView and later receives new lists through updateList.
     */
    List<TheaterCard> theaterCardList;
    MovieTimesByMovieAdapter adapter;
    String idMovie;
    String idTheater;
    /**
     * Date whose listing is shown or being requested. It is null before the first response and is
     * afterwards set either from the response or by a date tap just before its request, and it is
     * used to drop responses for any other date.
     */
    String currentDate;

    LinearLayoutManager lManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras the hosting activity is closed and idMovie and idTheater stay null; both
        // ids are passed to every request.
        if(getActivity().getIntent()!=null && getActivity().getIntent().getExtras()!=null){
            idMovie = getActivity().getIntent().getExtras().getString("movieId");
            idTheater = getActivity().getIntent().getExtras().getString("theaterId");
        }else{
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.movietimes_movie_fragment, container,false);

        rviMovieTimes = (RecyclerView) v.findViewById(R.id.rviMovieTimes);

        hscDates = (HorizontalScrollView) v.findViewById(R.id.hscDates);
        llaDates = (LinearLayout) v.findViewById(R.id.llaDates);

        progressView = (CircularProgressView) v.findViewById(R.id.progressView);
        tviMessage = (TextView) v.findViewById(R.id.tviMessage);

        lManager = new LinearLayoutManager(getActivity());

        rviMovieTimes.setLayoutManager(lManager);

        // On first creation theaterCardList is still null here; the real list arrives later
        // through adapter.updateList.
        adapter = new MovieTimesByMovieAdapter(getActivity(), theaterCardList);
        rviMovieTimes.setAdapter(adapter);

        //Get Movietimes
        ContentController.getInstance().getMovieTimes(getActivity(), Configuracion.getHeaderBean(getActivity()), idTheater, idMovie,
                PreferencesManager.getData("current_ubigeo"), PreferencesManager.getData("city_id"), "", "30014", this);

        return v;
    }

    /**
     * Replaces the list and spinner with the given text; reused for empty, failed and unparsable
     * responses.
     */
    public void showError(String mens) {

        tviMessage.setText(mens);

        tviMessage.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        rviMovieTimes.setVisibility(View.GONE);

    }

    @Override
    public void startGetMovieTimes() {

        progressView.setVisibility(View.VISIBLE);
        tviMessage.setVisibility(View.GONE);
        rviMovieTimes.setVisibility(View.GONE);

    }

    @Override
    public void onGetMovieTimesComplete(JSONObject response) {

        // The response may arrive after the fragment has been detached, when getString and
        // getActivity no longer work, so it is ignored.
        if(!isAdded()){
            return;
        }

        try {

            JSONArray datesList = response.getJSONArray("dates");

            if(datesList==null || datesList.length()==0){

                showError(getString(R.string.error_no_showtimes_movie));
                return;

            }

            // A response for a date other than the one last selected is stale, for example an
            // earlier tap answered late, and is discarded without touching the views.
            if(currentDate!=null) {
                if (!currentDate.equalsIgnoreCase(response.getString("date"))) {

                    return;

                }
            }

            llaDates.removeAllViews();

            String today = response.getString("today");
            String actualDate = response.getString("date");

            JSONArray datesTweak = null;
            boolean datesVanilla = true;

            // When the first offered date isn't today, today is put in front so the strip starts
            // with it: with today T and dates [A, B], datesTweak becomes [T, A, B].
            if(!datesList.get(0).equals(today)){

                datesTweak = new JSONArray();

                for(int i=0; i<datesList.length()+1; i++){
                    if(i==0){
                        datesTweak.put(today);
                    }else{
                        datesTweak.put(datesList.get(i-1));
                    }
                }

                // On the first load the selection moves to today and datesVanilla stays true, so
                // the theater list below is skipped and error_no_movietimes is shown under a strip
                // with today selected; after a tap the response's own date is kept.
                if(currentDate==null){
                    actualDate = today;
                }else{
                    datesVanilla = false;
                }

            }else{
                datesTweak = datesList;
                datesVanilla = false;
            }

            currentDate = actualDate;

            int limit = datesTweak.length();

            for(int i=0; i<limit; i++){

                final DateMovieTimeLayout dateLay = new DateMovieTimeLayout(getActivity());

                // Today's button uses its own setter; any button is drawn selected when its date
                // equals currentDate, compared without case.
                if (today.equals(datesTweak.getString(i))) {
                    dateLay.setDateToday(datesTweak.getString(i), currentDate.equalsIgnoreCase(datesTweak.getString(i)));
                } else {
                    dateLay.setDate(datesTweak.getString(i), currentDate.equalsIgnoreCase(datesTweak.getString(i)));
                }

                // The tag carries the date string back to the click handler.
                dateLay.setTag(datesTweak.getString(i));

                dateLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentDate = (String) v.getTag();

                        // Separators are also children of llaDates, so only DateMovieTimeLayout
                        // children are deselected.
                        for(int i = 0; i< llaDates.getChildCount(); i++){
                            if(llaDates.getChildAt(i) instanceof DateMovieTimeLayout){
                                ((DateMovieTimeLayout) llaDates.getChildAt(i)).setSelected(false);
                            }
                        }

                        dateLay.setSelected(true);

                        //getMovieTimes con respectiva fecha
                        ContentController.getInstance().getMovieTimes(getActivity(), Configuracion.getHeaderBean(getActivity()), idTheater, idMovie, PreferencesManager.getData("current_ubigeo"), PreferencesManager.getData("city_id"), currentDate, "30014", MovieTimesMovieFragment.this);

                    }
                });

                llaDates.addView(dateLay);

                // Between neighbours, a SeparatorLayout marks a gap when PapayaUtil.getNextDate of
                // one date differs from the next date in the strip; a failure there only prints
                // the stack trace and the strip continues.
                if(i<limit-1){

                    try {
                        if (!PapayaUtil.getNextDate(datesTweak.getString(i)).equals(datesTweak.getString(i + 1))) {

                            SeparatorLayout sepLayout = new SeparatorLayout(getActivity());
                            llaDates.addView(sepLayout);

                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }

            // Cards are built only when the response has a non-null theaters entry and
            // datesVanilla is false; otherwise the no-movietimes message is shown.
            if(!response.isNull("theaters") && datesVanilla==false) {

                JSONObject favObj = PreferencesManager.getFavoriteTheaters();

                GPSTracker gpsTracker = new GPSTracker(getActivity(), null);
                // A null location is passed on when the tracker reports it can't get a location or
                // returns none.
                Location currentLocation = gpsTracker.canGetLocation() && gpsTracker.getLocation() != null ? gpsTracker.getLocation() : null;
                // Stopped as soon as the location is read, so a parse failure below leaves no
                // updates registered.
                gpsTracker.stopUsingGPS();

                theaterCardList = TheaterDao.getTheatersCards(getContext(), response, favObj, currentLocation, currentDate, getString(R.string.time_format), false);

                List<TypeReplace> typeReplaces = new ArrayList<>();
                // Each typeReplace entry needs word, align, remove and url; a missing one throws
                // into the outer catch, which shows error_unexpected.
                if(response.has("typeReplace") && !response.isNull("typeReplace")){

                    JSONArray typeReplacesBean = response.getJSONArray("typeReplace");

                    for(int i=0; i<typeReplacesBean.length(); i++){

                        JSONObject trJson = typeReplacesBean.getJSONObject(i);
                        TypeReplace trItem = new TypeReplace();

                        trItem.word = trJson.getString("word");
                        trItem.align = trJson.getString("align");
                        trItem.remove = trJson.getBoolean("remove");
                        trItem.url = trJson.getString("url");

                        typeReplaces.add(trItem);

                    }

                }

                adapter.updateList(theaterCardList, typeReplaces);

                progressView.setVisibility(View.GONE);
                tviMessage.setVisibility(View.GONE);

                rviMovieTimes.setVisibility(View.VISIBLE);

            }else{

                showError(getString(R.string.error_no_movietimes));

            }

        }catch (Exception ex){

            ex.printStackTrace();

            // A parse failure is reported to Crashlytics as well as printed, then surfaced as a
            // generic error.
            Crashlytics.logException(ex);

            showError(getString(R.string.error_unexpected));

        }
    }

    @Override
    public void onGetMovieTimesError(PapayaError error) {

        // Ignored after detachment, when getContext would no longer give a context for the
        // message.
        if(!isAdded()){
            return;
        }

        showError(error.getMessage(getContext()));
    }

}
