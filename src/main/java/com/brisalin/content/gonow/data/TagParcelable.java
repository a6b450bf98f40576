package com.brisalin.content.gonow.data;

/**
 * Etiqueta de filtro (audiencia o género) de GoNow; favorite indica si el usuario la tiene
 * seleccionada.
 */
public class TagParcelable {
    /**
     * All three fields are set only in the constructor, so a tag's favorite state cannot change on
     * an existing instance.
     */
    private String id;
    private String name;
    private boolean favorite;

    public TagParcelable(String id, String name, boolean favorite) {
        this.id = id;
        this.name = name;
        this.favorite = favorite;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isFavorite() {
        return favorite;
    }
}
