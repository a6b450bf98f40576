/*
 * Plain holder for a user's status: the visit count as text, whether platino is held and its
 * description, a Progress value and a list of StatusCard entries. It does no parsing or checking
 * of its own.
 */
package com.brisalin.user.bean;

import java.util.List;

public class UserStatus {
    private String visits;
    private boolean hasPlatino;
    private Progress progress;
    private String platinoDesc;
    private List<StatusCard> cards;

    public String getVisits() {
        return visits;
    }

    public void setVisits(String visits) {
        this.visits = visits;
    }

    public boolean isHasPlatino() {
        return hasPlatino;
    }

    public void setHasPlatino(boolean hasPlatino) {
        this.hasPlatino = hasPlatino;
    }

    public Progress getProgress() {
        return progress;
    }

    public void setProgress(Progress progress) {
        this.progress = progress;
    }

    public String getPlatinoDesc() {
        return platinoDesc;
    }

    public void setPlatinoDesc(String platinoDesc) {
        this.platinoDesc = platinoDesc;
    }

    /**
     * Returns the list that was passed to setCards, not a copy; it is null until setCards is
     * called.
     */
    public List<StatusCard> getCards() {
        return cards;
    }

    public void setCards(List<StatusCard> cards) {
        this.cards = cards;
    }
}
