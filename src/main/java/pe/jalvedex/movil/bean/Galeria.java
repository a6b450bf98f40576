package pe.jalvedex.movil.bean;

/**
 * One gallery image: its position number, shown in the caption, and the image URL.
 */
public class Galeria {

    /**
     * Has only getters: id is 0 and url is null until the fields are filled.
     */
    private int id;
    private String url;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
