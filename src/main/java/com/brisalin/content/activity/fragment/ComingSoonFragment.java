/*
 * Shows the coming-soon movie grid and keeps it in step with ContentController's coming-soon
 * request, which calls this fragment back at the start of the request, on completion or on error.
 * The grid opens on the cached list, sorted, and the start callback re-reads that cache. On
 * completion the grid takes the list already parsed by the controller, or falls back to the cache
 * with an error banner. Pull-to-refresh hides the banner and repeats the request through a
 * Handler.
 */
package com.brisalin.content.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.brisalin.R;
import com.brisalin.content.activity.adapter.ComingSoonAdapter;
import com.brisalin.content.activity.component.GridAutofitLayoutManager;
import com.brisalin.content.bean.ComingSoon;
import com.brisalin.content.controller.ContentController;
import com.brisalin.content.dao.ComingSoonDao;
import com.brisalin.manager.PreferencesManager;
import com.jalvedex.util.PapayaUtil;

import org.json.JSONObject;

import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.movil.Configuracion;

public class ComingSoonFragment extends Fragment implements ContentController.GetComingSoonListener {

    /**
     * The list on screen; it is set from the cache in onCreateView and startGetComingSoonListener
     * and from the network in the completion callback.
     */
    ComingSoon comingSoon;
    RecyclerView rviMovies;
    ComingSoonAdapter comingSoonAdapter;
    SwipeRefreshLayout refreshLayout;
    Handler handler = new Handler();
    ComingSoonDao comingSoonDao;
    TextView tviMessage;
    Configuracion config;

    /**
     * Pull-to-refresh work: hides any visible error banner, then repeats the request from
     * onCreateView with the same arguments; if the request throws, the exception is only printed.
     */
    private final Runnable refreshing = new Runnable() {

        @Override
        public void run() {
            try {
                showMessageError(null);
                ContentController.getInstance().getComingSoon(getActivity(), config.getHeaderBean(),
                        PreferencesManager.getCurrentCountry(), PreferencesManager.getData("city_id"),
                        "30014", ComingSoonFragment.this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public static ComingSoonFragment newInstance() {
        return new ComingSoonFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object must be a Configuracion or this cast throws; the request header
        // comes from it.
        config = (Configuracion) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.movies_fragment, container, false);
        rviMovies = view.findViewById(R.id.rviMovies);
        tviMessage = view.findViewById(R.id.tviMessage);
        refreshLayout = view.findViewById(R.id.swipeRefresh);
        // The dao is created here, before the request below, because the start callback reads the
        // cache through it.
        comingSoonDao = new ComingSoonDao();

        try {
            ContentController.getInstance().getComingSoon(getActivity(), config.getHeaderBean(),
                    PreferencesManager.getCurrentCountry(), PreferencesManager.getData("city_id"),
                    "30014", ComingSoonFragment.this);

            // The cached list is parsed and sorted right after the request starts, so the grid
            // opens on cached data when any parses; otherwise the adapter below gets null.
            comingSoon = comingSoonDao.parseComingSoon(comingSoonDao.getJSONComingSoon(getActivity()));
            if (comingSoon != null) {
                comingSoon.sortMovies();
            }

            DisplayMetrics metrics = PapayaUtil.getDisplayMetrics(getActivity());
            // getDimension returns a float pixel size, which is divided by density and truncated
            // to whole dp: 150 px at density 1.5 gives 100 dp, and applyDimension turns that back
            // into 150 px.
            int width = (int) (getActivity().getResources().getDimension(R.dimen.movie_item_width) / metrics.density);

            rviMovies.setHasFixedSize(true);
            rviMovies.setLayoutManager(new GridAutofitLayoutManager(getActivity(), (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, width, metrics)));

            comingSoonAdapter = new ComingSoonAdapter(getActivity(), comingSoon);
            rviMovies.setAdapter(comingSoonAdapter);

            refreshLayout.setColorSchemeResources(R.color.accentColor, R.color.primaryDarkColor, R.color.primaryColor);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Posting defers the request to the handler's queue instead of running it
                    // inside the refresh callback.
                    handler.post(refreshing);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    /**
     * A null message hides the banner with the slide-up animation, but only if it is showing; any
     * other message makes the banner visible with that text and the slide-down animation.
     */
    private void showMessageError(String msg) {
        if (msg == null) {
            if (tviMessage.getVisibility() == View.VISIBLE) {
                tviMessage.setVisibility(View.GONE);
                tviMessage.setAnimation(animationSlideHide());
            }
            return;
        }
        tviMessage.setVisibility(View.VISIBLE);
        tviMessage.setText(msg);
        tviMessage.setAnimation(animationSlideShow());
    }

    public TranslateAnimation animationSlideShow() {
        // Slides the view from one full height of itself above its place down into place over 750
        // ms; animationSlideHide runs the reverse path.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0,
                Animation.RELATIVE_TO_SELF,
                0,
                Animation.RELATIVE_TO_SELF,
                -1,
                Animation.RELATIVE_TO_SELF,
                0
        );
        animation.setDuration(750);
        return animation;
    }

    public TranslateAnimation animationSlideHide() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0,
                Animation.RELATIVE_TO_SELF,
                0,
                Animation.RELATIVE_TO_SELF,
                0,
                Animation.RELATIVE_TO_SELF,
                -1
        );
        animation.setDuration(750);
        return animation;
    }

    @Override
    public void startGetComingSoonListener() {
        // The spinner is switched on through the layout's message queue rather than directly.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        if (comingSoonDao.getJSONComingSoon(getActivity()) != null) {
            comingSoon = comingSoonDao.parseComingSoon(comingSoonDao.getJSONComingSoon(getActivity()));
            // Only rebinds when the cache parses, so a cache that fails to parse keeps the grid.
            if (comingSoon != null) {
                comingSoon.sortMovies();
                comingSoonAdapter = new ComingSoonAdapter(getActivity(), comingSoon);
                rviMovies.setAdapter(comingSoonAdapter);
            }
        }
    }

    @Override
    public void onGetComingSoonListenerComplete(ComingSoon comingSoon, JSONObject result) {

        // Once the fragment is detached, getString and getActivity are no longer usable, so the
        // response is dropped and the spinner is left as it is.
        if (!isAdded()) {
            return;
        }

        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });

        if (comingSoon != null) {
            this.comingSoon = comingSoon;
            // The network list goes to updateList as delivered, because sortMovies is called only
            // on lists read from the cache.
            comingSoonAdapter.updateList(this.comingSoon);
        } else {
            showMessageError(getString(R.string.msg_error_no_movie));
            // Fall back to the cached list
            this.comingSoon = comingSoonDao.parseComingSoon(comingSoonDao.getJSONComingSoon(getActivity()));
            // When the cache also fails to parse, the current adapter and its rows stay as they
            // were.
            if (this.comingSoon != null) {
                this.comingSoon.sortMovies();
                comingSoonAdapter = new ComingSoonAdapter(getActivity(), this.comingSoon);
                rviMovies.setAdapter(comingSoonAdapter);
            }
        }
    }

    @Override
    public void onGetComingSoonListenerError(PapayaError e) {
        if (!isAdded()) {
            return;
        }
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
        // Only the spinner and the banner change here; the grid keeps the cached or earlier list
        // it already shows.
        showMessageError(getString(R.string.error_conexion));
    }
}
