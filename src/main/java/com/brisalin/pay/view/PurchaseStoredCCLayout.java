/*
 * Inflates a row with a card icon, a spinner of the current payment method's stored cards and a
 * container for extra fields. Picking a card writes its id back into the payment method, swaps the
 * icon by brand and rebuilds that card's extra-field views. The pay bean is captured by the
 * listener and must already have a current payment method with its card list.
 */
package com.brisalin.pay.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.brisalin.R;
import com.brisalin.pay.bean.CardBean;
import com.brisalin.pay.bean.ExtraFieldBean;
import com.brisalin.pay.bean.PayBean;
import com.brisalin.pay.bean.PaymentMethod;

import java.util.List;

import pe.jalvedex.adapter.PapayaSpinnerAdapter;

public class PurchaseStoredCCLayout extends LinearLayout {

    /**
     * Brand names compared case-insensitively with a card's brand to pick its icon.
     */
    public static final String TYPE_VISA = "Visa";
    public static final String TYPE_MASTERCARD = "Mastercard";
    public static final String TYPE_JCB = "JCB";
    public static final String TYPE_DISCOVER = "Discover";
    public static final String TYPE_DINERS_CLUB_US = "Diners_Club_US";
    public static final String TYPE_DINERS_CLUB = "Diners_Club";
    public static final String TYPE_UNIONPAY = "Unionpay";
    public static final String TYPE_AMERICAN_EXPRESS = "American_Express";
    ImageView iviCard;
    Spinner spiCards;
    /**
     * Public, so callers can reach the generated extra-field views.
     */
    public LinearLayout llaExtraFields;
    Context context;
    LayoutInflater inflater;

    public PurchaseStoredCCLayout(final Context context, final PayBean payBean){
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.inflater.inflate(R.layout.purchase_storedcc_view_layout, this, true);

        iviCard = (ImageView) findViewById(R.id.iviCard);
        spiCards = (Spinner) findViewById(R.id.spiCards);
        llaExtraFields = (LinearLayout) findViewById(R.id.llaExtraFields);


        PaymentMethod paymentMethodBean = payBean.getCurrentPaymentMethod();
        PapayaSpinnerAdapter adapterCards = new PapayaSpinnerAdapter(context);
        // The listener indexes getCards() by spinner position, so the adapter is filled from that
        // same list.
        adapterCards.addItems(paymentMethodBean.getCards());
        spiCards.setAdapter(adapterCards);

        // A spinner reports its initial selection once laid out, so the first card's id is written
        // even without user action.
        spiCards.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The list is read again from payBean at selection time rather than reusing the
                // constructor's reference.
                CardBean cardSelected = payBean.getCurrentPaymentMethod().getCards().get(position);
                payBean.getCurrentPaymentMethod().setCardId(cardSelected.getId());
                iviCard.setImageResource(getImageResourceByTypeCard(cardSelected.getBrand()));
                // Old fields are cleared before the new card's fields are added, so switching
                // cards never stacks fields.
                llaExtraFields.removeAllViews();
                if (cardSelected.getExtraFields() != null && cardSelected.getExtraFields().size() > 0) {
                    addExtraFieldsToLayout(cardSelected.getExtraFields());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Adds one ExtraFieldLayout per field in list order; null or empty input adds nothing.
     */
    private void addExtraFieldsToLayout(List<ExtraFieldBean> listExtraFields){
        if (listExtraFields == null || listExtraFields.size() <= 0) {
            return;
        }
        for (int i = 0; i < listExtraFields.size(); i++) {
            ExtraFieldLayout extraFieldLayout = new ExtraFieldLayout(context, listExtraFields.get(i));
            llaExtraFields.addView(extraFieldLayout);
        }
    }

    /**
     * Returns the placeholder drawable for null or unknown brands, and both Diners Club spellings
     * share one icon. Because case is ignored, "VISA" matches TYPE_VISA.
     */
    private int getImageResourceByTypeCard(String typeCard){
        int imageRes = R.drawable.img_placeholder_newcard;
        if (typeCard == null) {
            return imageRes;
        }
        if (typeCard.equalsIgnoreCase(TYPE_VISA)) {
            imageRes = R.drawable.visa_icon;
        } else if (typeCard.equalsIgnoreCase(TYPE_MASTERCARD)) {
            imageRes = R.drawable.mastercard;
        } else if (typeCard.equalsIgnoreCase(TYPE_JCB)) {
            imageRes = R.drawable.jcb;
        } else if (typeCard.equalsIgnoreCase(TYPE_DISCOVER)) {
            imageRes = R.drawable.discover;
        } else if (typeCard.equalsIgnoreCase(TYPE_DINERS_CLUB_US) || typeCard.equalsIgnoreCase(TYPE_DINERS_CLUB)) {
            imageRes = R.drawable.diners_club;
        } else if (typeCard.equalsIgnoreCase(TYPE_UNIONPAY)) {
            imageRes = R.drawable.unionpay;
        } else if (typeCard.equalsIgnoreCase(TYPE_AMERICAN_EXPRESS)) {
            imageRes = R.drawable.american_express;
        }
        return imageRes;
    }


}
