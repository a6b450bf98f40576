/*
 * Runs the seat step of the purchase flow around the shared principal.currentPayBean. onCreate
 * checks the bean, clears the seat choice and hands the grid to the map view. The next button
 * checks the number of chosen seats and passes them to reservar, which sends one reserve request
 * with this screen as listener. The callbacks then either store the ReserveBean in the shared bean
 * and move on, or re-enable the button and show the error. The button stays disabled from the
 * request until a callback or a failure re-enables it.
 */
package com.brisalin.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.pay.bean.MapMovieTimeBean;
import com.brisalin.pay.bean.MapSeatMovieTimeBean;
import com.brisalin.pay.bean.MessageResponseBean;
import com.brisalin.pay.bean.PayBean;
import com.brisalin.pay.bean.PaymentMethod;
import com.brisalin.pay.bean.ReserveBean;
import com.brisalin.pay.bean.SeatMap;
import com.brisalin.pay.controller.PayV1Controller;
import com.brisalin.pay.view.MessageItemLayout;
import com.brisalin.pay.view.PurchaseSeatMapView;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.framework.PapayaActivity;
import pe.jalvedex.movil.Configuracion;

/**
 * Seat step of a numbered showtime. It draws principal.currentPayBean's seat map, lets the user
 * take exactly as many seats as seat tickets were chosen, and reserves them together with the
 * items already chosen. A reservation opens PurchaseReserveActivity and closes this screen.
 */
