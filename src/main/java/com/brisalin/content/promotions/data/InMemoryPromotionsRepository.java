/*
 * Loads promotion banners by making sure a billboard and a theater list are available through
 * their DAOs, then requesting promotions from the service and combining all three through
 * promotionDao. getPromotions stores its arguments, the callback and three location ids from
 * preferences in fields, because the billboard and theater listener methods continue the same
 * chain after it returns and read them from there. The steps run in order: the in-memory list,
 * else a billboard fetch unless one was recorded today and is still stored, else a theater fetch
 * if none is stored, then the promotions request. Results and failures go to the most recently
 * supplied callback, so overlapping calls share that state.
 */
package com.brisalin.content.promotions.data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.brisalin.content.controller.ContentController;
import com.brisalin.content.dao.BillboardDao;
import com.brisalin.content.dao.PromotionDao;
import com.brisalin.content.dao.TheaterDao;
import com.brisalin.manager.PreferencesManager;
import com.google.common.base.Preconditions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

import pe.jalvedex.bean.HeaderBean;
import pe.jalvedex.common.data.service.error.PapayaError;

public class InMemoryPromotionsRepository implements PromotionsRepository, ContentController.GetBillboardListener, ContentController.TheatersListener {

    private final PromotionsServiceApi promotionsServiceApi;
    /**
     * Last built banner list. It is returned again without any network work when it is non-empty
     * and forceUpdate is false.
     */
    List<PromotionBanner> promotionBanners;

    /**
     * Replaced on each getPromotions call and read by the listener methods and service callbacks.
     * A second call before the first finishes sends the first call's result to the new callback.
     */
    PromotionsRepository.LoadPromotionsCallback loadPromotionsCallback;
    Context context;

    /**
     * Request arguments and location ids are kept here because the listener methods receive no
     * request parameters of their own.
     */
    String movieTheaterChainId;
    HeaderBean headerBean;
    String regionId;
    String countryId;
    String cityId;

    BillboardDao billboardDao;
    TheaterDao theaterDao;
    PromotionDao promotionDao;

    @Override
    public void startGetBillboardListener() {
    }

    @Override
    public void startTheatersListener() {
    }

    /**
     * The DAOs are created once here and reused by every request this instance serves.
     */
    public InMemoryPromotionsRepository(@NonNull PromotionsServiceApi promotionsServiceApi){
        this.promotionsServiceApi = Preconditions.checkNotNull(promotionsServiceApi);
        billboardDao = new BillboardDao();
        theaterDao = new TheaterDao();
        promotionDao = new PromotionDao();
    }

    @Override
    public void getPromotions(final boolean forceUpdate, String movieTheaterChainId, HeaderBean headerBean, @NonNull final LoadPromotionsCallback callback) {
        Preconditions.checkNotNull(callback);
        // The context is also stored in a field because the listener methods run after this method
        // returns and need it.
        final Context context = callback.getContext();
        this.context = context;

        this.loadPromotionsCallback = callback;
        this.movieTheaterChainId   = movieTheaterChainId;
        this.headerBean            = headerBean;

        // The location ids are read again on every call, even when the cache answers.
        countryId   = PreferencesManager.getData("codpais");
        regionId    = PreferencesManager.getData("current_ubigeo");
        cityId      = PreferencesManager.getData("city_id");

        // forceUpdate only skips this in-memory list. A billboard and theaters stored through the
        // DAOs are still reused when the billboard was fetched today.
        if(!forceUpdate && promotionBanners != null && promotionBanners.size() > 0){
            callback.onPromotionsLoaded(promotionBanners);
            return;
        }

        // The billboard counts as fresh only when the last recorded fetch falls on today and the
        // DAO still returns one. Otherwise the chain restarts with a billboard fetch in the else
        // branch.
        if(isLastFetchEqualsToday() && billboardDao.getJSONBillboard(context) != null){
            // Comprobation of theaters
            if(theaterDao.getJSONTheaters(context) == null){
                // Passing this as the listener makes onTheatersListenerComplete continue the chain
                // once theaters arrive.
                ContentController.getInstance().getTheaters(context, headerBean, regionId, cityId, false, this);
            } else {
                promotionsServiceApi.getPromotions(countryId, regionId, cityId, movieTheaterChainId, new PromotionsServiceApi.PromotionsServiceCallbacks<JSONObject>() {

                    @Override
                    public void onLoaded(JSONObject response) {
                        // Banners are built from the promotions response plus the billboard and
                        // theaters read back from their DAOs, then cached for the next call.
                        promotionBanners = promotionDao.getAll(context, response, billboardDao.getJSONBillboard(context), theaterDao.getJSONTheaters(context));
                        loadPromotionsCallback.onPromotionsLoaded(promotionBanners);
                    }

                    @Override
                    public void onError(String error) {
                        loadPromotionsCallback.onPromotionsError(error);
                    }

                    @Override
                    public Context getContext() {
                        return context;
                    }

                    @Override
                    public HashMap<String, String> getHeaders() {
                        // Headers come from the current callback at request time, not from
                        // headerBean.
                        return loadPromotionsCallback.getHeaders();
                    }
                });
            }

        } else {
            // Passing this as the listener makes onGetBillboardListenerComplete resume the chain.
            ContentController.getInstance().getBillboard(context, headerBean, regionId, cityId, false, true, this);
        }
    }

