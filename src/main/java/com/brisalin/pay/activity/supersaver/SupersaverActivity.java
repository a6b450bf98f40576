package com.brisalin.pay.activity.supersaver;

import android.os.Bundle;
import android.view.MenuItem;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brisalin.R;
import com.brisalin.pay.bean.PriceItemMovieTime;
import com.brisalin.pay.bean.PriceItemMovieTimeBean;
import com.brisalin.pay.bean.PriceMovieTimeBean;
import com.brisalin.pay.bean.PriceTypeMovieTimeBean;

import java.util.ArrayList;
import java.util.List;

import pe.jalvedex.framework.PapayaActivity;

/**
 * Lets the user pick which supersaver items of the current showtime's prices are offered on the
 * prices screen. Started for a result by PurchasePricesActivity, which repaints its items from
 * principal.currentPayBean whatever comes back. "Apply" writes the choice into the price items
 * and returns RESULT_OK; back leaves them untouched.
 */
public class SupersaverActivity extends PapayaActivity {

    RecyclerView rviSupersaver;
    TextView tviEmpty;
    Button btnApply;

    /**
     * Same order in both lists: the view model at a position belongs to the price item there.
     */
    final List<PriceItemMovieTimeBean> supersaverItems = new ArrayList<>();
    final List<PriceItemMovieTime.ViewModel> viewModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supersaver_activity);
        // The action bar can be null here, so the title is set only when it exists.
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.title_supersaver));
        }

        rviSupersaver = (RecyclerView) findViewById(R.id.rviSupersaver);
        tviEmpty = (TextView) findViewById(R.id.tviEmpty);
        btnApply = (Button) findViewById(R.id.btnApply);

        // Without the prices of the purchase in progress there is nothing to choose from.
        if (principal.currentPayBean == null || principal.currentPayBean.getPricesBean() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        PriceMovieTimeBean prices = principal.currentPayBean.getPricesBean();
        // Rows follow this order (seats, combos, souvenirs), and both lists grow together in it.
        collect(prices.getSeats());
        collect(prices.getCombos());
        collect(prices.getSouvenirs());

        // The empty text shows when no price item is a supersaver.
        tviEmpty.setVisibility(viewModels.isEmpty() ? View.VISIBLE : View.GONE);
        rviSupersaver.setLayoutManager(new LinearLayoutManager(this));
        rviSupersaver.setAdapter(new SupersaverAdapter(viewModels));

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
                // RESULT_OK is set only after apply has written the choice into the price items.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void collect(PriceTypeMovieTimeBean type) {
        if (type == null || type.getItems() == null) {
            return;
        }
        for (PriceItemMovieTimeBean item : type.getItems()) {
            if (item.isSupersaver()) {
                supersaverItems.add(item);
                viewModels.add(new PriceItemMovieTime.ViewModel(item.getId(),
                        item.getName() != null ? item.getName() : item.getId(),
                        true, item.isSelected()));
            }
        }
    }

    /**
     * An item taken off the list also drops its chosen quantity, because hidden items must not
     * count towards the category limits.
     */
    private void apply() {
        for (int i = 0; i < supersaverItems.size(); i++) {
            PriceItemMovieTimeBean item = supersaverItems.get(i);
            boolean selected = viewModels.get(i).isSelected();
            item.setSelected(selected);
            if (!selected) {
                // An unchecked item with quantity 2 goes back to quantity 0 and index 0.
                item.setQuantity(0);
                item.setIndexValue(0);
            }
        }
    }

    /**
     * The action bar arrow leaves like back, without applying the choice.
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
    public void onBackPressed() {
        // The result is set before super so the caller sees a cancel. The up arrow goes through
        // here as well.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
