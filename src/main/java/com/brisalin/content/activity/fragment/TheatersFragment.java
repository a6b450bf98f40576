/*
 * Shows theater chains as cards in a one-column list under a pull-to-refresh container. Stored
 * JSON from TheaterDao fills the list first, while ContentController fetches fresh data and
 * reports back through the listener methods this fragment implements. onCreateView binds the views
 * and sends the first request. onResume builds the adapter and wires the refresh gesture, which
 * sends the same request again. The listener callbacks start and stop the spinner and either push
 * the new list into the current adapter or rebuild it from stored JSON with an error message.
 */
package com.brisalin.content.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.brisalin.R;
import com.brisalin.content.activity.adapter.TheatersAdapter;
import com.brisalin.content.bean.TheaterChainCard;
import com.brisalin.content.controller.ContentController;
import com.brisalin.content.dao.TheaterDao;
import com.brisalin.manager.PreferencesManager;
import com.crashlytics.android.Crashlytics;

import java.util.List;

import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.movil.Configuracion;

/**
 * Fragment de Salas
 */
public class TheatersFragment extends Fragment implements ContentController.TheatersByChainListener {
    DisplayMetrics metrics;
    Configuracion config;
    TheaterDao theaterDao;

    RecyclerView rviTheaters;
    private TextView tviMessage;
    SwipeRefreshLayout refreshLayout;
    List<TheaterChainCard> theatersChainList;
    TheatersAdapter theatersAdapter;
    private Handler handler = new Handler();

    public TheatersFragment() {
        // Required empty public constructor
    }

    public static TheatersFragment newInstance() {
        return new TheatersFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the app's Application class to be Configuracion; any other class
        // throws ClassCastException here.
        config = (Configuracion) getActivity().getApplicationContext();
        // Created in onCreate because onCreateView, which runs after it, already calls into the
        // DAO.
        theaterDao = new TheaterDao();
    }


