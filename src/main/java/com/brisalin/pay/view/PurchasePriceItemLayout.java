package com.brisalin.pay.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brisalin.R;
import com.brisalin.app.common.DecimalFormatCustom;
import com.brisalin.pay.bean.CurrencyBean;
import com.brisalin.pay.bean.PriceItemMovieTimeBean;
import com.jalvedex.util.PapayaUtil;

/**
 * One priced item row (seat price, combo or souvenir): optional picture, name, unit price, the
 * chosen quantity and the minus/plus buttons. The buttons only report the click; the screen
 * decides the new quantity and repaints the row.
 */
public class PurchasePriceItemLayout extends LinearLayout {

    /**
     * Receives the minus/plus clicks of a row with the item the row shows.
     */
    public interface PriceItemChooseListener {
        void onClickPlus(PriceItemMovieTimeBean bean);

        void onClickLess(PriceItemMovieTimeBean bean);
    }

    ImageView iviItem;
    TextView tviItemName;
    TextView tviItemPrice;
    TextView tviQuantity;
    TextView btnLess;
    TextView btnPlus;

    /**
     * currentTypePrice is the price type already fixed in the item's category (null while nothing
     * is chosen); an item of another type cannot be added to it. imageUrl may be null, and then
     * no picture is shown.
     */
    public PurchasePriceItemLayout(Context context, final PriceItemMovieTimeBean bean,
                                   String currentTypePrice, String imageUrl,
                                   final PriceItemChooseListener listener) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.purchase_price_item_layout, this, true);

        iviItem = (ImageView) findViewById(R.id.iviItem);
        tviItemName = (TextView) findViewById(R.id.tviItemName);
        tviItemPrice = (TextView) findViewById(R.id.tviItemPrice);
        tviQuantity = (TextView) findViewById(R.id.tviQuantity);
        btnLess = (TextView) findViewById(R.id.btnLess);
        btnPlus = (TextView) findViewById(R.id.btnPlus);

        tviItemName.setText(bean.getName());
        CurrencyBean currency = bean.getCurrencyBean();
        if (currency != null) {
            tviItemPrice.setText(currency.getSymbol().concat(DecimalFormatCustom.getNumberWithFormat(
                    bean.getUnitPrice(), currency.getThousandSeparator(),
                    currency.getDecimalSeparator(), currency.getDecimalPlaces())));
        } else {
            tviItemPrice.setText(String.valueOf(bean.getUnitPrice()));
        }
        tviQuantity.setText(String.valueOf(bean.getQuantity()));

        // An empty URL is treated like null. The picture is hidden, not left showing the
        // placeholder.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            iviItem.setVisibility(View.VISIBLE);
            // The stub shows while the image loads. centerCrop fills the view, cutting off the
            // overflow.
            Glide.with(context)
                    .load(PapayaUtil.getURLMovie(imageUrl))
                    .apply(new RequestOptions().centerCrop().placeholder(R.drawable.stub))
                    .into(iviItem);
        } else {
            iviItem.setVisibility(View.GONE);
        }

        // Once a category has a price type, items of any other type are locked at zero.
        boolean otherType = currentTypePrice != null && bean.getType() != null
                && !currentTypePrice.equals(bean.getType());
        // If either type is null, the item counts as the same type and stays addable. Plus is
        // never disabled by quantity, so any upper limit is the listener's to enforce.
        boolean canAdd = !otherType;
        // Minus is disabled at quantity 0, so a tap on a row at zero never reaches onClickLess.
        boolean canRemove = bean.getQuantity() > 0;
        btnPlus.setEnabled(canAdd);
        btnPlus.setAlpha(canAdd ? 1f : 0.4f);
        btnLess.setEnabled(canRemove);
        btnLess.setAlpha(canRemove ? 1f : 0.4f);
        // A locked row is dimmed as a whole, on top of its faded plus button.
        setAlpha(otherType ? 0.6f : 1f);

        btnPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickPlus(bean);
                }
            }
        });
        btnLess.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickLess(bean);
                }
            }
        });
    }
}
