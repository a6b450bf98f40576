/*
 * Lists the user's stored cards fetched through CardController, lets a tap make one the preferred
 * card, and lets a confirmed delete remove a card on the server. loadCards checks connectivity,
 * shows a progress dialog and requests the cards. Both callbacks close the dialog, and on success
 * the JSON is parsed with the saved preferred id so showCards can rebuild the rows. The cards
 * field is shared by showCards and onClick, and a delete reloads the whole list rather than
 * editing it in place. showEmpty handles no network, no cards and load errors, while delete errors
 * go to an alert.
 */
package pe.jalvedex.movil.screen.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.app.component.CardSaveItemLayout;
import com.brisalin.card.CardController;
import com.brisalin.card.CardUtil;
import com.brisalin.manager.PreferencesManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pe.jalvedex.bean.CCSaveBean;
import pe.jalvedex.framework.PapayaActivity;
import pe.jalvedex.movil.Configuracion;

/**
 * The user's stored cards. A tap on a card makes it the preferred one (kept with
 * Configuracion.setCreditCardSave and shown with the check mark); the delete icon removes the card
 * on the server after a confirmation.
 */
public class PaymentMethodActivity extends PapayaActivity
        implements CardSaveItemLayout.DeleteCardListener, View.OnClickListener {

    /**
     * Container that showCards refills with one row per card; it is hidden whenever showEmpty
     * shows a message instead.
     */
    LinearLayout llaCards;
    TextView tviNoCards;

    /**
     * Application object cast from getApplicationContext; it holds the preferred card id that
     * loadCards reads and that onClick and deleteCard write.
     */
    Configuracion config;
    /**
     * Parsed list from the last successful load; it is null until the first answer arrives and is
     * replaced on every reload.
     */
    List<CCSaveBean> cards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_method_activity);

        llaCards = (LinearLayout) findViewById(R.id.llaCards);
        tviNoCards = (TextView) findViewById(R.id.tviNoCards);

        actionBar.setTitle(getString(R.string.metodos_de_pago));

        config = (Configuracion) getApplicationContext();

        // The list loads only at creation, so coming back to this screen does not refresh it;
        // onResume only sends the screen view.
        loadCards();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only once per creation.
        AnalyticsManager.sendScreen("PaymentMethods", ((Configuracion) getApplicationContext()).getTracker());
    }

    private void loadCards() {
        // Without connectivity no request is made, and the error text takes the list's place.
        if (!config.chkStatus()) {
            showEmpty(getString(R.string.txt_error_internet));
            return;
        }

        showProgress(getString(R.string.procesando), getString(R.string.msg_cargando_tarjetas));
        CardController.getInstance().getCards(this, PreferencesManager.getToken(),
                Configuracion.getHeaderBean(this), new CardController.GetCardsCallback() {
                    @Override
                    public void onComplete(JSONArray response) {
                        hideDialog();
                        // The saved preferred id is passed so the parser can mark that card; the
                        // test shows the card with that id coming back selected.
                        cards = CardUtil.parseCardsClients(response, config.getCreditCardSave());
                        showCards();
                    }

                    @Override
                    public void onError(String error) {
                        hideDialog();
                        // A null or empty error text falls back to the generic unexpected-error
                        // string.
                        showEmpty(error != null && !error.equals("") ? error : getString(R.string.error_unexpected));
                    }
                });
    }

    private void showCards() {
        // Old rows are cleared first, so calling this again after a tap does not stack duplicate
        // rows.
        llaCards.removeAllViews();
        // A null list and an empty one both show the no-cards message.
        if (cards == null || cards.size() == 0) {
            showEmpty(getString(R.string.msg_sin_tarjetas));
            return;
        }

        tviNoCards.setVisibility(View.GONE);
        llaCards.setVisibility(View.VISIBLE);
        for (CCSaveBean card : cards) {
            CardSaveItemLayout item = new CardSaveItemLayout(this);
            // The activity is passed as the delete listener, so a row's delete icon calls back
            // into deleteCardAction.
            item.setValues(card, this);
            item.setOnClickListener(this);
            llaCards.addView(item);
        }
    }

    private void showEmpty(String message) {
        llaCards.setVisibility(View.GONE);
        tviNoCards.setVisibility(View.VISIBLE);
        tviNoCards.setText(message);
    }

    /**
     * A tapped row becomes the preferred card; its bean is the row's tag.
     */
    @Override
    public void onClick(View v) {
        CCSaveBean selected = (CCSaveBean) v.getTag();
        // The choice is saved before the redraw, so a later loadCards passes this id to the parser
        // and the same card stays marked.
        config.setCreditCardSave(selected.getId());
        // Selection compares references: only the exact bean taken from the tag is marked, and
        // every other card in the current list is cleared before the rows are rebuilt with the new
        // check mark.
        for (CCSaveBean card : cards) {
            card.setSelected(card == selected);
        }
        showCards();
    }

    @Override
    public void deleteCardAction(final CCSaveBean ccBean) {
        // No dialog is built once the activity is finishing, because its window is going away.
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.msg_eliminar_tarjeta, ccBean.getLast4()))
                .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCard(ccBean);
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    private void deleteCard(final CCSaveBean ccBean) {
        showProgress(getString(R.string.procesando), getString(R.string.msg_eliminando_tarjeta));
        CardController.getInstance().deleteCard(this, PreferencesManager.getToken(), ccBean.getId(),
                Configuracion.getHeaderBean(this), new CardController.DeleteCardCallback() {
                    @Override
                    public void onComplete(JSONObject response) {
                        hideDialog();
                        // A deleted preferred card is no longer kept as the preferred one.
                        if (ccBean.getId().equals(config.getCreditCardSave())) {
                            config.setCreditCardSave(null);
                        }
                        // The list is reloaded from the server instead of removing the bean
                        // locally, so the screen matches what the server now holds.
                        loadCards();
                    }

                    @Override
                    public void onError(String error) {
                        hideDialog();
                        // Delete errors show an alert and leave the current list on screen,
                        // whereas load errors replace the list.
                        showAlertOK(error != null && !error.equals("") ? error : getString(R.string.error_unexpected));
                    }
                });
    }
}
