/*
 * Shows the billboard movie grid and keeps it in step with ContentController's billboard request,
 * which calls this fragment back at the start of the request, on completion or on error. At the
 * start the refresh spinner turns on and any cached billboard JSON is shown. On completion the
 * response is parsed into the adapter and saved to the cache, or the cache is shown again with an
 * error banner. onCreate must set config and billboardDao before onCreateView issues the first
 * request. Pull-to-refresh repeats that request through a Handler.
 */
package com.brisalin.content.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.brisalin.R;
import com.brisalin.content.activity.adapter.BillboardAdapter;
import com.brisalin.content.activity.component.GridAutofitLayoutManager;
import com.brisalin.content.bean.Billboard;
import com.brisalin.content.controller.ContentController;
import com.brisalin.content.dao.BillboardDao;
import com.brisalin.manager.PreferencesManager;
import com.crashlytics.android.Crashlytics;
import com.jalvedex.util.PapayaUtil;

import org.json.JSONObject;

import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.movil.Configuracion;

public class BillboardFragment extends Fragment implements ContentController.GetBillboardListener {

    Billboard billboard;
    RecyclerView rviMovies;
    BillboardAdapter billboardAdapter;
    SwipeRefreshLayout refreshLayout;
    BillboardDao billboardDao;
    TextView tviMessage;
    /**
     * The Handler is created with the fragment, so refresh work posted to it runs on the thread
     * that constructed the fragment.
     */
    private Handler handler = new Handler();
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
                ContentController.getInstance().getBillboard(getActivity(), config.getHeaderBean(),
                        "30014", PreferencesManager.getData("current_ubigeo"),
                        PreferencesManager.getData("city_id"), false, true, BillboardFragment.this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public static BillboardFragment newInstance() {
        return new BillboardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object must be a Configuracion or this cast throws; both fields set here
        // are used by onCreateView and the callbacks.
        config = (Configuracion) getActivity().getApplicationContext();
        billboardDao = new BillboardDao();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.movies_fragment, container, false);
        rviMovies = view.findViewById(R.id.rviMovies);
        tviMessage = view.findViewById(R.id.tviMessage);
        refreshLayout = view.findViewById(R.id.swipeRefresh);

        try {
            // The request starts before the grid is configured, and its callbacks use rviMovies
            // and billboardAdapter, which are assigned further down in this method.
            ContentController.getInstance().getBillboard(getActivity(), config.getHeaderBean(),
                    "30014", PreferencesManager.getData("current_ubigeo"),
                    PreferencesManager.getData("city_id"), false, true, this);

            // Converts the item width from pixels to dp, which applyDimension below turns back
            // into pixels for the layout manager: 240 px at density 3 gives 80 dp and again 240
            // px, while the int truncation can drop a fraction at other densities.
            int width = (int) (getActivity().getResources().getDimensionPixelSize(R.dimen.movie_item_width) / getResources().getDisplayMetrics().density);

            rviMovies.setHasFixedSize(true);
            rviMovies.setLayoutManager(new GridAutofitLayoutManager(getActivity(), (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, width, PapayaUtil.getDisplayMetrics(getActivity()))));

            // Built from the billboard field as it stands here, which is null unless a callback
            // has already set it.
            billboardAdapter = new BillboardAdapter(getActivity(), billboard);
            rviMovies.setAdapter(billboardAdapter);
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
            Crashlytics.logException(ex);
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
    public void startGetBillboardListener() {
        // The spinner is switched on through the layout's message queue rather than directly.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // While the request runs, any cached billboard JSON is parsed and shown through a new
        // adapter; the cache is read twice, once to test and once to parse.
        if (billboardDao.getJSONBillboard(getActivity()) != null) {
            billboard = billboardDao.parseBillboard(billboardDao.getJSONBillboard(getActivity()));
            billboardAdapter = new BillboardAdapter(getActivity(), billboard);
            rviMovies.setAdapter(billboardAdapter);
        }
    }

    @Override
    public void onGetBillboardListenerComplete(JSONObject result) {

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

        if (result != null) {
            // The optional deepLinkMovieUrl is saved as baseMovieUrl in preferences; a failure
            // while reading it is logged to Crashlytics and the rest of the response is still
            // handled.
            if (result.has("deepLinkMovieUrl")) {
                try {
                    if (result.getString("deepLinkMovieUrl") != null) {
                        PreferencesManager.setData("baseMovieUrl", result.getString("deepLinkMovieUrl"));
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
            // A new dao parses the response; a billboard that parses updates the existing adapter
            // in place, and one that does not only shows the error banner while the grid keeps its
            // rows.
            billboard = new BillboardDao().parseBillboard(result);
            if (billboard != null) {
                billboardAdapter.updateList(billboard);
                // Only a response that parses is cached, so the previous cache stays otherwise.
                billboardDao.saveAll(getActivity(), result);
            } else {
                showMessageError(getString(R.string.msg_error_no_movie));
            }
        } else {
            // With no response at all, the cached billboard is parsed and bound through a new
            // adapter, which receives whatever the parse returns for that cache.
            showMessageError(getString(R.string.msg_error_no_movie));
            billboard = billboardDao.parseBillboard(billboardDao.getJSONBillboard(getActivity()));
            billboardAdapter = new BillboardAdapter(getActivity(), billboard);
            rviMovies.setAdapter(billboardAdapter);
        }
    }

    @Override
    public void onGetBillboardListenerError(PapayaError e) {
        if (!isAdded()) {
            return;
        }
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
        // Only the spinner and the banner change here; the grid keeps whatever it already shows.
        showMessageError(getString(R.string.error_conexion));
    }
}
