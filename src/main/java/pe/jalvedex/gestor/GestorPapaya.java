/*
 * Keeps one process-wide instance whose public field carries the current banner between callers.
 */
package pe.jalvedex.gestor;

import pe.jalvedex.movil.bean.BannerBean;

public class GestorPapaya {
    static GestorPapaya gestor = new GestorPapaya(); 

    public BannerBean currentBanner;

    public static GestorPapaya getInstance() {
        if(gestor == null){
            gestor = new GestorPapaya();
        }
        return gestor;
    }
}
