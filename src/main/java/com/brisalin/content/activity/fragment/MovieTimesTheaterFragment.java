/*
 * Loads every showtime of one theater, whose id comes from the activity's intent, and shows them
 * per movie in a RecyclerView under a strip of ButtonDateFunction date buttons. onCreateView
 * clears currentDate and sends the first request without a date. onGetMovieTimesComplete accepts
 * only responses matching currentDate, rebuilds the strip, and groups the response's times into
 * BillboardCard objects keyed by mode. It then orders the cards by moviesOrder and each card's
 * modes so late variants follow their base mode, and passes the result with the chain name and
 * type replacements to TheatersMovieTimesAdapter. A date tap stores the date in currentDate and
 * repeats the request, and the loading block, sad-face views and list switch between loading,
 * empty or error, and content.
 */
package com.brisalin.content.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisalin.R;
import com.brisalin.app.component.ButtonDateFunction;
import com.brisalin.content.activity.adapter.TheatersMovieTimesAdapter;
import com.brisalin.content.bean.BillboardCard;
import com.brisalin.content.bean.MovieTime;
import com.brisalin.content.bean.TypeReplace;
import com.brisalin.content.controller.ContentController;
import com.brisalin.manager.PreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pe.jalvedex.common.FlavorConstants;
import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.common.util.FandangoUtil;
import pe.jalvedex.movil.Configuracion;

/**
 * Página de Movie Times para un mismo teatro
 *
 * Shows the movie times of one theater, grouped by movie and then by mode, with date buttons
 * that reload the listing for the chosen date.
 */
public class MovieTimesTheaterFragment extends Fragment implements ContentController.GetMovieTimesListener {

    /**
     * Read from the intent's "id" extra and used both as a request parameter and as the key into
     * the response's theaters object.
     */
    String theaterId;
    /**
     * Starts as the intent's theaterName extra and is replaced by the name in each response when
     * that lookup succeeds.
     */
    String theaterName;
    String theaterChainName;
    LinearLayout llaLoading;
    ImageView iviSadFace;
    TextView tvLoading, tviSadFace;
    /**
     * Null when the adapter is created; each response builds a fresh list instead of adding to
     * this one.
     */
    List<BillboardCard> movieList;

    HorizontalScrollView hscDates;
    LinearLayout llaDates;

    RecyclerView rviMovieTimes;

    LinearLayoutManager lManager;

    TheatersMovieTimesAdapter adapter;

    //Date to chose current Date when User clicks on a date
    String currentDate;
    /**
     * The application context cast to Configuracion; it supplies the header bean for every
     * request.
     */
    Configuracion config;

