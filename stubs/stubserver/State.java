/*
 * Part of the stand-in server (see StubServer): what it keeps in memory while it runs. Accounts
 * and loyalty card balances start from the data file's "accounts" and "loyaltyCards";
 * reservations, purchases and taken seats start empty. The routes keep the rest of the state:
 * movie ratings (ContentRoutes), theater ratings (ServiceRoutes) and stored cards (PayRoutes).
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class State {
    /** Accounts by e-mail: id, email, password, firstName, lastName, token, socialId, ... */
    public static final Map<String, JSONObject> ACCOUNTS = new LinkedHashMap<>();
    /** Reservations by id, as the pay routes keep them (showtime, seats, items, total). */
    public static final Map<String, JSONObject> RESERVATIONS = new LinkedHashMap<>();
    /** Purchases (tickets) by id, each with the "userId" of its buyer. */
    public static final Map<String, JSONObject> PURCHASES = new LinkedHashMap<>();
    /** Seats taken by reservations and purchases, by showtime id. */
    public static final Map<String, Set<String>> TAKEN_SEATS = new LinkedHashMap<>();
    /** Loyalty card balances by card id, changed by recharges. */
    public static final Map<String, Long> BALANCES = new LinkedHashMap<>();

    private static boolean loaded;

    private State() {
    }

    public static synchronized void load() throws Exception {
        if (loaded) {
            return;
        }
        JSONArray accounts = Data.get().getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = new JSONObject(accounts.getJSONObject(i).toString());
            ACCOUNTS.put(account.getString("email").toLowerCase(), account);
        }
        JSONArray cards = Data.get().getJSONArray("loyaltyCards");
        for (int i = 0; i < cards.length(); i++) {
            BALANCES.put(cards.getJSONObject(i).getString("id"), cards.getJSONObject(i).getLong("balance"));
        }
        loaded = true;
    }

    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    /** The account whose token or id is the given one, or null. */
    public static synchronized JSONObject accountBy(String field, String value) throws Exception {
        load();
        if (value == null) {
            return null;
        }
        for (JSONObject account : ACCOUNTS.values()) {
            if (value.equals(account.optString(field, null))) {
                return account;
            }
        }
        return null;
    }

    public static synchronized Set<String> takenSeats(String showtimeId) {
        return TAKEN_SEATS.computeIfAbsent(showtimeId, id -> new TreeSet<>());
    }
}
