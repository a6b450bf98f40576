/*
 * Renders one saved credit card row: last four digits, a brand icon, a check mark and a delete
 * icon. Each fill method stores the CCSaveBean as the view tag, matches its card type against
 * brand names from string resources to pick a drawable, and shows the check only when the bean is
 * selected. setValuesOnlyCheck hides the delete icon for pick-only lists, while setValues wires
 * that icon to a DeleteCardListener.
 */
package com.brisalin.app.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisalin.R;

import pe.jalvedex.bean.CCSaveBean;

public class CardSaveItemLayout extends RelativeLayout {

    /**
     * Child views found in init after inflation; a view stays null if the layout has no matching
     * id.
     */
    ImageView iviCreditCard, iviCheck, iviDelete;
    TextView tviCreditCard;
    LayoutInflater inflater = null;
    RelativeLayout rlaCreditCardItem;
    /**
     * Set by init and used to read the brand names from string resources.
     */
    Context context;

    public CardSaveItemLayout(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        init(context);
    }

    public CardSaveItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = LayoutInflater.from(context);
        init(context);
    }

    public CardSaveItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        // Attached to this view so the lookups below find the card row's children.
        inflater.inflate(R.layout.card_save_item, this, true);
        iviCreditCard = (ImageView) findViewById(R.id.iviCreditCard);
        iviCheck = (ImageView) findViewById(R.id.iviCheck);
        tviCreditCard = (TextView) findViewById(R.id.tviCreditCard);
        iviDelete = (ImageView) findViewById(R.id.iviDelete);
    }

    public void setValuesOnlyCheck(CCSaveBean bean) {
        // The tag lets click handlers and adapters get the bean back from the row.
        setTag(bean);

        tviCreditCard.setText(bean.getLast4());
        // Checks run in order with equalsIgnoreCase, so case differences in the stored type do not
        // matter, and a null card type throws before any icon is set. Types that match no brand,
        // as well as the otro resource, fall back to the generic creditcard drawable.
        if (bean.getTypeCC().equalsIgnoreCase(context.getString(R.string.visa))) {
            iviCreditCard.setImageDrawable(getResources().getDrawable(R.drawable.visa_icon));
        } else if (bean.getTypeCC().equalsIgnoreCase(context.getString(R.string.american_express)) || bean.getTypeCC().equalsIgnoreCase(context.getString(R.string.american_express2))) {
            iviCreditCard.setImageDrawable(getResources().getDrawable(R.drawable.american_express));
        } else if (bean.getTypeCC().equalsIgnoreCase(context.getString(R.string.masterCard))) {
            iviCreditCard.setImageDrawable(getResources().getDrawable(R.drawable.mastercard));
        } else if (bean.getTypeCC().equalsIgnoreCase(context.getString(R.string.discover))) {
            iviCreditCard.setImageDrawable(getResources().getDrawable(R.drawable.discover));
        } else if (bean.getTypeCC().equalsIgnoreCase(context.getString(R.string.jcb))) {
            iviCreditCard.setImageDrawable(getResources().getDrawable(R.drawable.jcb));
        } else if (bean.getTypeCC().equalsIgnoreCase(context.getString(R.string.diners_club)) || bean.getTypeCC().equalsIgnoreCase(context.getString(R.string.diners_club2))) {
            iviCreditCard.setImageDrawable(getResources().getDrawable(R.drawable.diners_club));
        } else if (bean.getTypeCC().equalsIgnoreCase(context.getString(R.string.otro)))
            iviCreditCard.setImageDrawable(getResources().getDrawable(R.drawable.creditcard));
        else if (bean.getTypeCC().equalsIgnoreCase(context.getString(R.string.unionpay)))
            iviCreditCard.setImageDrawable(getResources().getDrawable(R.drawable.unionpay));
        else
            iviCreditCard.setImageDrawable(getResources().getDrawable(R.drawable.creditcard));

        // Only selected cards show the check; GONE also frees its space in the row.
        if (bean.isSelected()) {
            iviCheck.setVisibility(VISIBLE);
        } else {
            iviCheck.setVisibility(GONE);
        }

        // This list variant offers no delete action.
        iviDelete.setVisibility(View.GONE);
    }

    /**
     * Fills the row like setValuesOnlyCheck but leaves the delete icon's visibility as it is, and
     * makes a click on that icon report the bean bound here.
     */
    public void setValues(final CCSaveBean ccBean, final DeleteCardListener deleteCardListener) {
        setTag(ccBean);

        tviCreditCard.setText(ccBean.getLast4());
        // Same brand order and fallback as setValuesOnlyCheck.
        if (ccBean.getTypeCC().equalsIgnoreCase(context.getString(R.string.visa))) {
            iviCreditCard.setImageDrawable(getResources().getDrawable(R.drawable.visa_icon));
        } else if (ccBean.getTypeCC().equalsIgnoreCase(context.getString(R.string.american_express)) || ccBean.getTypeCC().equalsIgnoreCase(context.getString(R.string.american_express2))) {
            iviCreditCard.setImageDrawable(getResources().getDrawable(R.drawable.american_express));
        } else if (ccBean.getTypeCC().equalsIgnoreCase(context.getString(R.string.masterCard))) {
            iviCreditCard.setImageDrawable(getResources().getDrawable(R.drawable.mastercard));
        } else if (ccBean.getTypeCC().equalsIgnoreCase(context.getString(R.string.discover))) {
            iviCreditCard.setImageDrawable(getResources().getDrawable(R.drawable.discover));
        } else if (ccBean.getTypeCC().equalsIgnoreCase(context.getString(R.string.jcb))) {
            iviCreditCard.setImageDrawable(getResources().getDrawable(R.drawable.jcb));
        } else if (ccBean.getTypeCC().equalsIgnoreCase(context.getString(R.string.diners_club)) || ccBean.getTypeCC().equalsIgnoreCase(context.getString(R.string.diners_club2))) {
            iviCreditCard.setImageDrawable(getResources().getDrawable(R.drawable.diners_club));
        } else if (ccBean.getTypeCC().equalsIgnoreCase(context.getString(R.string.otro)))
            iviCreditCard.setImageDrawable(getResources().getDrawable(R.drawable.creditcard));
        else if (ccBean.getTypeCC().equalsIgnoreCase(context.getString(R.string.unionpay)))
            iviCreditCard.setImageDrawable(getResources().getDrawable(R.drawable.unionpay));
        else
            iviCreditCard.setImageDrawable(getResources().getDrawable(R.drawable.creditcard));

        if (ccBean.isSelected()) {
            iviCheck.setVisibility(VISIBLE);
        } else {
            iviCheck.setVisibility(GONE);
        }

        // The listener and bean are captured at bind time, and rebinding the row replaces this
        // click listener. deleteCardListener must not be null by the time the icon is clicked.
        iviDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteCardListener.deleteCardAction(ccBean);
            }
        });
    }

    /**
     * Callback for a press on a row's delete icon, given that row's bean.
     */
    public interface DeleteCardListener {
        void deleteCardAction(CCSaveBean ccBean);
    }
}