    public static MovieTimesTheaterFragment newInstance(){
        return new MovieTimesTheaterFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        config = (Configuracion)getActivity().getApplicationContext();

        // Without extras the fragment carries on with theaterId and theaterName null.
        if (getActivity().getIntent().getExtras() != null){
            theaterId = getActivity().getIntent().getExtras().getString("id");
            theaterName = getActivity().getIntent().getExtras().getString("theaterName");
        }

    }




    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.movietimes_theater_fragment, container,false);

        //UI
        llaLoading = (LinearLayout) v.findViewById(R.id.llaLoading);

        tvLoading = (TextView) v.findViewById(R.id.tviMensaje);
        iviSadFace = (ImageView) v.findViewById(R.id.iviFace);
        tviSadFace = (TextView) v.findViewById(R.id.tviFace);
        tvLoading.setText(getResources().getString(R.string.txt_getting_movietimes));

        // Cleared on each view creation so the first response is accepted whatever its date.
        currentDate = null;

        rviMovieTimes = (RecyclerView) v.findViewById(R.id.rviMovieTimes);

        hscDates = (HorizontalScrollView) v.findViewById(R.id.hscDates);
        llaDates = (LinearLayout) v.findViewById(R.id.llaDates);

        lManager = new LinearLayoutManager(getActivity());
        rviMovieTimes.setLayoutManager(lManager);

        // movieList is still null here; rows arrive through adapter.updateList.
        adapter = new TheatersMovieTimesAdapter(getActivity(), movieList, theaterId, theaterName);

        rviMovieTimes.setAdapter(adapter);

        ContentController.getInstance().getMovieTimes(getActivity(), config.getHeaderBean(), theaterId, null, PreferencesManager.getData("location_id"), null, "30014", this);

        return v;
    }

    @Override
    public void startGetMovieTimes() {

        if(rviMovieTimes!=null) {
            rviMovieTimes.setVisibility(View.GONE);
        }

        llaLoading.setVisibility(View.VISIBLE);

    }

    @Override
    public void onGetMovieTimesComplete(JSONObject responseServer) {

        try {

            JSONArray datesList = responseServer.getJSONArray("dates");
            JSONArray moviesOrder = responseServer.getJSONArray("moviesOrder");

            // Responses whose date differs from currentDate belong to an earlier request and are
            // dropped; on the first load currentDate is null, so the response sets it.
            if(currentDate!=null) {
                if (!currentDate.equalsIgnoreCase(responseServer.getString("date"))) {

                    return ;

                }
            }

            currentDate = responseServer.getString("date");

            // Stays true when the theater's sellingEnabled flag can't be read, so showtimes are
            // then judged by time alone.
            boolean expDateFlag = true;

            try{

                // Chain name, theater name and selling flag are looked up by theaterId; a missing
                // key ends the block silently, keeping whatever was read before the failure and
                // the earlier values for the rest.
                theaterChainName = responseServer.getJSONObject("chains").getJSONObject(responseServer.getJSONObject("theaters").getJSONObject(theaterId).getString("movieTheaterChainId")).getString("name");
                theaterName = responseServer.getJSONObject("theaters").getJSONObject(theaterId).getString("name");
                expDateFlag = responseServer.getJSONObject("theaters").getJSONObject(theaterId).getBoolean("sellingEnabled");

            }catch (Exception e){
            }

            // An empty date list shows the unavailable message and leaves the strip and list from
            // before in place.
            if(datesList==null || datesList.length()==0 || currentDate == null){
                llaLoading.setVisibility(View.INVISIBLE);
                iviSadFace.setVisibility(View.VISIBLE);
                tviSadFace.setVisibility(View.VISIBLE);
                tviSadFace.setText(R.string.txt_unavailable_movietimes);
                return;
            }

            llaDates.removeAllViews();

            for(int i=0; i<datesList.length(); i++){
                final MovieTime mT = new MovieTime();
                mT.date = datesList.getString(i);
                // Each button is built from a MovieTime whose isActive marks the selected date;
                // the tag keeps the date for the click handler.
                mT.isActive = currentDate.equalsIgnoreCase(datesList.getString(i));
                final ButtonDateFunction btd = new ButtonDateFunction(getActivity());
                btd.setValues(mT);
                btd.setTag(mT.date);
                btd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentDate = (String) v.getTag();

                        // Every child of llaDates is a ButtonDateFunction here, so all are cast
                        // and unstyled before the tapped one is highlighted.
                        for(int i=0; i<llaDates.getChildCount(); i++){
                            ((ButtonDateFunction) llaDates.getChildAt(i)).setStyle(false);
                        }

                        btd.setStyle(true);

                        //getMovieTimes con respectiva fecha
                        ContentController.getInstance().getMovieTimes(getActivity(), config.getHeaderBean(), theaterId, null, PreferencesManager.getData("location_id"), currentDate, "30014", MovieTimesTheaterFragment.this);

                    }
                });

                llaDates.addView(btd);

            }

            //Movie Times here...
            movieList = new ArrayList<>();

            JSONObject moviesObj =  responseServer.getJSONObject("movies");
            if(moviesObj == null){
                return;
            }

            JSONArray timesArray = responseServer.getJSONArray("times");

            // Each times entry is one showing, and entries whose movieId has no object in movies
            // are skipped. Showings are folded into one BillboardCard per movieId, found by linear
            // search over movieList.
            for(int i=0; i<timesArray.length(); i++){

                JSONObject mTimeObj = timesArray.getJSONObject(i);

                String idMovie = mTimeObj.getString("movieId");

                if(moviesObj.has(idMovie) && currentDate.equalsIgnoreCase(responseServer.getString("date"))){

                    boolean flag = false;

                    for(int j=0; j<movieList.size(); j++){
                        if(movieList.get(j).movieId.equals(idMovie)){

                            if(movieList.get(j).movieTimeList == null){
                                movieList.get(j).movieTimeList = new HashMap<>();
                            }

                            //Agregar movietime a lista despues de encontrar original movie mas partir
                            String movMode = mTimeObj.getString("mode");
                            // A non-empty late value makes the mode its own bucket: mode "2D" with
                            // late "X" becomes "2D(+1)X", and mT.late keeps "(+1)X".
                            String movLate = "";

                            if(mTimeObj.has("late") && !mTimeObj.isNull("late") && mTimeObj.getString("late").length()>0){
                                movLate = "(+1)"+mTimeObj.getString("late");
                                movMode += movLate;
                            }

                            List<MovieTime> mTList = null;
                            // The first showing of a mode appends it to listOrderModes, which
                            // records modes in order of first appearance; later showings join the
                            // existing list.
                            if(movieList.get(j).movieTimeList.containsKey(movMode)){

                                mTList = movieList.get(j).movieTimeList.get(movMode);

                            }else{
                                movieList.get(j).listOrderModes.add(movMode);
                                mTList = new ArrayList<>();
                            }

                            MovieTime mT = new MovieTime();
                            mT.id = mTimeObj.getString("id");
                            mT.setTime(mTimeObj.getString("exhibitionDate"), getString(R.string.time_format));
                            mT.setDate(mTimeObj.getString("exhibitionDate"));
                            mT.mode = movMode;
                            mT.late = movLate;

                            // With selling enabled a showing is active only when its
                            // exhibitionDateServer string sorts after the response's _serverDate
                            // by plain string comparison; with selling disabled nothing is active.
                            if(expDateFlag){
                                mT.isActive = mTimeObj.getString("exhibitionDateServer").compareTo(responseServer.getString("_serverDate"))>0;
                            }else{
                                mT.isActive = false;
                            }

                            mTList.add(mT);

                            movieList.get(j).movieTimeList.put(movMode, mTList);

                            flag = true;
                            break;
                        }
                    }

                    // No card exists yet for this movieId, so one is built from the movie object;
                    // rating and duration are set only when present and non-null, and the showing
                    // becomes the first entry of its mode.
                    if(!flag){
                        //Agregar movie nuevo
                        JSONObject movieObj = moviesObj.getJSONObject(idMovie);
                        BillboardCard bCard = new BillboardCard();

                        bCard.id = movieObj.getString("id");
                        bCard.movieId = idMovie;
                        bCard.name = movieObj.getString("name");

                        getResources().getDisplayMetrics();

                        bCard.setUrls(movieObj.getJSONObject("posterImage"), getContext());

                        bCard.status = movieObj.getString("status");

                        bCard.setGenres(movieObj.getJSONArray("genres"));

                        if(!movieObj.isNull("motionPictureRating")) {
                            bCard.setRating(movieObj.getJSONObject("motionPictureRating"));
                        }

                        if(!movieObj.isNull("durationMinutes")) {
                            bCard.duration = getString(R.string.txt_min, String.valueOf(movieObj.get("durationMinutes")));
                        }

                        bCard.movieTimeList = new HashMap<>();
                        List<MovieTime> mTList = new ArrayList<>();

                        MovieTime mT = new MovieTime();
                        mT.id = mTimeObj.getString("id");
                        mT.setTime(mTimeObj.getString("exhibitionDate"), getString(R.string.time_format));
                        String movMode = mTimeObj.getString("mode");
                        String movLate = "";
                        if(mTimeObj.has("late") && !mTimeObj.isNull("late") && mTimeObj.getString("late").length()>0){
                            movLate = "(+1)"+mTimeObj.getString("late");
                            movMode += movLate;
                        }
                        mT.mode = movMode;
                        mT.late = movLate;

                        if(expDateFlag){
                            mT.isActive = mTimeObj.getString("exhibitionDateServer").compareTo(responseServer.getString("_serverDate"))>0;
                        }else{
                            mT.isActive = false;
                        }

                        mTList.add(mT);
                        bCard.listOrderModes.add(movMode);
                        bCard.movieTimeList.put(mT.mode, mTList);

                        movieList.add(bCard);

                    }

                }

            }

            // Cards are placed in moviesOrder order, matched on the card's id, which is the movie
            // object's id and not movieId. A card whose id is absent from moviesOrder is left out,
            // and an id listed twice adds its card twice.
            List<BillboardCard> orderMovieListM = new ArrayList<>();

            //Ordenando de acuerdo a moviesOrder

            for(int i=0; i<moviesOrder.length(); i++){
                for(int j=0; j<movieList.size(); j++){
                    if(movieList.get(j).id.equals(moviesOrder.getString(i))){
                        orderMovieListM.add(movieList.get(j));
                    }
                }
            }

            for(int i = 0; i <orderMovieListM.size(); i++){

                List<String> originalModes = new ArrayList<>();
                List<String> latesModes = new ArrayList<>();
                List<String> finalMode = new ArrayList<>();

                // Modes are split into late variants, recognised by the "(+1)" marker, and base
                // modes.
                for (int j = 0; j < orderMovieListM.get(i).listOrderModes.size(); j++) {
                    if(orderMovieListM.get(i).listOrderModes.get(j).contains("(+1)")){
                        latesModes.add(orderMovieListM.get(i).listOrderModes.get(j));
                    }else {
                        originalModes.add(orderMovieListM.get(i).listOrderModes.get(j));
                    }
                }

                // Only in the showcase flavor are base modes re-sorted by sortedByDescending;
                // otherwise they keep first-appearance order.
                if (FlavorConstants.INSTANCE.isShowcase()) {
                    originalModes = FandangoUtil.sortedByDescending(originalModes);
                }
                // Each base mode is followed by the late modes containing its text, matched by
                // substring: with bases [2D, 2D XL] and late [2D XL(+1)A], the result is [2D, 2D
                // XL(+1)A, 2D XL], because 2D is the first base the late mode contains.
                for(int a = 0; a < originalModes.size(); a++){
                    String originalMode = originalModes.get(a);
                    finalMode.add(originalMode);
                    for(int b = 0; b < latesModes.size(); b++){
                        String lateMode = latesModes.get(b);
                        if(lateMode.contains(originalMode)) {
                            finalMode.add(lateMode);
                            // Stepping back after the removal keeps the next late mode from
                            // being skipped.
                            latesModes.remove(b);
                            b--;
                        }
                    }
                }

                // Late modes that matched no base mode are appended after all bases, skipping any
                // already in finalMode.
                for(int x = 0; x < latesModes.size(); x++){
                    String latemode = latesModes.get(x);
                    boolean flagLate = false;
                    for (int y = 0; y < finalMode.size(); y++){
                        if(latemode.equals(finalMode.get(y))){
                            flagLate = true;
                        }
                    }
                    if(!flagLate){
                        finalMode.add(latemode);
                    }
                }

                orderMovieListM.get(i).listOrderModes = finalMode;
            }

            List<TypeReplace> typeReplaces = new ArrayList<>();
            // Entries need word, align, remove and url; a missing field throws into the catch
            // below.
            if(responseServer.has("typeReplace") && !responseServer.isNull("typeReplace")){

                JSONArray typeReplacesBean = responseServer.getJSONArray("typeReplace");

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

            //REFRESCAR!
            adapter.updateList(orderMovieListM, theaterChainName, typeReplaces);

            // A response with dates but no usable showings ends on the unavailable message after
            // the adapter has been given the empty list.
            if(orderMovieListM.size()<=0){

                llaLoading.setVisibility(View.INVISIBLE);
                iviSadFace.setVisibility(View.VISIBLE);
                tviSadFace.setVisibility(View.VISIBLE);
                tviSadFace.setText(R.string.txt_unavailable_movietimes);

                return;

            }

        }catch (Exception ex){
            // The exception is only printed; control still falls through to the code below, which
            // hides the loading and sad-face views and shows the list with whatever the adapter
            // last received.
            ex.printStackTrace();
        }

        llaLoading.setVisibility(View.GONE);
        iviSadFace.setVisibility(View.GONE);
        tviSadFace.setVisibility(View.GONE);

        rviMovieTimes.setVisibility(View.VISIBLE);

    }

    /**
     * Every error shows the same internet-error text, whatever the PapayaError holds; the list's
     * visibility is left as it was.
     */
    @Override
    public void onGetMovieTimesError(PapayaError error) {

        llaLoading.setVisibility(View.GONE);
        iviSadFace.setVisibility(View.VISIBLE);
        tviSadFace.setVisibility(View.VISIBLE);

        tviSadFace.setText(R.string.txt_error_internet);

    }


}