public class PurchaseMapActivity extends PapayaActivity implements
        PayV1Controller.ReserveListener,
        View.OnClickListener {

    /**
     * Bound in onCreate before any other method uses them.
     */
    PurchaseSeatMapView pmvSeatMap;
    TextView tviSeatsInfo;
    LinearLayout llaMessages;
    Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_map_activity);
        actionBar.setTitle(getString(R.string.title_map));

        pmvSeatMap = (PurchaseSeatMapView) findViewById(R.id.pmvSeatMap);
        tviSeatsInfo = (TextView) findViewById(R.id.tviSeatsInfo);
        llaMessages = (LinearLayout) findViewById(R.id.llaMessages);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        // The map and the seat prices both come from the purchase in progress; after process
        // death they are gone and the screen closes.
        PayBean payBean = principal.currentPayBean;
        // These checks cover every bean onCreate dereferences below; getSeatsLimit later relies on
        // the prices and seats checked here.
        if (payBean == null || payBean.getMapMovieTimeBean() == null
                || payBean.getPricesBean() == null || payBean.getPricesBean().getSeats() == null
                || payBean.getMapMovieTimeBean().getMapSeatMovieTimeBeans() == null) {
            // finish() does not stop onCreate, so the return is what keeps the code below from
            // dereferencing the null beans.
            finish();
            return;
        }
        // Each map starts with an empty choice; the view seeds it with the seats the server
        // already marks as selected.
        payBean.setStackOfSeats(new ArrayList<MapSeatMovieTimeBean>());
        pmvSeatMap.setSeatMap(buildSeatMap(payBean.getMapMovieTimeBean().getMapSeatMovieTimeBeans()));

        // The "#" in the text becomes the seat limit, e.g. 3 seat tickets give "3".
        tviSeatsInfo.setText(getString(R.string.txt_choose_seats)
                .replace("#", Integer.toString(getSeatsLimit())));
        addMessagesToLayout(payBean.getMapMovieTimeBean().getListMessages());
    }

    @Override
    protected void onResume() {
        // Closing here does not skip the rest: super.onResume must still be called, so the screen
        // view is also sent for a screen that is finishing.
        if (principal == null || principal.currentPayBean == null
                || principal.currentPayBean.getMapMovieTimeBean() == null) {
            finish();
        }
        super.onResume();
        AnalyticsManager.sendScreen("PurchaseMap", ((Configuracion) getApplicationContext()).getTracker());
    }

    /**
     * The map is as wide and high as its grid: a seat at column x takes the cell starting at
     * x * 2 radii, so the last column and row end one cell after their index.
     */
    private SeatMap buildSeatMap(List<MapSeatMovieTimeBean> seats) {
        // Both maxima start at 0, so an empty list still gives one cell by one cell. For seats
        // with x from 0 to 9 and y from 0 to 4, maxX is 9 and maxY is 4, giving a map 10 cells
        // wide and 5 cells high.
        int maxX = 0;
        int maxY = 0;
        for (MapSeatMovieTimeBean seat : seats) {
            maxX = Math.max(maxX, seat.getX());
            maxY = Math.max(maxY, seat.getY());
        }
        // A cell is the diameter of a normal seat.
        float cell = PurchaseSeatMapView.SEAT_RADIUS_NORMAL * 2;
        return new SeatMap(seats, (maxX + 1) * cell, (maxY + 1) * cell);
    }

    private int getSeatsLimit() {
        // Read from the shared bean on each call rather than cached, so it always matches the
        // current prices.
        return principal.currentPayBean.getPricesBean().getSeats().getTotalQuantity();
    }

    private void addMessagesToLayout(List<MessageResponseBean> listMessages) {
        // Clearing first lets this run again without duplicating rows. A null list leaves the area
        // empty.
        llaMessages.removeAllViews();
        if (listMessages == null) {
            return;
        }
        for (MessageResponseBean message : listMessages) {
            // Null and empty texts are skipped. A text of only spaces is still shown.
            if (message.getMessage() != null && !message.getMessage().equals("")) {
                llaMessages.addView(new MessageItemLayout(this, message));
            }
        }
    }

    /**
     * The action bar arrow goes back to the prices screen still in the stack, as back does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnNext) {
            actionNext();
        }
    }

    private void actionNext() {
        List<MapSeatMovieTimeBean> stackOfSeats = principal.currentPayBean.getStackOfSeats();
        int limit = getSeatsLimit();
        // The count must match exactly: with a limit of 2, both 1 and 3 chosen seats show the
        // error with "2". A null list is rejected the same way.
        if (stackOfSeats == null || stackOfSeats.size() != limit) {
            showToast(getString(R.string.error_choose_seats).replace("#", Integer.toString(limit)));
            return;
        }
        reservar(stackOfSeats);
    }

    /**
     * Reserves the chosen seats by id with the items, extra fields and benefit codes the prices
     * step stored.
     */
    private void reservar(List<MapSeatMovieTimeBean> stackOfSeats) {
        try {
            // Seat ids go in the order the seats were chosen.
            JSONArray seatNumbers = new JSONArray();
            for (MapSeatMovieTimeBean seat : stackOfSeats) {
                seatNumbers.put(seat.getId());
            }
            String strBenefitName = null;
            List<String> benefitCodes = null;
            // Without provider benefits, both the name and the codes stay null and are sent as
            // null. The codes become a JSONArray only when present.
            if (principal.currentPayBean.getPricesBean().getProviderBenefits() != null) {
                strBenefitName = principal.currentPayBean.getPricesBean().getProviderBenefits().getName();
                benefitCodes = principal.currentPayBean.getPricesBean().getProviderBenefits().getCodes();
            }
            // Disabled before the request so a second tap cannot send a second reservation. It is
            // re-enabled in both callbacks and in the catch below.
            btnNext.setEnabled(false);
            PayV1Controller.getInstance()
                    .reserve(this, principal.getHeaderBean(),
                            principal.currentPayBean.getInfoShowtimeBean().getId(),
                            principal.currentPayBean.getJsonSeats(),
                            principal.currentPayBean.getJsonCombos(),
                            principal.currentPayBean.getJsonSouvenirs(),
                            principal.currentPayBean.getJsonExtraFields(),
                            seatNumbers,
                            principal.getUserLikeJson(),
                            strBenefitName,
                            benefitCodes != null ? new JSONArray(benefitCodes) : null,
                            false,
                            this);
        } catch (Exception e) {
            // Any exception raised while building the request, such as a missing showtime bean,
            // lands here with the button usable again.
            btnNext.setEnabled(true);
            showToast(getString(R.string.error_unexpected));
        }
    }

    @Override
    public void startReserve() {
        showProgress(getString(R.string.procesando), getString(R.string.reservando_mapa));
    }

    @Override
    public void onReserveComplete(ReserveBean reserve) {
        // Re-enabled before the analytics call, which may throw, so the button state does not
        // depend on it.
        btnNext.setEnabled(true);
        // Analytics failures are logged and never block the reservation.
        try {
            // Only the first payment method is reported. An empty or null list throws, and the
            // exception is only logged.
            PaymentMethod paymentMethod = reserve.getPaymentMethods().get(0);
            AnalyticsManager.beginCheckout(
                    paymentMethod.getCurrency(),
                    paymentMethod.getNumItems("seat"),
                    paymentMethod.getNumItems("combo"),
                    paymentMethod.getNumItems("souvenir"),
                    reserve.getId(),
                    paymentMethod.getName(),
                    paymentMethod.getAmount(),
                    reserve.getReserveCineInfo().getInfoShowtimeMovieBean().getName(),
                    reserve.getReserveCineInfo().getInfoShowtimeTheaterBean().getName(),
                    reserve.getReserveCineInfo().getInfoShowtimeTheaterBean().getMovieTheaterChain().getName(),
                    reserve.getReserveCineInfo().getExhibitMode(),
                    reserve.getReserveCineInfo().getExhibitLanguage(),
                    reserve.getReserveCineInfo().getInfoShowtimeMovieBean().getGenresAsString(),
                    getString(R.string.app_name), ((Configuracion) getApplicationContext()).getTracker()
            );
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        hideDialog();
        // The reservation is stored in the shared pay bean because this activity finishes before
        // the next one starts.
        principal.currentPayBean.setReserveBean(reserve);
        finish();
        startActivity(new Intent(PurchaseMapActivity.this, PurchaseReserveActivity.class));
    }

    @Override
    public void onReserveError(PapayaError error) {
        btnNext.setEnabled(true);
        hideDialog();
        // The error is turned into a map whose "title" and "msg" entries fill the alert.
        HashMap<String, String> e = getErrorsInDummyFormat(error);
        showAlertOK(e.get("title"), e.get("msg"));
    }
}