    @Override
    public void onResume() {
        super.onResume();
        metrics = new DisplayMetrics();

        try {
            // Any exception in this block, a null view field included, is logged to Crashlytics
            // and swallowed, so the list is left without a new adapter.
            theatersChainList = theaterDao.parseJsonTheatersChainByRegion(getActivity(), theaterDao.getJSONTheaters(getActivity()));
            rviTheaters.setHasFixedSize(true);
            // A span count of 1 makes the grid a single column.
            rviTheaters.setLayoutManager(new GridLayoutManager(getActivity(), 1));

            // A new adapter is built on every resume and replaces whatever adapter the list
            // already had.
            theatersAdapter = new TheatersAdapter(getActivity(), theatersChainList);
            rviTheaters.setAdapter(theatersAdapter);
            refreshLayout.setColorSchemeResources(R.color.accentColor,
                    R.color.primaryDarkColor,
                    R.color.primaryColor);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The request is queued on the Handler rather than run inside the gesture
                    // callback.
                    handler.post(refreshing);
                }
            });
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Clears any shown message and asks for theaters again with the same arguments as the first
     * load; if the call throws, the spinner stops and the connection error is shown.
     */
    private final Runnable refreshing = new Runnable() {
        public void run() {
            try {
                // Hides any earlier error before the new attempt, so a stale message does not stay
                // on screen during the reload.
                showMessageError(null);
                ContentController.getInstance().getTheatersByChain(getActivity(),
                        Configuracion.getHeaderBean(getActivity()),
                        PreferencesManager.getData("current_ubigeo"),
                        PreferencesManager.getData("city_id"),
                        "30014", true,
                        TheatersFragment.this);
            } catch (Exception e) {
                e.printStackTrace();
                // No listener callback comes after a synchronous failure, so the spinner has to be
                // stopped here.
                refreshLayout.setRefreshing(false);
                showMessageError(getString(R.string.error_conexion));
            }
        }
    };

    // A null message hides the message view, anything else shows it
    private void showMessageError(String message) {
        if (message == null) {
            // Only a visible message is hidden and animated, so repeated null calls do not replay
            // the slide-out.
            if (tviMessage.getVisibility() == View.VISIBLE) {
                tviMessage.setVisibility(View.GONE);
                tviMessage.setAnimation(animationSlideHide());
            }
            return;
        }
        tviMessage.setVisibility(View.VISIBLE);
        tviMessage.setText(message);
        tviMessage.setAnimation(animationSlideShow());
    }

    /**
     * Slides the view down from one full height of itself above its place (Y -1.0) to its resting
     * place (Y 0.0) over 750 ms.
     */
    public TranslateAnimation animationSlideShow() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(750);
        return animation;
    }

    /**
     * The reverse of the slide-in: from its resting place up by its own full height over 750 ms.
     */
    public TranslateAnimation animationSlideHide() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        animation.setDuration(750);
        return animation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //View inflating layout
        View view = inflater.inflate(R.layout.cines, container,
                false);

        // These three fields are used by onResume, the refresh runnable and every callback, so
        // they must be bound before any of them runs.
        rviTheaters = (RecyclerView) view.findViewById(R.id.rviTheaters);
        tviMessage = (TextView) view.findViewById(R.id.tviMessage);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);

        //Get from Server
        try {
            //Call theaters by chain webservice
            ContentController.getInstance().getTheatersByChain(getActivity(),
                    Configuracion.getHeaderBean(getActivity()),
                    PreferencesManager.getData("current_ubigeo"),
                    PreferencesManager.getData("city_id"),
                    "30014", true,
                    TheatersFragment.this);
            //Update Data List
            theatersChainList = theaterDao.parseJsonTheatersChainByRegion(getActivity(), theaterDao.getJSONTheaters(getActivity()));
        } catch (Exception e) {
            // On failure the view is still returned, with the connection error shown over it.
            System.out.print(e.getMessage());
            showMessageError(getString(R.string.error_conexion));
        }
        //return inflating view
        return view;
    }

    /**
     * Turns dp into pixels: 10 at density 2.0 gives (int)(20 + 0.5) = 20; the 0.5 rounds to the
     * nearest pixel instead of truncating.
     */
    public int getPixelsFromDips(float dips) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }

    @Override
    public void startTheatersByChainListener() {
        // Posting to the layout sets the spinner through its message queue instead of directly
        // inside the callback.
        refreshLayout.post(new Runnable() {
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // When stored JSON exists, it is shown at once while the request is still running.
        if (theaterDao.getJSONTheaters(getActivity()) != null) {
            theatersChainList = theaterDao.parseJsonTheatersChainByRegion(getActivity(), theaterDao.getJSONTheaters(getActivity()));
            theatersAdapter = new TheatersAdapter(getActivity(), theatersChainList);

            rviTheaters.setAdapter(theatersAdapter);
        }
    }

    @Override
    public void onTheatersByChainListenerComplete(List<TheaterChainCard> theatersChainList) {
        // getString and getActivity need an attached fragment, so a late reply after detaching is
        // dropped.
        if (!isAdded()) {
            return;
        }

        refreshLayout.post(new Runnable() {
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });

        // A fresh list goes into the existing adapter in place; a null list, or no adapter yet,
        // shows the no-theaters message and falls back to the stored JSON.
        if (theatersChainList != null && theatersAdapter != null) {
            this.theatersChainList = theatersChainList;
            theatersAdapter.updateList(this.theatersChainList);
        } else {
            showMessageError(getString(R.string.msg_error_no_theaters));
            this.theatersChainList = theaterDao.parseJsonTheatersChainByRegion(getActivity(), theaterDao.getJSONTheaters(getActivity()));
            theatersAdapter = new TheatersAdapter(getActivity(), this.theatersChainList);
            rviTheaters.setAdapter(theatersAdapter);
        }
    }

    @Override
    public void onTheatersByChainListenerError(PapayaError e) {
        // Same attached-fragment guard as the completion callback.
        if (!isAdded()) {
            return;
        }

        refreshLayout.post(new Runnable() {
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });

        showMessageError(getString(R.string.error_conexion));
    }

}
