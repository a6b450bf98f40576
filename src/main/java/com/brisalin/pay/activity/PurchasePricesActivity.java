/*
 * Runs the ticket-price step of a purchase for one showtime. `onCreate` reads the showtime id from
 * the intent extras or a deep link and requests the showtime info. The info callback paints the
 * movie header and requests prices. The prices callback paints seat, combo and souvenir rows,
 * extra fields and an optional benefit-code panel. Plus and minus taps change quantities and
 * repaint. Next checks the limits, login, per-item extra fields and the user's name, then writes
 * JSON into the shared `principal.currentPayBean` and opens the combos screen, the seat map or a
 * reservation.
 */
package com.brisalin.pay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.brisalin.R;
import com.brisalin.analytics.AnalyticsCartBuilder;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.app.common.DecimalFormatCustom;
import com.brisalin.manager.PreferencesManager;
import com.brisalin.pay.activity.supersaver.SupersaverActivity;
import com.brisalin.pay.bean.ExtraFieldBean;
import com.brisalin.pay.bean.InfoShowtimeBean;
import com.brisalin.pay.bean.InfoShowtimeMovieBean;
import com.brisalin.pay.bean.MapMovieTimeBean;
import com.brisalin.pay.bean.MessageResponseBean;
import com.brisalin.pay.bean.PayBean;
import com.brisalin.pay.bean.PaymentMethod;
import com.brisalin.pay.bean.PriceItemMovieTimeBean;
import com.brisalin.pay.bean.PriceMovieTimeBean;
import com.brisalin.pay.bean.PriceTypeMovieTimeBean;
import com.brisalin.pay.bean.ProviderBenefits;
import com.brisalin.pay.bean.ReserveBean;
import com.brisalin.pay.controller.PayV1Controller;
import com.brisalin.pay.view.ExtraFieldLayout;
import com.brisalin.pay.view.MessageItemLayout;
import com.brisalin.pay.view.PurchasePriceItemLayout;
import com.brisalin.user.UserController;
import com.brisalin.user.activity.LoginActivity;
import com.brisalin.user.listener.UpdateInfoListener;
import com.crashlytics.android.Crashlytics;
import com.jalvedex.util.PapayaUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pe.jalvedex.common.FlavorConfig;
import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.framework.PapayaActivity;
import pe.jalvedex.movil.Configuracion;

/**
 * Every controller callback for showtime info, prices, map and reservation comes back to this same
 * instance, and the views it fills are bound once in `onCreate`.
 */
