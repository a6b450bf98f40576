/*
 * Checks CardController's list and delete calls against TestServer for the user whose token is
 * "tok-u1". Each call stores its callback's result in a field, and TestServer.await waits until a
 * result field is set. cards() then parses the list with "cc-101" as the preferred id. The delete
 * test lists the cards afterwards, so the delete must finish before that list is read.
 */
package com.brisalin.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pe.jalvedex.bean.CCSaveBean;
import pe.jalvedex.bean.HeaderBean;
import pe.jalvedex.movil.Configuracion;
import stubserver.TestServer;

/**
 * CardController against the stand-in server: the stored cards of the data's user "u1"
 * (cc-101 and cc-102).
 */
@RunWith(RobolectricTestRunner.class)
public class CardControllerTest {
    /**
     * Robolectric's application, used for both the header bean and the controller calls.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private HeaderBean headers;

    /**
     * Result fields written by the callbacks; JUnit makes a new instance for each test, so they
     * all start as null.
     */
    private JSONArray cards;
    private JSONObject deleted;
    private String error;

    @Before
    public void setUp() {
        TestServer.start();
        headers = Configuracion.getHeaderBean(context);
    }

    @Test
    public void storedCardsAreListed() {
        CCSaveBean first = cards().stream().filter(card -> card.getId().equals("cc-101")).findFirst().orElseThrow();
        assertEquals("****-****-****-1111", first.getLast4());
        assertEquals("Visa", first.getTypeCC());
        // Selected only because cards() passes "cc-101" as the preferred id to the parser.
        assertTrue(first.isSelected());
    }

    @Test
    public void aDeletedCardIsGoneFromTheList() {
        delete("cc-102");

        // The error text is the assertion message, so a failed delete prints the server's reason.
        assertNotNull(error, deleted);
        assertTrue(cards().stream().noneMatch(card -> card.getId().equals("cc-102")));
    }

    @Test
    public void deletingAnUnknownCardFails() {
        delete("cc-999");

        // The server's exact message for an id that the user does not have.
        assertEquals("La tarjeta no existe o ya fue eliminada.", error);
    }

    /** The user's cards as the app reads them back, "cc-101" being the preferred one. */
    private List<CCSaveBean> cards() {
        CardController.getInstance().getCards(context, "tok-u1", headers, new CardController.GetCardsCallback() {
            public void onComplete(JSONArray response) {
                cards = response;
            }

            public void onError(String message) {
                error = message;
            }
        });
        // The wait ends when either callback fires; after a failure cards is still null when it
        // reaches the parser.
        TestServer.await(() -> cards != null || error != null);
        return CardUtil.parseCardsClients(cards, "cc-101");
    }

    private void delete(String cardId) {
        CardController.getInstance().deleteCard(context, "tok-u1", cardId, headers, new CardController.DeleteCardCallback() {
            public void onComplete(JSONObject response) {
                deleted = response;
            }

            public void onError(String message) {
                error = message;
            }
        });
        // Because error is shared, a delete failure would also end the wait in a later cards()
        // call at once.
        TestServer.await(() -> deleted != null || error != null);
    }
}
