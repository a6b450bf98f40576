/*
 * Holder for banner data with public fields and no logic; callers read and write url, the flags,
 * times and idPelicula directly.
 */
package pe.jalvedex.movil.bean;

import java.util.List;

public class BannerBean {

    public List<String> url;
    public int type;
    public boolean inDetail;
    public boolean inShowtimes;
    public boolean esOtroDia;
    public int times;
    public String currentUrl;
    public int idPelicula;
}
