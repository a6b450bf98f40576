package com.brisalin.pay.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One purchase of the user's ticket list, filled by Gson from an entry of "compras", so the field
 * names are the JSON keys. Screens read and write the public fields directly; the detail fields
 * missing from the list can be completed later from a PurchaseBean with readPurchaseBean.
 */
public class Ticket {

    public String id;
    public String dbId;
    public String secretToken;
    /** Address of the QR image. */
    public String qr;
    /** Code printed under the QR. */
    public String qrCode;
    public String pelicula;
    public String cine;
    public String sala;
    /** Show date as yyyy-MM-dd. */
    public String fecha;
    public String hora;
    public String asientos;
    /** "1" for an active ticket, "0" for an inactive one. */
    public String estado;
    public String exhibitLanguage;
    public String movieRating;
    public String moviePoster;
    public List<String> entrada;

    /**
     * Private, yet Gson still fills these, because it sets fields by reflection.
     */
    private List<String> legalIds;
    private List<TextCodeTicket> cinemaData;

    public String getPelicula() {
        return pelicula;
    }

    public String getFecha() {
        return fecha;
    }

    public String getHora() {
        return hora;
    }

    public String getEstado() {
        return estado;
    }

    /**
     * Ids of the legal texts that apply, looked up in the "legals" object of the ticket list.
     */
    public List<String> getLegalIds() {
        return legalIds;
    }

    public List<TextCodeTicket> getCinemaData() {
        return cinemaData;
    }

    public void setCinemaData(List<TextCodeTicket> cinemaData) {
        this.cinemaData = cinemaData;
    }

    /**
     * Takes the detail data from a fetched purchase: QR code, movie poster and rating, language,
     * text codes, and one entry per purchased item (its name). Other fields are left as they were.
     */
    public void readPurchaseBean(PurchaseBean purchaseBean) {
        // Unconditional: the purchase's value replaces qrCode even when it is null.
        qrCode = purchaseBean.getQrCode();

        ReserveCineInfo cineInfo = purchaseBean.getReserveCineInfo();
        if (cineInfo != null) {
            exhibitLanguage = cineInfo.getExhibitLanguage();
            if (cineInfo.getInfoShowtimeMovieBean() != null) {
                moviePoster = cineInfo.getInfoShowtimeMovieBean().getPosterImage();
                movieRating = cineInfo.getInfoShowtimeMovieBean().getMotionPictureRating();
            }
        }

        // A new list on every call, so repeated calls never duplicate entries. With no payment
        // items it is empty, not null.
        entrada = new ArrayList<>();
        if (purchaseBean.getPaymentItems() != null) {
            for (PaymentItem item : purchaseBean.getPaymentItems()) {
                // Only the name is kept; the item's quantity and amount are not carried over.
                entrada.add(item.getName());
            }
        }

        // Unconditional as well, so whatever the purchase holds, null included, replaces the
        // earlier text codes.
        cinemaData = purchaseBean.getCinemaData();
    }
}