    /**
     * Return true if the last fetch update to the repository data occurred today.
     * @return true if the last fetch update to the repository data occurred today, false otherwise.
     */
    boolean isLastFetchEqualsToday(){
        boolean equal = false;
        try {
            // The stored date has no time part, so it parses to midnight UTC, the zone it is stored
            // in, and the difference counts whole days since then.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date dateFrom = sdf.parse(PreferencesManager.getLastFetchBillboard());
            Date dateTo = getCurrentDate();
            // Example: 23 hours after midnight of the stored day, diff is 82,800,000 ms, which
            // divides down to 0 days and gives true. At 25 hours it becomes 1 day and gives false.
            long diff = dateTo.getTime() - dateFrom.getTime();
            long diffSeconds = diff / 1000;
            long diffMinutes = diffSeconds / 60;
            // Integer division truncates toward zero, so a stored day up to 24 hours ahead of now
            // also yields 0 and counts as today.
            long diffDays = diffMinutes / 60 / 24; // days
            if (diffDays == 0)
                equal = true;
        } catch (Exception e) {
            // Do nothing
        }
        // A failure while reading or parsing the stored date leaves equal false, which sends
        // getPromotions to a fresh billboard fetch.
        return equal;
    }

    private Date getCurrentDate() {
        // A Date is an instant in epoch milliseconds, so this gives the same moment in any zone.
        // Only the parsed day depends on UTC.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return calendar.getTime();
    }

    /**
     * Continues getPromotions after a billboard fetch. data is only checked for null, and the
     * banners are built from the billboard read back through billboardDao rather than from data.
     */
    @Override
    public void onGetBillboardListenerComplete(JSONObject data) {
        // A null billboard result ends the chain with a parse error.
        if(data != null){
            // Comprobation of theaters
            if(theaterDao.getJSONTheaters(context) == null){
                ContentController.getInstance().getTheaters(context, headerBean, regionId, cityId, false, this);
            } else {
                promotionsServiceApi.getPromotions(countryId, regionId, cityId, movieTheaterChainId, new PromotionsServiceApi.PromotionsServiceCallbacks<JSONObject>() {

                    @Override
                    public void onLoaded(JSONObject response) {
                        promotionBanners = promotionDao.getAll(context, response, billboardDao.getJSONBillboard(context), theaterDao.getJSONTheaters(context));
                        loadPromotionsCallback.onPromotionsLoaded(promotionBanners);
                    }

                    @Override
                    public void onError(String error) {
                        loadPromotionsCallback.onPromotionsError(error);
                    }

                    @Override
                    public Context getContext() {
                        return context;
                    }

                    @Override
                    public HashMap<String, String> getHeaders() {
                        return loadPromotionsCallback.getHeaders();
                    }
                });
            }
        } else {
            PapayaError error = new PapayaError();
            error.setErrorParse();
            loadPromotionsCallback.onPromotionsError(error.getMessage());
        }
    }

    @Override
    public void onGetBillboardListenerError(PapayaError error) {
        // A billboard failure ends the chain, and no theater or promotions request follows.
        loadPromotionsCallback.onPromotionsError(error.getMessage());
    }

    @Override
    public void onTheatersListenerComplete(JSONObject data) {
        // A null theater result also ends the chain with a parse error.
        if(data != null){
            // Theaters are saved before the promotions request, so onLoaded reads them through
            // theaterDao the same way the other paths do.
            theaterDao.saveAll(context, data);

            promotionsServiceApi.getPromotions(countryId, regionId, cityId, movieTheaterChainId, new PromotionsServiceApi.PromotionsServiceCallbacks<JSONObject>() {

                @Override
                public void onLoaded(JSONObject response) {
                    promotionBanners = promotionDao.getAll(context, response, billboardDao.getJSONBillboard(context), theaterDao.getJSONTheaters(context));
                    loadPromotionsCallback.onPromotionsLoaded(promotionBanners);
                }

                @Override
                public void onError(String error) {
                    loadPromotionsCallback.onPromotionsError(error);
                }

                @Override
                public Context getContext() {
                    return context;
                }

                @Override
                public HashMap<String, String> getHeaders() {
                    return loadPromotionsCallback.getHeaders();
                }
            });

        } else {
            PapayaError error = new PapayaError();
            error.setErrorParse();
            loadPromotionsCallback.onPromotionsError(error.getMessage());
        }
    }

    @Override
    public void onTheatersListenerError(PapayaError error) {
        // A theater failure ends the chain with the error's message.
        loadPromotionsCallback.onPromotionsError(error.getMessage());
    }

}
