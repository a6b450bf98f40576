/*
 * Saves JSON into the billboard, theater, user status and ticket stores and reads it back through
 * their getters and parsers, with no server involved. The tests cover order taken from the stored
 * order array, a parse that returns null when that order names an absent movie, filtering by city,
 * saveAll failing once a required key is gone, and null returned when nothing is stored.
 */
package com.brisalin.content.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.brisalin.content.bean.Billboard;
import com.brisalin.content.bean.Theater;
import com.brisalin.manager.PreferencesManager;
import com.brisalin.pay.bean.Ticket;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoredDataDaoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void billboardFollowsOrderAndFailsOnAMissingMovie() throws Exception {
        JSONObject json = new JSONObject("{\"order\":[\"2\",\"1\"],\"movies\":{"
                + "\"1\":{\"id\":\"1\",\"name\":\"Uno\"},\"2\":{\"id\":\"2\",\"name\":\"Dos\"}}}");
        BillboardDao.getInstance().saveAll(context, json);

        // Order comes from the order array and not from the movie map, so 2 comes before 1, and
        // the parsed billboard follows it.
        assertEquals(Arrays.asList("2", "1"), BillboardDao.getInstance().getMoviesOrder(context));
        Billboard billboard = BillboardDao.getInstance().parseBillboard(BillboardDao.getInstance().getJSONBillboard(context));
        assertEquals("Dos", billboard.getMovies().get(0).getName());
        assertEquals(2, billboard.getMovies().size());

        // Adding id 3 to the order with no movie 3 makes parseBillboard return null instead of a
        // shorter list.
        json.getJSONArray("order").put("3");
        assertNull(BillboardDao.getInstance().parseBillboard(json));
    }

    @Test
    public void theatersAreStoredAndFilteredByCity() throws Exception {
        TheaterDao dao = TheaterDao.getInstance();
        JSONObject json = new JSONObject("{\"theatersOrder\":[\"10\",\"11\",\"12\"],\"theaters\":{"
                + "\"10\":{\"id\":\"10\",\"name\":\"Centro\",\"cityId\":\"1\"},"
                + "\"11\":{\"id\":\"11\",\"name\":\"Norte\",\"cityId\":\"2\"},"
                + "\"12\":{\"id\":\"12\",\"name\":\"Sur\",\"cityId\":\"1\"}},\"currencies\":{}}");

        // saveAll returns the list of saved theaters, three here; getAllByCity then keeps only
        // city 1 in stored order, Centro before Sur.
        assertEquals(3, dao.saveAll(context, json).size());
        List<Theater> inCity = dao.getAllByCity(context, "1");
        assertEquals("Centro", inCity.get(0).getName());
        assertEquals("Sur", inCity.get(1).getName());
        // A null city matches no theater and gives an empty list, unlike the empty-store case
        // below, which gives null.
        assertEquals(0, dao.getAllByCity(context, null).size());

        json.remove("currencies");
        // Without currencies, saveAll returns null, and the three theaters stored before are still
        // read back.
        assertNull(dao.saveAll(context, json));
        assertEquals(3, dao.getAll(context).size());
    }

    @Test
    public void missingStoredDataReadsAsNull() {
        // Each store is cleared first, so every read that follows finds no data and must return
        // null.
        BillboardDao.getInstance().deleteAll(context);
        assertNull(BillboardDao.getInstance().getMovies(context));
        assertNull(BillboardDao.getInstance().getMoviesOrder(context));
        TheaterDao.getInstance().deleteAll(context);
        assertNull(TheaterDao.getInstance().getAllByCity(context, "1"));
        PreferencesManager.setData("cities_entities", null);
        assertNull(new CityDao().getCity(context, "1"));
        PreferencesManager.setData("user_status", null);
        assertNull(UserStatusDao.getInstance().getCardsCineco(context));
    }

    @Test
    public void platinumStatusIsReadBack() throws Exception {
        UserStatusDao.getInstance().saveAll(context, new JSONObject("{\"hasPlatino\":true}"));

        // The stored hasPlatino flag is read back by getPlatinium as Boolean.TRUE.
        assertEquals(Boolean.TRUE, UserStatusDao.getInstance().getPlatinium(context));
    }

    @Test
    public void ticketsAreParsedFromPurchases() throws Exception {
        TicketDao dao = new TicketDao();
        dao.saveAll(context, new JSONObject("{\"compras\":[{\"pelicula\":\"Uno\"},{\"pelicula\":\"Dos\"}]}"));

        // Each entry of compras becomes a Ticket in array order, with pelicula read back through
        // getPelicula.
        List<Ticket> tickets = dao.parseTickets(dao.getJSONTickets(context));
        assertEquals("Dos", tickets.get(1).getPelicula());

        // cleanTickets removes the stored purchases, so reading them afterwards gives null.
        dao.cleanTickets(context);
        assertNull(dao.getJSONTickets(context));
    }
}
