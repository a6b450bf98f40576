/*
 * Holds the GoNow filter state: the sort type, the audience and genre tags offered (keyed by id),
 * and the ids picked (each mapped to its tag name). Both constructors start all four maps empty,
 * and the no-argument one leaves sortType at 0, equal to GoNowRepository.SORT_BY_DISTANCE. Getters
 * return the live maps, so InMemoryGoNowRepository changes this object by putting into and
 * removing from them directly.
 */
package com.brisalin.content.gonow.data;

import java.util.HashMap;

/**
 * Aquí se guarda la información del filtro que el usuario sea decantado en la opción GoNow
 */
public class FilterParcelable {
    /**
     * Orden acutal de la lista
     * (Distancia, Tiempo)
     */
    private int sortType;

    /**
     * Lista de las audiencias disponibles
     */
    private HashMap<String, TagParcelable> hashAudiences;

    /**
     * Lista de los Géneros disponibles
     */
    private HashMap<String, TagParcelable> hashGenres;

    /**
     * Lista de las audiencias seleccionadas
     */
    private HashMap<String, String> hashAudiencesSelected;

    /**
     * Lista de los géneros seleccionados
     */
    private HashMap<String, String> hashGenresSelected;

    /**
     * sortType is meant to be SORT_BY_DISTANCE or SORT_BY_TIME from GoNowRepository; other values
     * are stored without a check.
     */
    public FilterParcelable(int sortType) {
        setSortType(sortType);

        setHashAudiences(new HashMap<String, TagParcelable>());
        setHashGenres(new HashMap<String, TagParcelable>());
        setHashAudiencesSelected(new HashMap<String, String>());
        setHashGenresSelected(new HashMap<String, String>());
    }

    public FilterParcelable() {
        setHashAudiences(new HashMap<String, TagParcelable>());
        setHashGenres(new HashMap<String, TagParcelable>());
        setHashAudiencesSelected(new HashMap<String, String>());
        setHashGenresSelected(new HashMap<String, String>());
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public HashMap<String, TagParcelable> getHashAudiences() {
        return hashAudiences;
    }

    /**
     * Setters store the given reference as is, null included; buildDatForFilters puts an empty map
     * back in place of a null offered-tag map.
     */
    public void setHashAudiences(HashMap<String, TagParcelable> hashAudiences) {
        this.hashAudiences = hashAudiences;
    }

    public HashMap<String, TagParcelable> getHashGenres() {
        return hashGenres;
    }

    public void setHashGenres(HashMap<String, TagParcelable> hashGenres) {
        this.hashGenres = hashGenres;
    }

    public HashMap<String, String> getHashAudiencesSelected() {
        return hashAudiencesSelected;
    }

    public void setHashAudiencesSelected(HashMap<String, String> hashAudiencesSelected) {
        this.hashAudiencesSelected = hashAudiencesSelected;
    }

    public HashMap<String, String> getHashGenresSelected() {
        return hashGenresSelected;
    }

    public void setHashGenresSelected(HashMap<String, String> hashGenresSelected) {
        this.hashGenresSelected = hashGenresSelected;
    }
}
