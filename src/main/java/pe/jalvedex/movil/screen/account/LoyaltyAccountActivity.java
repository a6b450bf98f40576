/*
 * Switches between two sections of one layout. The login section loads the document types into a
 * spinner and offers login by e-mail or by document. Either success calls showCardsSection, which
 * fills the user text and requests the card list. Each card becomes a row that requests its own
 * detail when tapped, and the detail is shown in an alert. Logout clears preferences and returns
 * to the login section. The login, card and detail requests show a progress dialog when they start
 * and hide it on completion or error.
 */
package pe.jalvedex.movil.screen.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.manager.PreferencesManager;
import com.brisalin.pay.bean.ExtraFieldBean;
import com.brisalin.user.UserController;
import com.brisalin.user.bean.CinecoCard;
import com.brisalin.user.bean.StatusCard;
import com.brisalin.user.bean.TypeAccount;
import com.brisalin.user.bean.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.common.util.PapayaUtil;
import pe.jalvedex.framework.PapayaActivity;
import pe.jalvedex.movil.Configuracion;

/**
 * Loyalty card account. Without a stored loyalty user it offers two ways in: e-mail and password,
 * or the identity document. With one, it lists the user's loyalty cards; a tap on a card shows its
 * detail. The loyalty user is the one PreferencesManager.saveUser keeps.
 */
