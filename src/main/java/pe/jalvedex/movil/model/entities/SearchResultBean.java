/*
 * Search result entry with an id, a name and an image URL, filled through the constructor or from
 * one JSON object.
 */
package pe.jalvedex.movil.model.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultBean {

    public String id;
    public String nombre;
    public String urlImagen;

    public SearchResultBean() {

    }

    public SearchResultBean(String id, String nombre, String urlImagen) {
        this.id = id;
        this.nombre = nombre;
        this.urlImagen = urlImagen;
    }

    /**
     * Each getString throws JSONException when its key is missing. All three are read before any
     * field is assigned, so a failed parse leaves the object unchanged.
     */
    public void readJsonSearch(JSONObject obj) throws JSONException {
        String id = obj.getString("id_movie");
        String nombre = obj.getString("name_movie");
        String urlImagen = obj.getString("url_image");

        this.id = id;
        this.nombre = nombre;
        this.urlImagen = urlImagen;
    }

}