public class PurchasePricesActivity extends PapayaActivity implements
        PurchasePriceItemLayout.PriceItemChooseListener,
        PayV1Controller.GetPricesListener,
        PayV1Controller.InfoShowtimeListener,
        PayV1Controller.GetMapMovieTimeListener,
        PayV1Controller.ReserveListener,
        View.OnClickListener {

    /**
     * Request codes that `onActivityResult` tells apart. Login, the two-step combos screen and the
     * supersaver picker each get a distinct value so their results are not confused.
     */
    public static final int REQUESTCODE_LOGIN = 100;
    public static final int BACK_FROM_COMBOS = 200;
    public static final int SUPERSAVER_REQUEST = 300;

    /**
     * The showtime id is the key for the info, prices and map requests. The other strings come
     * only from intent extras and are used just for the analytics events about this showtime.
     */
    String idMovieTime;
    String movieName;
    String theaterChainName;
    String theaterName;
    String hour;
    String movieDate;

    RelativeLayout mainLayout;
    LinearLayout llaPricesItem;
    LinearLayout llaMessages;
    LinearLayout llaExtraFields;
    /**
     * Rebuilt by each `actionNext` pass that gets past the login check. It holds the per-item
     * extra fields, with one copy per unit for fields that repeat per unit, and feeds the dialog
     * those fields are entered in.
     */
    List<ExtraFieldBean> listExtraFieldsByItems;

    //BENEFITS
    RelativeLayout llaBenefits;
    /**
     * Benefit-code panel widgets. They are shown and wired in `onGetPricesComplete` only when the
     * provider still accepts more codes.
     */
    EditText eteBenefit;
    TextView tviBenefitName;
    Button btnApplyBenefit;

    TextView tviMovieName;
    TextView tviMovieCategorie;
    TextView tviExhibitMode;
    TextView tviExhibitLanguage;
    TextView tviMovieRating;
    TextView tviMovieTheater;
    TextView tviMovieScreen;
    TextView tviMovieDateTime;
    TextView tviTotalAmount;
    ImageView iviMovie;
    Button btnNext;

    /**
     * Shown only while the painted prices hold supersaver items that are not yet selected. Tapping
     * it opens the supersaver picker for a result.
     */
    Button btnSupersaver;

    /**
     * The content scroll view. It is scrolled after the supersaver picker returns.
     */
    ScrollView sviContent;

    /**
     * Binds the views and resolves the showtime id, with a deep link taking priority over the
     * extras. It resets the shared pay bean and then starts the info request, whose callbacks
     * drive the rest of the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_prices_activity);
        setTheme(R.style.PapayaTheme);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle(getString(R.string.title_prices));

        llaPricesItem = (LinearLayout) findViewById(R.id.llaPricesItem);
        llaMessages = (LinearLayout) findViewById(R.id.llaMessages);
        llaExtraFields = (LinearLayout) findViewById(R.id.llaExtraFields);
        tviMovieName = (TextView) findViewById(R.id.tviMovieName);
        tviMovieCategorie = (TextView) findViewById(R.id.tviMovieCategorie);
        tviExhibitMode = (TextView) findViewById(R.id.tviExhibitMode);
        tviExhibitLanguage = (TextView) findViewById(R.id.tviExhibitLanguage);
        tviMovieRating = (TextView) findViewById(R.id.tviMovieRating);
        tviMovieTheater = (TextView) findViewById(R.id.tviMovieTheater);
        tviMovieScreen = (TextView) findViewById(R.id.tviMovieScreen);
        tviMovieDateTime = (TextView) findViewById(R.id.tviMovieDateTime);
        tviTotalAmount = (TextView) findViewById(R.id.tviTotalAmount);
        iviMovie = (ImageView) findViewById(R.id.iviMovie);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnSupersaver = (Button) findViewById(R.id.btnSupersaver);
        btnSupersaver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PurchasePricesActivity.this,
                        SupersaverActivity.class);
                startActivityForResult(intent, SUPERSAVER_REQUEST);
            }
        });

        llaBenefits = (RelativeLayout) findViewById(R.id.llaBenefits);
        eteBenefit = (EditText) findViewById(R.id.eteBenefit);
        tviBenefitName = (TextView) findViewById(R.id.tviBenefitName);
        btnApplyBenefit = (Button) findViewById(R.id.btnApplyBenefit);

        sviContent = (ScrollView) findViewById(R.id.sviContent);

        btnNext.setOnClickListener(this);

        // Extras are optional. A launch from a link may carry no extras, leaving the id to the
        // link parsing below.
        if (getIntent().getExtras() != null) {
            idMovieTime = getIntent().getExtras().getString("idMovieTime");
            theaterChainName = getIntent().getExtras().getString("theaterChainName");
            theaterName = getIntent().getExtras().getString("theaterName");
            movieName = getIntent().getExtras().getString("movieName");
            hour = getIntent().getExtras().getString("hour");
            movieDate = getIntent().getExtras().getString("date");
        }
        // Deep link: the showtime id is taken from the link path
        try {
            String action = getIntent().getAction();
            Uri data = getIntent().getData();
            String scheme;
            String path;
            if (Intent.ACTION_VIEW.equals(action) && data != null) {
                scheme = data.getScheme();
                path = data.getPath();
                if (scheme != null && path != null) {
                    if (scheme.equals("https")) {
                        // For an https link the id is the text after the last slash, so a path
                        // "/showtime/123" gives "123".
                        idMovieTime = path.substring(path.lastIndexOf("/") + 1);
                    } else if (scheme.equalsIgnoreCase("royalfilms")) {
                        // For the custom scheme the id is the first path segment. An empty segment
                        // list throws here, and the catch only logs it, so any id from the extras
                        // is kept.
                        idMovieTime = data.getPathSegments().get(0);
                    }
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // Each launch starts from a fresh `PayBean`. Every later step reads and writes this shared
        // object, so it must exist before any callback runs.
        principal.currentPayBean = new PayBean();
        // Without an id no request can be made, so the screen closes at once.
        if (idMovieTime == null) {
            finish();
        } else {
            try {
                PayV1Controller.getInstance().getInfoMovieTime(this, principal.getHeaderBean(), idMovieTime, this);
            } catch (JSONException e) {
                showToastAndFinish(getString(R.string.error_conexion));
            }
        }
    }

    @Override
    protected void onResume() {
        // Guards against returning to this screen after the shared state has been cleared.
        // `finish` only schedules the close, so `super.onResume` and the screen event still run.
        if (principal == null || principal.currentPayBean == null) {
            finish();
        }
        super.onResume();
        AnalyticsManager.sendScreen("PurchasePrices", ((Configuracion) getApplicationContext()).getTracker());
    }

    /**
     * Joins the genre names with ", " and adds no separator after the last one, so ["Drama",
     * "Action"] gives "Drama, Action". A null list gives "" and an empty list also gives "".
     */
    private String getCategoriesAsString() {
        String categories = "";
        List<InfoShowtimeMovieBean.Genre> categoriesList = principal.currentPayBean.getInfoShowtimeBean().getInfoShowtimeMovieBean().getGenreses();
        if (categoriesList != null) {
            StringBuilder builder = new StringBuilder();
            // The index is advanced inside the separator check. `++i` both moves to the next genre
            // and tests whether the genre just appended was the last one.
            for (int i = 0; i < categoriesList.size(); ) {
                builder.append(categoriesList.get(i).getName());
                if (++i != categoriesList.size()) {
                    builder.append(", ");
                }
            }
            categories = builder.toString();
        }
        return categories;
    }

    /**
     * Fills the header from the stored showtime info and does nothing when the bean, the info or
     * its movie part is missing. The rating view is hidden when the rating is blank. The theater
     * name is set only when theater info exists.
     */
    private void paintInfoMovie() {
        if (principal.currentPayBean == null ||
                principal.currentPayBean.getInfoShowtimeBean() == null ||
                principal.currentPayBean.getInfoShowtimeBean().getInfoShowtimeMovieBean() == null) {
            return;
        }
        InfoShowtimeBean bean = principal.currentPayBean.getInfoShowtimeBean();
        tviMovieName.setText(bean.getInfoShowtimeMovieBean().getName());
        tviMovieCategorie.setText(getCategoriesAsString());
        tviExhibitMode.setText(bean.getExhibitMode());
        tviExhibitLanguage.setText(bean.getExhibitLanguage());
        String rating = bean.getInfoShowtimeMovieBean().getMotionPictureRating();
        if (rating != null && !rating.isEmpty()) {
            tviMovieRating.setText(bean.getInfoShowtimeMovieBean().getMotionPictureRating());
        } else {
            tviMovieRating.setVisibility(View.GONE);
        }
        if (principal.currentPayBean.getInfoShowtimeBean().getInfoShowtimeTheaterBean() != null) {
            tviMovieTheater.setText(bean.getInfoShowtimeTheaterBean().getName());
        }
        tviMovieScreen.setText(getResources().getString(R.string.txt_key_screen)
                .replace("#", bean.getScreenNumber()));
        String date = bean.getExhibitionDate();
        // Reformats the server's "yyyy-MM-dd HH:mm:ss" timestamp into a month-name, 12-hour
        // display such as "MMM dd, yyyy hh:mm a".
        String finalDate = PapayaUtil.simpleDateTimeFormat(date, "yyyy-MM-dd HH:mm:ss", "MMM dd, yyyy hh:mm a");
        tviMovieDateTime.setText(finalDate);
        // Before layout the image view reports width 0. In that case a 200 dp width is used, which
        // is 400 px at density 2.0, so the poster URL asks for `w=400` at quality 50.
        int widthAux = Math.round(iviMovie.getWidth());
        if (widthAux == 0)
            widthAux = (int) (getResources().getDisplayMetrics().density * 200f);
        String strURL = getURLMovie(principal.currentPayBean.getInfoShowtimeBean().getInfoShowtimeMovieBean().getPosterImage()) + "?w=" + widthAux + "&q=50";
        Glide.with(this)
                .load(strURL)
                .apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.stub))
                .transition(new DrawableTransitionOptions().crossFade())
                .into(iviMovie);

    }

    /**
     * Rebuilds the price list in the order seats, combos, souvenirs, skipping any type with no
     * items. It sums each type's amount into the bean's total. The total text is drawn only once a
     * currency is known, and the currency is taken from the first counted item in
     * `addPricesItemsToLayout`.
     */
    private void paintItems() {
        if (principal.currentPayBean != null && principal.currentPayBean.getPricesBean() != null) {
            PriceMovieTimeBean bean = principal.currentPayBean.getPricesBean();
            // The list is cleared first because every quantity change calls this again. Without
            // clearing, labels and rows would pile up on each repaint.
            llaPricesItem.removeAllViews();
            double total = 0;
            if (bean.getSeats() != null
                    && bean.getSeats().getItems() != null
                    && bean.getSeats().getItems().size() > 0) {
                addTypePriceLabel("seats");
                total += addPricesItemsToLayout(principal.currentPayBean.getPricesBean().getSeats());
            }
            if (bean.getCombos() != null && bean.getCombos().getItems() != null
                    && bean.getCombos().getItems().size() > 0) {
                addTypePriceLabel("combos");
                total += addPricesItemsToLayout(principal.currentPayBean.getPricesBean().getCombos());
            }
            if (bean.getSouvenirs() != null && bean.getSouvenirs().getItems() != null
                    && bean.getSouvenirs().getItems().size() > 0) {
                addTypePriceLabel("souvenirs");
                total += addPricesItemsToLayout(principal.currentPayBean.getPricesBean().getSouvenirs());
            }
            // The total is stored before the currency check, so the bean's amount stays current
            // even when the text is left unchanged.
            principal.currentPayBean.setTotalAmount(total);
            if (principal.currentPayBean.getCurrentCurrency() == null) {
                return;
            }
            tviTotalAmount.setText(principal.currentPayBean.getCurrentCurrency().getSymbol().concat(
                    DecimalFormatCustom.getNumberWithFormat(principal.currentPayBean.getTotalAmount(),
                            principal.currentPayBean.getCurrentCurrency().getThousandSeparator(),
                            principal.currentPayBean.getCurrentCurrency().getDecimalSeparator(),
                            principal.currentPayBean.getCurrentCurrency().getDecimalPlaces())));
        }
    }

    // Titles for item types
    private void addTypePriceLabel(String type) {
        // Builds a section header. The text and icon follow the type string: seats and combos get
        // an icon, while souvenirs hide it. Any other string adds the inflated layout with its
        // defaults.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.type_price_label, null);
        TextView tviTyprePriceLabel = (TextView) layout.findViewById(R.id.tviTyprePriceLabel);
        ImageView iviIconLabel = (ImageView) layout.findViewById(R.id.iviIconLabel);
        switch (type) {
            case "seats":
                tviTyprePriceLabel.setText(R.string.txt_prices);
                Glide.with(this)
                        .load(R.drawable.ic_ticket)
                        .apply(new RequestOptions().centerCrop())
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(iviIconLabel);
                break;
            case "combos":
                tviTyprePriceLabel.setText(R.string.txt_combos);
                Glide.with(this)
                        .load(R.drawable.ic_popcorn)
                        .apply(new RequestOptions().centerCrop())
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(iviIconLabel);
                break;
            case "souvenirs":
                tviTyprePriceLabel.setText(R.string.txt_souvenirs);
                iviIconLabel.setVisibility(View.GONE);
                break;
        }
        llaPricesItem.addView(layout);
    }

    /**
     * Repaints all stored messages, or returns without touching the view when there are none. The
     * view is cleared first because messages from the info and price responses are each added to
     * the bean before this is called.
     */
    private void paintMessages() {
        if (principal.currentPayBean == null || principal.currentPayBean.getListMessages() == null
                || principal.currentPayBean.getListMessages().size() <= 0) {
            return;
        }
        llaMessages.removeAllViews();
        addMessagesToLayout(principal.currentPayBean.getListMessages());
    }

    /**
     * Paints the screen-level extra fields from the price response. These are the fields
     * `actionNext` validates and `getDataExtraFieldLikeJson` reads from the layout children.
     */
    private void paintExtraFields() {
        if (principal.currentPayBean == null
                || principal.currentPayBean.getPricesBean() == null
                || principal.currentPayBean.getPricesBean().getExtraFields() == null
                || principal.currentPayBean.getPricesBean().getExtraFields().size() <= 0) {
            return;
        }
        llaExtraFields.removeAllViews();
        addExtraFieldsToLayout(principal.currentPayBean.getPricesBean().getExtraFields());
    }

    // ITEMS
    private double addPricesItemsToLayout(PriceTypeMovieTimeBean typePrice) {
        // Works in two passes over one price type. The first sets each item's quantity from its
        // values list at the current index, totals the units and the amount, and counts unselected
        // supersaver items, which it skips. The second adds one row per non-skipped item. It
        // returns the amount. For example, values [0, 2, 4] at index 1 with unit price 10.5 gives
        // quantity 2 and amount 21.0.
        List<PriceItemMovieTimeBean> items = typePrice.getItems();
        PriceItemMovieTimeBean bean;
        int total = 0;
        double totalAmount = 0;
        int supersaverQT = 0;
        for (int i = 0; i < items.size(); i++) {
            bean = items.get(i);
            if (bean.isSupersaver() && !bean.isSelected()) {
                supersaverQT++;
                continue;
            }
            // An index outside the values list, or an empty or null list, counts as quantity 0
            // rather than throwing.
            int quantity = 0;
            if (bean.getValues() != null && bean.getValues().size() > 0
                    && bean.getValues().size() > bean.getIndexValue()) {
                quantity = bean.getValues().get(bean.getIndexValue());
            }
            items.get(i).setQuantity(quantity);
            total += quantity;
            totalAmount += (double) bean.getQuantity() * bean.getUnitPrice();
            if (principal.currentPayBean.getCurrentCurrency() == null) {
                principal.currentPayBean.setCurrentCurrency(bean.getCurrencyBean());
            }
        }
        // The unit total stored here is what `actionNext` checks against this type's minimum and
        // maximum.
        typePrice.setTotalQuantity(total);
        // With no units chosen, the type's current price selection is cleared before the rows
        // receive it.
        if (total == 0) {
            typePrice.setCurrentTypePrice(null);
        }
        PurchasePriceItemLayout layout;
        for (int i = 0; i < items.size(); i++) {
            bean = items.get(i);
            if (bean.isSupersaver() && !bean.isSelected()) {
                continue;
            }
            layout = new PurchasePriceItemLayout(this, items.get(i), typePrice.getCurrentTypePrice(), null, this);
            llaPricesItem.addView(layout);
        }
        // The supersaver button is set from this type's count of skipped, unselected supersaver
        // items.
        if (supersaverQT > 0) {
            btnSupersaver.setVisibility(View.VISIBLE);
        } else {
            btnSupersaver.setVisibility(View.GONE);
        }
        return totalAmount;
    }

    /**
     * Deduplicates case-insensitively and keeps the first occurrence, so ["Hi", "hi", "Bye"]
     * paints "Hi" and "Bye". Entries whose text is null or empty are then left out of the view.
     */
    private void addMessagesToLayout(List<MessageResponseBean> listMessages) {
        if (listMessages == null || listMessages.size() <= 0) {
            return;
        }
        List<MessageResponseBean> newList = new ArrayList<>();
        MessageResponseBean message;
        boolean repeat;
        for (int i = 0; i < listMessages.size(); i++) {
            message = listMessages.get(i);
            repeat = true;
            // A null message text is kept here and dropped by the emptiness filter below.
            for (int j = i - 1; j > -1; j--) {
                if (message.getMessage() != null
                        && message.getMessage().equalsIgnoreCase(listMessages.get(j).getMessage())) {
                    repeat = false;
                }
            }
            if (repeat) {
                newList.add(message);
            }
        }
        MessageItemLayout layout;
        for (int i = 0; i < newList.size(); i++) {
            if (newList.get(i).getMessage() != null && !newList.get(i).getMessage().equals("")) {
                layout = new MessageItemLayout(this, newList.get(i));
                llaMessages.addView(layout);
            }
        }
    }

    /**
     * Adds one view per field. `actionNext` and `getDataExtraFieldLikeJson` later read each
     * child's tag back as its `ExtraFieldBean`, so the views added here must carry that tag.
     */
    private void addExtraFieldsToLayout(List<ExtraFieldBean> listExtraFields) {
        if (listExtraFields == null || listExtraFields.size() <= 0) {
            return;
        }
        ExtraFieldLayout layout;
        for (int i = 0; i < listExtraFields.size(); i++) {
            layout = new ExtraFieldLayout(this, listExtraFields.get(i));
            llaExtraFields.addView(layout);
        }
    }

    /**
     * Row callbacks move the item one step along its allowed values list rather than adding one
     * unit. For values [0, 2, 4], plus from index 1 asks for 4.
     */
    @Override
    public void onClickPlus(PriceItemMovieTimeBean bean) {
        updateItemPriceWithIdealIndex(bean, bean.getIndexValue() + 1);
    }

    @Override
    public void onClickLess(PriceItemMovieTimeBean bean) {
        updateItemPriceWithIdealIndex(bean, bean.getIndexValue() - 1);
    }

    /**
     * Maps the wished index to a quantity. An out-of-range index, such as -1 from minus at the
     * first entry or size from plus at the last, keeps the current quantity and so changes
     * nothing. `updateItem` on the prices bean decides whether the change is accepted, and only
     * then is the list repainted.
     */
    private void updateItemPriceWithIdealIndex(PriceItemMovieTimeBean bean, int indexWished) {
        int idealQT = bean.getQuantity();
        if (bean.getValues() != null
                && bean.getValues().size() > 0
                && indexWished >= 0
                && bean.getValues().size() > indexWished) {
            idealQT = bean.getValues().get(indexWished);
        }
        // When the new quantity equals the current one, no update or repaint is done.
        if (idealQT == bean.getQuantity()) {
            return;
        }
        if (principal.currentPayBean.getPricesBean().updateItem(bean, idealQT, indexWished)) {
            paintItems();
        }
    }

    // GET INFO SHOWTIME
    @Override
    public void startGetInfoMovieTime() {
        // Shows the progress dialog for the info request. It stays up through the chained price
        // request and is hidden in `onGetPricesComplete`.
        showProgress(getString(R.string.procesando), getString(R.string.obteniendo_movietime));
    }

    /**
     * A null result is ignored, leaving the progress dialog in place. Otherwise it stores the
     * info, paints the header and any info messages, and then chains the first price request,
     * which carries no benefit.
     */
    @Override
    public void onGetInfoMovietimeComplete(InfoShowtimeBean infoShowtime) {
        if (infoShowtime == null) {
            return;
        }
        try {
            principal.currentPayBean.setInfoShowtimeBean(infoShowtime);
            paintInfoMovie();
            if (infoShowtime.getListMessages() != null && infoShowtime.getListMessages().size() > 0) {
                principal.currentPayBean.addMessages(infoShowtime.getListMessages());
                paintMessages();
            }
            // Prices are requested only after the info is stored, because `paintItems` and the
            // JSON builders read the stored showtime info.
            requestPrices(null, null);
        } catch (Exception e) {
            showToastAndFinish(PurchasePricesActivity.this.getString(R.string.error_conexion));
        }
    }

    /**
     * Fetches prices for this showtime, optionally with a benefit name and codes.
     * `onGetPricesComplete` answers both the first load and each benefit apply. A JSON failure
     * while building the code array closes the screen.
     */
    void requestPrices(String benefitName, List<String> benefitCodes) {
        try {
            PayV1Controller.getInstance().getPricesMovieTime(this, principal.getHeaderBean(),
                    idMovieTime,
                    benefitName,
                    benefitCodes != null ? new JSONArray(benefitCodes) : null,
                    this);
        } catch (JSONException e) {
            showToastAndFinish(getString(R.string.error_conexion));
        }
    }


    /**
     * An info failure shows the error and closes the screen. It also records the showtime as
     * failed in analytics.
     */
    @Override
    public void onGetInfoMovietimeError(PapayaError error) {
        showAlertAndFinish(error.getMessage());
        AnalyticsManager.beginMovieTime(
                idMovieTime,
                movieDate,
                hour,
                movieName,
                theaterChainName,
                theaterName,
                "error",
                error.getMessage()
        );
    }

    // GET PRICES
    @Override
    public void startGetPricesMovieTime() {
        showProgress(getString(R.string.procesando), getString(R.string.obteniendo_precios));
    }

    /**
     * Stores the new price bean, which replaces any earlier one, including after a benefit apply.
     * It adds any response messages, sets up the benefit panel, repaints items and extra fields,
     * and records a successful showtime load in analytics.
     */
    @Override
    public void onGetPricesComplete(PriceMovieTimeBean pricesMovietime) {
        hideDialog();
        if (pricesMovietime.getListMessages() != null && pricesMovietime.getListMessages().size() > 0) {
            principal.currentPayBean.addMessages(pricesMovietime.getListMessages());
            paintMessages();
        }
        principal.currentPayBean.setPricesBean(pricesMovietime);

        final ProviderBenefits beneifts = pricesMovietime.getProviderBenefits();
        // The panel is hidden when there is no benefit, no code list, or the number of codes
        // already reaches `maxCode`. With `maxCode` 2, two existing codes hide it and one shows
        // it.
        if (beneifts == null || beneifts.getCodes() == null || beneifts.getMaxCode() <= beneifts.getCodes().size()) {
            llaBenefits.setVisibility(View.GONE);
        } else {
            llaBenefits.setVisibility(View.VISIBLE);
            tviBenefitName.setText(beneifts.getLabel());
            eteBenefit.setHint(beneifts.getDesc());
            btnApplyBenefit.setText(beneifts.getAction());
            // The click handler is re-set on each price response, so it always uses the latest
            // benefit object and its codes.
            btnApplyBenefit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (eteBenefit.getText().toString().isEmpty()) {
                        eteBenefit.setError(getString(R.string.error_field_required));
                    } else {
                        // The typed code goes first, followed by every code already applied. The
                        // new request therefore carries the full set, such as ["NEW", "OLD1"].
                        List<String> mBenefitCodes = new ArrayList<>();
                        mBenefitCodes.add(eteBenefit.getText().toString().trim());
                        List<String> codes = beneifts.getCodes();
                        if (codes != null && codes.size() > 0) {
                            for (String code : codes) {
                                mBenefitCodes.add(code);
                            }
                        }
                        requestPrices(beneifts.getName(), mBenefitCodes);
                    }
                }
            });
            // A server-side rejection of a code comes back as an error message and is shown on the
            // input field.
            if (beneifts.getErrorMessage() != null && !beneifts.getErrorMessage().isEmpty()) {
                eteBenefit.setError(beneifts.getErrorMessage());
            }
        }
        paintItems();
        paintExtraFields();
        AnalyticsManager.beginMovieTime(
                idMovieTime,
                movieDate,
                hour,
                movieName,
                theaterChainName,
                theaterName,
                "ok",
                null
        );
    }

    /**
     * A price failure closes the screen after the alert and logs the failure to analytics.
     */
    @Override
    public void onGetPricesError(PapayaError error) {
        showAlertAndFinish(error.getMessage());
        AnalyticsManager.beginMovieTime(
                idMovieTime,
                movieDate,
                hour,
                movieName,
                theaterChainName,
                theaterName,
                "error",
                error.getMessage()
        );
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnNext) {
            actionNext();
        }
    }

    /**
     * Validates the purchase in order: seat, combo and souvenir limits, required screen-level
     * fields, and login. It then gathers per-item extra fields, either showing them in a dialog or
     * going straight to `continueProcess`. The button is disabled first, and each early return
     * re-enables it.
     */
    private void actionNext() {
        setButtonEnabled(false);
        PriceMovieTimeBean pricesMT = principal.currentPayBean.getPricesBean();
        // The unit totals come from `addPricesItemsToLayout`. With a seat minimum of 1 and 0 seats
        // chosen, the toast shows the minimum in place of "#" and the flow stops.
        if (principal.currentPayBean.getPricesBean().getSeats() != null) {
            if (pricesMT.getSeats().getTotalQuantity() < pricesMT.getSeats().getMinQty()) {
                setButtonEnabled(true);
                String numberText = Integer.toString(pricesMT.getSeats().getMinQty());
                showToast(getString(R.string.error_seats_minQT).replace("#", numberText));
                return;
            } else if (pricesMT.getSeats().getTotalQuantity() > pricesMT.getSeats().getMaxQty()) {
                setButtonEnabled(true);
                String numberText = Integer.toString(pricesMT.getSeats().getMaxQty());
                showToast(getString(R.string.error_seats_maxQT).replace("#", numberText));
                return;
            }
        }
        if (pricesMT.getCombos() != null) {
            if (pricesMT.getCombos().getTotalQuantity() < pricesMT.getCombos().getMinQty()) {
                setButtonEnabled(true);
                String numberText = Integer.toString(pricesMT.getCombos().getMinQty());
                showToast(getString(R.string.error_combos_minQT).replace("#", numberText));
                return;
            } else if (pricesMT.getCombos().getTotalQuantity() > pricesMT.getCombos().getMaxQty()) {
                setButtonEnabled(true);
                String numberText = Integer.toString(pricesMT.getCombos().getMaxQty());
                showToast(getString(R.string.error_combos_maxQT).replace("#", numberText));
                return;
            }
        }
        if (pricesMT.getSouvenirs() != null) {
            if (pricesMT.getSouvenirs().getTotalQuantity() < pricesMT.getSouvenirs().getMinQty()) {
                setButtonEnabled(true);
                String numberText = Integer.toString(pricesMT.getSouvenirs().getMinQty());
                showToast(getString(R.string.error_souvenirs_minQT).replace("#", numberText));
                return;
            } else if (pricesMT.getSouvenirs().getTotalQuantity() > pricesMT.getSouvenirs().getMaxQty()) {
                setButtonEnabled(true);
                String numberText = Integer.toString(pricesMT.getSouvenirs().getMaxQty());
                showToast(getString(R.string.error_souvenirs_maxQT).replace("#", numberText));
                return;
            }
        }

        // A required field fails when it is blank. A required input field also fails when its
        // trimmed length is under the minimum, and "@" and "#" in the message become the field
        // name and the minimum length.
        for (int i = 0; i < llaExtraFields.getChildCount(); i++) {
            ExtraFieldBean bean = (ExtraFieldBean) llaExtraFields.getChildAt(i).getTag();
            if (bean.isRequired()
                    && (bean.getCurrentValue() == null || bean.getCurrentValue().trim().equals(""))) {
                setButtonEnabled(true);
                showToast(getString(R.string.error_extrafield_incomplete));
                return;
            } else if (bean.isRequired()
                    && bean.getType().equals(ExtraFieldBean.TYPE_INPUT)
                    && bean.getCurrentValue().trim().length() < bean.getMinLength()) {
                setButtonEnabled(true);
                showToast(getString(R.string.error_extrafield_minlength).replace("@", bean.getName())
                        .replace("#", Integer.toString(bean.getMinLength())));
                return;
            }
        }

        // Without a logged-in user, the login screen opens. `onActivityResult` re-runs this method
        // on `RESULT_OK`, and the button is re-enabled here so a cancel leaves it usable.
        if (!PreferencesManager.thereUserBrisalin()) {
            setButtonEnabled(true);
            Intent intent = new Intent(PurchasePricesActivity.this, LoginActivity.class);
            startActivityForResult(intent, REQUESTCODE_LOGIN);
            return;
        }

        listExtraFieldsByItems = new ArrayList<>();

        // Collects each type's per-item fields into `listExtraFieldsByItems`. `setExtraFields`
        // skips null types, so combos or souvenirs may be absent.
        setExtraFields(pricesMT.getSeats());
        setExtraFields(pricesMT.getCombos());
        setExtraFields(pricesMT.getSouvenirs());

        if (listExtraFieldsByItems != null && listExtraFieldsByItems.size() > 0) {
            final LinearLayout llaContent = new LinearLayout(PurchasePricesActivity.this);
            llaContent.setOrientation(LinearLayout.VERTICAL);
            llaContent.removeAllViews();

            ExtraFieldBean fieldBean;
            for (int i = 0; i < listExtraFieldsByItems.size(); i++) {
                fieldBean = listExtraFieldsByItems.get(i);
                llaContent.addView(new ExtraFieldLayout(PurchasePricesActivity.this, fieldBean));
            }

            // `autoDismiss` is off, so the dialog stays open while input is invalid. The dismiss
            // listener re-enables the button however the dialog closes.
            new MaterialDialog.Builder(PurchasePricesActivity.this)
                    .title(getString(R.string.app_name))
                    .customView(llaContent, true)
                    .positiveText(R.string.ok)
                    .positiveColor(Color.BLACK)
                    .autoDismiss(false)
                    .negativeText(R.string.txt_cancel)
                    .theme(Theme.LIGHT)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Applies the same required and minimum-length rules to the dialog's
                            // fields, reading each child's tag as its bean. On the first failure
                            // it returns and keeps the dialog open. Only a full pass dismisses it
                            // and continues with the checked beans.
                            List<ExtraFieldBean> listExtraFieldResults = new ArrayList<ExtraFieldBean>();
                            ExtraFieldBean bean;
                            for (int i = 0; i < llaContent.getChildCount(); i++) {
                                bean = (ExtraFieldBean) llaContent.getChildAt(i).getTag();
                                if (bean.isRequired()
                                        && (bean.getCurrentValue() == null
                                        || bean.getCurrentValue().trim().equals(""))) {
                                    showAlertOK(getString(R.string.error_extrafield_incomplete));
                                    return;
                                } else if (bean.isRequired()
                                        && bean.getType().equals(ExtraFieldBean.TYPE_INPUT)
                                        && bean.getCurrentValue().trim().length() < bean.getMinLength()) {
                                    showAlertOK(getString(R.string.error_extrafield_minlength).replace("@", bean.getName())
                                            .replace("#", Integer.toString(bean.getMinLength())));
                                    return;
                                }
                                listExtraFieldResults.add(bean);
                            }
                            dialog.dismiss();
                            btnNext.setBackgroundResource(R.drawable.bt_next);
                            continueProcess(listExtraFieldResults);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            dialog.dismiss();
                        }
                    })
                    .show()
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            setButtonEnabled(true);
                        }
                    });
        } else {
            // With no per-item fields to ask for, the flow continues with no list, and the
            // per-item JSON then has empty `extraFields` objects.
            continueProcess(null);
        }
    }

    /**
     * If the stored first or last name is missing, it asks for them first; that dialog calls back
     * here after a successful update. Otherwise it writes the seats, combos, souvenirs and
     * screen-level field JSON into the pay bean. Then it opens the two-step combos screen, the
     * seat map for numbered rooms, or a direct reservation.
     */
    private void continueProcess(List<ExtraFieldBean> listExtraFieldsByItems) {
        if (necesitaValidarNombres()) {
            solicitarDatos(listExtraFieldsByItems);
        } else {
            try {
                principal.currentPayBean.setJsonSeats(getDataItemsLikeJson(
                        principal.currentPayBean.getPricesBean().getSeats(), listExtraFieldsByItems));
                principal.currentPayBean.setJsonCombos(getDataItemsLikeJson(
                        principal.currentPayBean.getPricesBean().getCombos(), listExtraFieldsByItems));
                principal.currentPayBean.setJsonSouvenirs(getDataItemsLikeJson(
                        principal.currentPayBean.getPricesBean().getSouvenirs(), listExtraFieldsByItems));
                // Screen-level fields are read from the layout children, while the per-item ones
                // come from the list passed in.
                principal.currentPayBean.setJsonExtraFields(getDataExtraFieldLikeJson(llaExtraFields));
                if (FlavorConfig.IS_COMBO_TWO_STEPS) {
                    Intent intent = new Intent(PurchasePricesActivity.this, PurchaseCombosActivity.class);
                    intent.putExtra("idMovieTime", idMovieTime);
                    startActivityForResult(intent, BACK_FROM_COMBOS);
                } else if (principal.currentPayBean.getPricesBean().isNumbered()) {
                    goToMap();
                } else {
                    reservar();
                }
            } catch (JSONException e) {
                showToast(getString(R.string.error_unexpected));
            }
        }
    }

    /**
     * True when either stored name is null or empty. Either case sends the flow through
     * `solicitarDatos`.
     */
    private boolean necesitaValidarNombres() {
        String firstName = PreferencesManager.getFirstName();
        String lastName = PreferencesManager.getLastName();
        return firstName == null || firstName.isEmpty() || lastName == null || lastName.isEmpty();
    }

    /**
     * Adds the extra fields of every item with a positive quantity. A field that repeats per unit
     * is copied once per unit, so quantity 3 adds 3 copies. Other fields are added once as the
     * same instance.
     */
    private void setExtraFields(PriceTypeMovieTimeBean type) {
        if (type == null || type.getItems() == null) {
            return;
        }
        List<PriceItemMovieTimeBean> items = type.getItems();
        PriceItemMovieTimeBean item;
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            if (item.getQuantity() <= 0
                    || item.getExtraFields() == null
                    || item.getExtraFields().size() <= 0) {
                continue;
            }
            ExtraFieldBean field;
            for (int j = 0; j < item.getExtraFields().size(); j++) {
                field = item.getExtraFields().get(j);
                // The parent id is set on the field before any copies are made.
                // `getDataExtraFieldLikeJsonByItem` later matches on it to group values under
                // their item.
                field.setParentItem(item.getId());
                if (field.isRepeatForEach()) {
                    for (int k = 0; k < item.getQuantity(); k++) {
                        ExtraFieldBean newField = new ExtraFieldBean(field);
                        listExtraFieldsByItems.add(newField);
                    }
                } else {
                    listExtraFieldsByItems.add(field);
                }
            }
        }
    }

    /**
     * Requests the seat map with the current benefit name and codes and the JSON already stored by
     * `continueProcess`. `onGetMapMovieTimeComplete` or `onGetMapMovieTimeError` answers. A JSON
     * failure alerts and closes the screen.
     */
    private void goToMap() {
        try {
            String strBenefitName = null;
            List<String> benifitCodes = null;
            if (principal.currentPayBean.getPricesBean() != null
                    && principal.currentPayBean.getPricesBean().getProviderBenefits() != null) {
                strBenefitName = principal.currentPayBean.getPricesBean().getProviderBenefits().getName();
                benifitCodes = principal.currentPayBean.getPricesBean().getProviderBenefits().getCodes();
            }
            PayV1Controller.getInstance()
                    .getMapMovieTime(this, principal.getHeaderBean(),
                            idMovieTime,
                            strBenefitName,
                            benifitCodes != null ? new JSONArray(benifitCodes) : null,
                            true,
                            principal.currentPayBean.getJsonSeats(),
                            principal.currentPayBean.getJsonCombos(),
                            principal.currentPayBean.getJsonSouvenirs(),
                            principal.currentPayBean.getJsonExtraFields(),
                            this);
        } catch (JSONException e) {
            showAlertOK(getString(R.string.error_unknown));
            finish();
        }
    }

    /**
     * Builds the screen-level field object keyed by field code and skips blank values.
     * Repeat-per-unit fields collect into an array, so two such fields with code "c" and values
     * "a", "b" give {"c": ["a", "b"]}. Other fields set a single value, and a later one with the
     * same code replaces an earlier one.
     */
    private JSONObject getDataExtraFieldLikeJson(LinearLayout extraFieldsLayout) throws JSONException {
        JSONObject data = new JSONObject();
        ExtraFieldBean bean;
        for (int i = 0; i < extraFieldsLayout.getChildCount(); i++) {
            bean = (ExtraFieldBean) extraFieldsLayout.getChildAt(i).getTag();
            if (bean.getCurrentValue() == null || bean.getCurrentValue().trim().length() <= 0) {
                continue;
            }
            if (bean.isRepeatForEach()) {
                JSONArray array = new JSONArray();
                if (data.has(bean.getCode())) {
                    array = data.getJSONArray(bean.getCode());
                }
                array.put(bean.getCurrentValue());
                data.put(bean.getCode(), array);
            } else {
                data.put(bean.getCode(), bean.getCurrentValue());
            }
        }
        return data;
    }

    /**
     * Builds the field object for one item, using only fields whose parent id equals `itemId`. It
     * returns an empty object, never null, when the list is null or nothing matches.
     */
    private JSONObject getDataExtraFieldLikeJsonByItem(List<ExtraFieldBean> listExtraFields, String itemId)
            throws JSONException {
        JSONObject data = new JSONObject();
        if (listExtraFields == null) {
            return data;
        }
        ExtraFieldBean bean;
        for (int i = 0; i < listExtraFields.size(); i++) {
            if (listExtraFields.get(i).getParentItem() == null
                    || !listExtraFields.get(i).getParentItem().equals(itemId)) {
                continue;
            }
            bean = listExtraFields.get(i);
            // Blank values are turned into "" on the bean itself rather than skipped. A repeated
            // field's array then keeps one entry per unit, so "a", blank, "b" gives ["a", "",
            // "b"].
            if (bean.getCurrentValue() == null || bean.getCurrentValue().trim().length() <= 0) {
                bean.setCurrentValue("");
            }
            if (bean.isRepeatForEach()) {
                JSONArray array = new JSONArray();
                if (data.has(bean.getCode())) {
                    array = data.getJSONArray(bean.getCode());
                }
                array.put(bean.getCurrentValue());
                data.put(bean.getCode(), array);
            } else {
                data.put(bean.getCode(), bean.getCurrentValue());
            }
        }
        return data;
    }

    /**
     * Returns null for a missing or empty type. Otherwise it returns an object keyed by item id,
     * holding {"qty": n, "extraFields": {...}} for each item with a positive quantity. It also
     * sends one add-to-cart analytics event per call with those items.
     */
    private JSONObject getDataItemsLikeJson(PriceTypeMovieTimeBean typePrice, List<ExtraFieldBean> listExtraFields)
            throws JSONException {
        if (typePrice == null || typePrice.getItems() == null || typePrice.getItems().size() <= 0) {
            return null;
        }
        JSONObject data = new JSONObject();
        AnalyticsCartBuilder cartBuilder = new AnalyticsCartBuilder();
        List<PriceItemMovieTimeBean> items = typePrice.getItems();
        PriceItemMovieTimeBean bean;
        JSONObject item;
        InfoShowtimeBean info = principal.currentPayBean.getInfoShowtimeBean();
        for (int i = 0; i < items.size(); i++) {
            bean = items.get(i);
            if (bean.getQuantity() <= 0) {
                continue;
            }
            // The chain name is optional for analytics. If any part of the lookup is missing, the
            // exception is logged and "" is used.
            String nameTheaterChain = "";
            try {
                nameTheaterChain = info.getInfoShowtimeTheaterBean().getMovieTheaterChain().getName();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            cartBuilder.addProduct(
                    bean.getCurrency(),
                    bean.getId(),
                    bean.getName(),
                    bean.getCategorieItem(),
                    nameTheaterChain,
                    bean.getUnitPrice(),
                    bean.getQuantity(),
                    info.getExhibitMode(),
                    info.getExhibitLanguage(),
                    info.getInfoShowtimeMovieBean().getGenresAsString()
            );
            // The helper returns an object in every path, so `extraFields` is always written,
            // possibly as {}.
            item = getDataExtraFieldLikeJsonByItem(listExtraFields, bean.getId());
            JSONObject itemAux = new JSONObject();
            itemAux.put("qty", bean.getQuantity());
            if (item != null) {
                itemAux.put("extraFields", item);
            }
            data.put(bean.getId(), itemAux);
        }
        AnalyticsManager.addedToCart(cartBuilder, ((Configuracion) getApplicationContext()).getTracker());
        return data;
    }

    // GET MAP MOVIETIME
    @Override
    public void startGetMapMovieTime() {
        showProgress(getString(R.string.procesando), getString(R.string.obteniendo_sala));
    }

    /**
     * Stores the map in the shared bean for the map screen to read, then opens that screen. This
     * screen stays in the back stack.
     */
    @Override
    public void onGetMapMovieTimeComplete(MapMovieTimeBean movietimeMap) {
        setButtonEnabled(true);
        hideDialog();
        principal.currentPayBean.setMapMovieTimeBean(movietimeMap);
        Intent intent = new Intent(PurchasePricesActivity.this, PurchaseMapActivity.class);
        startActivity(intent);
    }

    /**
     * Shows the title and message the inherited helper extracts from the error and leaves the user
     * on this screen to retry.
     */
    @Override
    public void onGetMapMovieTimeError(PapayaError error) {
        setButtonEnabled(true);
        hideDialog();
        HashMap<String, String> e = getErrorsInDummyFormat(error);
        showAlertOK(e.get("title"), e.get("msg"));
    }

    /**
     * Asks for first and last name in a dialog that stays open until both are non-blank. A valid
     * entry starts the profile update and closes the dialog. Success stores both names and resumes
     * `continueProcess` with the same field list.
     */
    private void solicitarDatos(final List<ExtraFieldBean> listExtraFields) {
        setButtonEnabled(true);
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.purchase_request_personal_info, null);
        final EditText eteNombre = (EditText) layout.findViewById(R.id.eteNombre);
        final EditText eteApellido = (EditText) layout.findViewById(R.id.eteApellido);

        dialog = new MaterialDialog.Builder(PurchasePricesActivity.this)
                .title(getString(R.string.app_name))
                .customView(layout, true)
                .positiveText(R.string.ok)
                .autoDismiss(false)
                .theme(Theme.LIGHT)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        final String nombre = eteNombre.getText().toString().trim();
                        final String apellido = eteApellido.getText().toString().trim();
                        if (!nombre.equals("") && !apellido.equals("")) {
                            // The first name is stored before the update finishes. After a failed
                            // update the last name is still unset, so `necesitaValidarNombres`
                            // sends a later Next back to this prompt.
                            PreferencesManager.setFirstName(eteNombre.getText().toString().trim());
                            AnalyticsManager.setFirstName(eteNombre.getText().toString().trim());
                            UserController.getInstance().updateInfo(
                                    PurchasePricesActivity.this,
                                    PreferencesManager.getIdUser(),
                                    PreferencesManager.getToken(),
                                    nombre, apellido,
                                    principal.getHeaderBean(),
                                    new UpdateInfoListener() {
                                        @Override
                                        public void onUpdateInfoStart() {
                                            showProgress(R.string.procesando, R.string.actualizando_datos);
                                        }

                                        @Override
                                        public void onUpdateInfoCompleted() {
                                            hideDialog();
                                            PreferencesManager.setFirstName(nombre);
                                            AnalyticsManager.setFirstName(nombre);
                                            PreferencesManager.setLastName(apellido);
                                            AnalyticsManager.setLastName(apellido);
                                            continueProcess(listExtraFields);
                                        }

                                        @Override
                                        public void onUpdateInfoFailed(PapayaError error) {
                                            hideDialog();
                                            showToast(error.getMessage());
                                        }
                                    });
                            dialog.dismiss();
                        } else {
                            showToast(getString(R.string.error_extrafield_incomplete));
                        }
                    }
                })
                .show();
    }

    /**
     * Reserves directly without a seat map. It sends the showtime id from the stored info, the
     * stored item and field JSON, the user JSON and any benefit codes. Any exception here closes
     * the screen with an error.
     */
    private void reservar() {
        try {
            String strBenefitName = null;
            List<String> benifitCodes = null;
            if (principal.currentPayBean.getPricesBean() != null
                    && principal.currentPayBean.getPricesBean().getProviderBenefits() != null) {
                strBenefitName = principal.currentPayBean.getPricesBean().getProviderBenefits().getName();
                benifitCodes = principal.currentPayBean.getPricesBean().getProviderBenefits().getCodes();
            }
            PayV1Controller.getInstance()
                    .reserve(this, principal.getHeaderBean(),
                            principal.currentPayBean.getInfoShowtimeBean().getId(),
                            principal.currentPayBean.getJsonSeats(),
                            principal.currentPayBean.getJsonCombos(),
                            principal.currentPayBean.getJsonSouvenirs(),
                            principal.currentPayBean.getJsonExtraFields(),
                            null,
                            principal.getUserLikeJson(),
                            strBenefitName,
                            benifitCodes != null ? new JSONArray(benifitCodes) : null,
                            false,
                            this);
        } catch (Exception e) {
            showToastAndFinish(getString(R.string.error_unexpected));
        }
    }

    @Override
    public void startReserve() {
        showProgress(getString(R.string.procesando), getString(R.string.reservando_mapa));
    }

    /**
     * Uses the first payment method, so the reservation is expected to carry at least one. The
     * checkout analytics call is wrapped so that missing nested info is only logged. It then
     * stores the reservation and hands off to the reserve screen.
     */
    @Override
    public void onReserveComplete(ReserveBean reserve) {
        setButtonEnabled(true);
        PaymentMethod paymentMethod = reserve.getPaymentMethods().get(0);
        try {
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
        principal.currentPayBean.setReserveBean(reserve);
        // This screen is finished before the next one starts, so going back from the reserve
        // screen skips the price step.
        finish();
        startActivity(new Intent(PurchasePricesActivity.this, PurchaseReserveActivity.class));
    }

    /**
     * Like the map error, this shows the extracted title and message and re-enables Next for
     * another try.
     */
    @Override
    public void onReserveError(PapayaError error) {
        setButtonEnabled(true);
        hideDialog();
        HashMap<String, String> e = getErrorsInDummyFormat(error);
        showAlertOK(e.get("title"), e.get("msg"));
    }

    /**
     * Swaps the button drawable and its enabled state together, so the look always matches whether
     * taps are accepted.
     */
    private void setButtonEnabled(boolean enabled) {
        btnNext.setBackgroundResource(enabled ? R.drawable.bt_pay : R.drawable.bt_pay_disabled);
        btnNext.setEnabled(enabled);
    }

    /**
     * After login, a cancel re-enables Next, and success with a stored user re-runs `actionNext`
     * from the top. A cancel from the combos screen re-enables Next. Any return from the
     * supersaver picker repaints the items, whatever the result code, and scrolls the content to y
     * = 33.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE_LOGIN) {
            if (resultCode == RESULT_CANCELED) {
                setButtonEnabled(true);
            }
            if (resultCode == RESULT_OK && PreferencesManager.thereUserBrisalin()) {
                actionNext();
            }
        }
        if (requestCode == BACK_FROM_COMBOS) {
            if (resultCode == RESULT_CANCELED) {
                setButtonEnabled(true);
            }
        }
        if (requestCode == SUPERSAVER_REQUEST) {
            llaPricesItem.removeAllViews();
            paintItems();
            sviContent.scrollTo(0, 33);
        }
    }

}