public class LoyaltyAccountActivity extends PapayaActivity implements View.OnClickListener,
        UserController.LoginCinecoListener, UserController.QueryClientCinecoListener,
        UserController.GetAccountTypesListener, UserController.GetCinecoCardsListener,
        UserController.GetCinecoCardDetailListener {

    /**
     * The provider argument that loginCineco receives for the e-mail path.
     */
    private static final String PROVIDER_EMAIL = "email";

    LinearLayout llaLoyaltyLogin;
    EditText eteLoyaltyEmail;
    EditText eteLoyaltyPassword;
    Button butLoyaltyLogin;
    Spinner spiDocumentType;
    EditText eteDocumentNumber;
    Button butQueryClient;

    LinearLayout llaLoyaltyCards;
    TextView tviLoyaltyUser;
    LinearLayout llaCards;
    TextView tviNoCards;
    Button butLoyaltyLogout;

    /**
     * Document types from the server. The spinner is built from this list in the same order, so
     * spinner position i is typeAccounts.get(i). The list is empty until the types arrive.
     */
    List<TypeAccount> typeAccounts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loyalty_account_activity);

        llaLoyaltyLogin = (LinearLayout) findViewById(R.id.llaLoyaltyLogin);
        eteLoyaltyEmail = (EditText) findViewById(R.id.eteLoyaltyEmail);
        eteLoyaltyPassword = (EditText) findViewById(R.id.eteLoyaltyPassword);
        butLoyaltyLogin = (Button) findViewById(R.id.butLoyaltyLogin);
        spiDocumentType = (Spinner) findViewById(R.id.spiDocumentType);
        eteDocumentNumber = (EditText) findViewById(R.id.eteDocumentNumber);
        butQueryClient = (Button) findViewById(R.id.butQueryClient);

        llaLoyaltyCards = (LinearLayout) findViewById(R.id.llaLoyaltyCards);
        tviLoyaltyUser = (TextView) findViewById(R.id.tviLoyaltyUser);
        llaCards = (LinearLayout) findViewById(R.id.llaCards);
        tviNoCards = (TextView) findViewById(R.id.tviNoCards);
        butLoyaltyLogout = (Button) findViewById(R.id.butLoyaltyLogout);

        butLoyaltyLogin.setOnClickListener(this);
        butQueryClient.setOnClickListener(this);
        butLoyaltyLogout.setOnClickListener(this);

        actionBar.setTitle(getString(R.string.tarjeta_fidelidad));

        // The starting section depends only on whether preferences already hold a user.
        if (PreferencesManager.isThereAUser()) {
            showCardsSection();
        } else {
            showLoginSection();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.sendScreen("LoyaltyAccount", ((Configuracion) getApplicationContext()).getTracker());
    }

    private void showLoginSection() {
        llaLoyaltyCards.setVisibility(View.GONE);
        llaLoyaltyLogin.setVisibility(View.VISIBLE);
        // Types are requested only while none are loaded, so returning here after logout reuses
        // them; after a failed load, the next visit asks again.
        if (typeAccounts.isEmpty()) {
            UserController.getInstance().getAccountTypes(this, Configuracion.getHeaderBean(this), this);
        }
    }

    private void showCardsSection() {
        llaLoyaltyLogin.setVisibility(View.GONE);
        llaLoyaltyCards.setVisibility(View.VISIBLE);

        // The user shown here, and sent with the card request, is the one in preferences at this
        // moment.
        User user = PreferencesManager.getUser();
        tviLoyaltyUser.setText(user.getFirstName() + " " + user.getLastName() + "\n" + user.getEmail());

        // Old rows and the no-cards text are cleared before the request, so a reload after a new
        // login does not keep the previous user's cards.
        llaCards.removeAllViews();
        tviNoCards.setVisibility(View.GONE);
        UserController.getInstance().getCinecoCards(this, Configuracion.getHeaderBean(this),
                user.getId(), user.getAccessToken(), this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.butLoyaltyLogin:
                String email = eteLoyaltyEmail.getText().toString().trim();
                String password = eteLoyaltyPassword.getText().toString().trim();
                // Emptiness is checked first, then the e-mail format; the login request is sent
                // only when both checks pass.
                if (email.equals("") || password.equals("")) {
                    showAlertOK(R.string.error_validate_empty);
                } else if (!PapayaUtil.isValidEmail(email)) {
                    showAlertOK(R.string.error_validate_email_incorrect);
                } else {
                    UserController.getInstance().loginCineco(this, Configuracion.getHeaderBean(this),
                            email, password, PROVIDER_EMAIL, this);
                }
                break;
            case R.id.butQueryClient:
                String documentNumber = eteDocumentNumber.getText().toString().trim();
                int position = spiDocumentType.getSelectedItemPosition();
                // The position is out of range while no types are loaded, including the -1 a
                // spinner gives when nothing is selected. That case shows the same empty-field
                // alert as a blank number.
                if (documentNumber.equals("") || position < 0 || position >= typeAccounts.size()) {
                    showAlertOK(R.string.error_validate_empty);
                } else {
                    // The chosen type is sent as its numeric id in text form, e.g. id 2 as "2".
                    UserController.getInstance().queryClientCineco(this, Configuracion.getHeaderBean(this),
                            String.valueOf(typeAccounts.get(position).getId()), documentNumber, this);
                }
                break;
            case R.id.butLoyaltyLogout:
                // Clears the stored session, then the login section takes over; the card rows stay
                // behind in the hidden section.
                PreferencesManager.logout();
                showLoginSection();
                break;
        }
    }

    // Document types

    @Override
    public void startGetAccountTypesListener() {
    }

    @Override
    public void onGetAccountTypesComplete(List<TypeAccount> types, int defaultType) {
        // Replacing typeAccounts keeps the spinner and the document query on the same order.
        typeAccounts = types;
        List<String> names = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < types.size(); i++) {
            names.add(types.get(i).getName());
            // The default id picks the first selection: with ids 1, 2, 3 and default 2, the
            // selection is position 1. With no match it stays at 0, and with duplicate ids the
            // last match wins.
            if (types.get(i).getId() == defaultType) {
                selected = i;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spiDocumentType.setAdapter(adapter);
        spiDocumentType.setSelection(selected);
    }

    @Override
    public void onGetAccountTypesError(PapayaError error) {
        showError(error);
    }

    // Login by e-mail

    @Override
    public void startLoginCineco() {
        showProgress(getString(R.string.txt_processing), getString(R.string.iniciando_sesion_));
    }

    @Override
    public void onLoginCinecoComplete(User userVO) {
        hideDialog();
        showCardsSection();
    }

    @Override
    public void onLoginCinecoError(PapayaError error) {
        hideDialog();
        showError(error);
    }

    // Login by document

    @Override
    public void startQueryClientCineco() {
        showProgress(getString(R.string.txt_processing), getString(R.string.iniciando_sesion_));
    }

    @Override
    public void onQueryClientCinecoComplete(User userVO) {
        hideDialog();
        showCardsSection();
    }

    @Override
    public void onQueryClientCinecoError(PapayaError error) {
        hideDialog();
        showError(error);
    }

    // Cards

    @Override
    public void startGetCinecoCards() {
        showProgress(getString(R.string.procesando), getString(R.string.msg_cargando_tarjetas));
    }

    @Override
    public void onGetCinecoCardsComplete(List<StatusCard> cards) {
        hideDialog();
        llaCards.removeAllViews();
        // A null or empty list shows the no-cards text and adds no rows.
        if (cards == null || cards.size() == 0) {
            tviNoCards.setVisibility(View.VISIBLE);
            return;
        }
        tviNoCards.setVisibility(View.GONE);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Each row captures its own card, so a tap asks for that card's id. The user and token are
        // read again from preferences at the time of the tap.
        for (final StatusCard card : cards) {
            TextView tviCard = (TextView) inflater.inflate(R.layout.loyalty_card_item, llaCards, false);
            tviCard.setText(card.getName());
            tviCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    User user = PreferencesManager.getUser();
                    UserController.getInstance().getCinecoCardDetail(LoyaltyAccountActivity.this,
                            Configuracion.getHeaderBean(LoyaltyAccountActivity.this),
                            user.getId(), user.getAccessToken(), card.getId(), LoyaltyAccountActivity.this);
                }
            });
            llaCards.addView(tviCard);
        }
    }

    @Override
    public void onGetCinecoCardsError(PapayaError error) {
        hideDialog();
        // After a failed load, the no-cards text stays visible under the error alert.
        tviNoCards.setVisibility(View.VISIBLE);
        showError(error);
    }

    // Card detail

    @Override
    public void startGetCinecoCardDetail() {
        showProgress(getString(R.string.procesando), getString(R.string.msg_cargando_tarjetas));
    }

    /**
     * Shows the card's name, whether it is platinum and its extra fields with their descriptions.
     */
    @Override
    public void onGetCinecoCardDetailComplete(JSONObject statusCard) {
        hideDialog();
        CinecoCard card = new CinecoCard();
        // A JSON parse failure shows a generic error and no detail.
        try {
            card.setDataWithJson(statusCard);
        } catch (JSONException e) {
            showAlertOK(R.string.error_unexpected);
            return;
        }

        StringBuilder detail = new StringBuilder();
        // The first line is the platinum or classic text. Then comes one line per extra field: the
        // name alone, or name: description when a description exists. E.g. a platinum card with
        // fields Points (120) and Level (no description) gives the platinum text, then Points:
        // 120, then Level.
        detail.append(getString(card.isPlatino() ? R.string.tarjeta_platino : R.string.tarjeta_clasica));
        if (card.getExtraFields() != null) {
            for (ExtraFieldBean field : card.getExtraFields()) {
                detail.append("\n").append(field.getName());
                if (field.getDesc() != null) {
                    detail.append(": ").append(field.getDesc());
                }
            }
        }
        // The card name is the title, or the loyalty card string when the name is missing.
        showAlertOK(card.getName() != null ? card.getName() : getString(R.string.tarjeta_fidelidad),
                detail.toString());
    }

    @Override
    public void onGetCinecoCardDetailError(PapayaError error) {
        hideDialog();
        showError(error);
    }

    private void showError(PapayaError error) {
        // Shared by every error callback: the error becomes a map whose title and msg fill one
        // alert.
        HashMap<String, String> errors = getErrorsInDummyFormat(error);
        showAlertOK(errors.get("title"), errors.get("msg"));
    }
}
