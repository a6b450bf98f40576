/*
 * Builds one summary row in the constructor from a PaymentItem and an optional CurrencyBean.
 * Nothing is kept or refreshed afterwards, so a changed item needs a new row.
 */
package com.brisalin.pay.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisalin.R;
import com.brisalin.app.common.DecimalFormatCustom;
import com.brisalin.pay.bean.CurrencyBean;
import com.brisalin.pay.bean.PaymentItem;

/**
 * One line of the order summary (a seat, combo, souvenir or charge): quantity and name, its
 * description and the line amount, which is the unit amount times the quantity of merged lines.
 */
public class PurchasePayItemLayout extends LinearLayout {

    TextView tviItemName;
    TextView tviItemDesc;
    TextView tviItemAmount;

    public PurchasePayItemLayout(Context context, PaymentItem item, CurrencyBean currency) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.purchase_pay_item_layout, this, true);
        tviItemName = (TextView) findViewById(R.id.tviItemName);
        tviItemDesc = (TextView) findViewById(R.id.tviItemDesc);
        tviItemAmount = (TextView) findViewById(R.id.tviItemAmount);

        // A quantity of zero or less counts as one, so an item whose quantity was never set still
        // shows its amount once. For example, amount 12.5 with quantity 3 shows "3 x name" and
        // 37.5, while quantity 0 shows just the name and 12.5.
        int quantity = item.getQuantity() > 0 ? item.getQuantity() : 1;
        tviItemName.setText(quantity > 1 ? quantity + " x " + item.getName() : item.getName());

        // A null, empty or blank description hides the second line instead of leaving an empty
        // gap.
        if (item.getDesc() != null && item.getDesc().trim().length() > 0) {
            tviItemDesc.setVisibility(View.VISIBLE);
            tviItemDesc.setText(item.getDesc());
        } else {
            tviItemDesc.setVisibility(View.GONE);
        }

        double amount = item.getAmount() * quantity;
        if (currency != null) {
            tviItemAmount.setText(currency.getSymbol().concat(DecimalFormatCustom.getNumberWithFormat(amount,
                    currency.getThousandSeparator(), currency.getDecimalSeparator(),
                    currency.getDecimalPlaces())));
        } else {
            // Without a currency the plain Java double text is shown, so 40 appears as "40.0".
            tviItemAmount.setText(String.valueOf(amount));
        }
    }
}
