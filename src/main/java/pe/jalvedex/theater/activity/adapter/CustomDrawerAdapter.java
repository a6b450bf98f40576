/*
 * Builds the navigation drawer rows from a list of DrawerItem. Header rows show the user's email
 * and profile picture, and other rows show an icon and a name. Profile data is copied from
 * PreferencesManager when the adapter is built and again in updateList. A click on any row sends
 * the position stored in that row's holder to DrawerHomeListener.
 */
package pe.jalvedex.theater.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisalin.R;
import com.brisalin.app.component.RoundedImageView;
import com.brisalin.manager.PreferencesManager;
import com.garbenia.lazyload.ImageLoader;

import java.util.List;

import pe.jalvedex.movil.bean.DrawerItem;

public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {

    Context context;
    List<DrawerItem> drawerItemList;
    int layoutResID;
    /**
     * These are snapshots of the stored preferences; changes made elsewhere stay hidden until
     * updateList reads them again.
     */
    String idFacebook, correo, URLCover, urlProfile, type;
    DrawerHomeListener drawerHomeListener;

    //imagen cargar desde url
    ImageLoader imageLoader;


    public CustomDrawerAdapter(Context context, int layoutResID, List<DrawerItem> listItems, DrawerHomeListener drawerHomeListener) {
        super(context, layoutResID, listItems);
        this.context = context;
        this.drawerItemList = listItems;
        this.layoutResID = layoutResID;
        this.idFacebook = PreferencesManager.getIdSocial();
        this.correo = PreferencesManager.getEmailUser();
        this.URLCover = PreferencesManager.getUrlCover();
        this.urlProfile = PreferencesManager.getUrlProfile();
        this.type = PreferencesManager.getTypeSocial();


        this.drawerHomeListener = drawerHomeListener;
        // The application context is passed so the loader does not hold on to the Activity.
        imageLoader = new ImageLoader(context.getApplicationContext());
    }


    @Override
    public int getCount() {
        return drawerItemList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        DrawerItemHolder drawerHolder = null;
        DrawerItemHolderUser drawerHolderUser = null;

        final DrawerItem dItem = this.drawerItemList.get(position);

        // Header rows never reuse convertView; a new view tagged with DrawerItemHolderUser is
        // inflated every time.
        if (dItem.esHeader()) {
            // The cast requires the adapter to be built with an Activity context; any other
            // Context throws ClassCastException here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            drawerHolderUser = new DrawerItemHolderUser();

            view = inflater.inflate(R.layout.drawer__item_user, parent, false);

            drawerHolderUser.tviCorreo = (TextView) view.findViewById(R.id.tviCorreo);
            drawerHolderUser.iviProfile = (RoundedImageView) view.findViewById(R.id.iviProfile);
            drawerHolderUser.iviCover = (ImageView) view.findViewById(R.id.iviCover);

            drawerHolderUser.position = position;

            view.setTag(drawerHolderUser);

            if (correo != null && !correo.equals("")) {
                drawerHolderUser.tviCorreo.setText(correo);
            }


            // A type of GOOGLE, in any case, takes the picture from urlProfile. Any other type, or
            // no type, builds the Facebook Graph picture address from idFacebook. An empty source
            // makes the image INVISIBLE, which keeps its space in the layout.
            if (type != null) {
                if (type.equalsIgnoreCase("GOOGLE")) {
                    if (urlProfile != null && !urlProfile.equals(""))
                        imageLoader.DisplayImage(urlProfile, drawerHolderUser.iviProfile, R.drawable.stub);
                    else
                        drawerHolderUser.iviProfile.setVisibility(View.INVISIBLE);
                } else {
                    if (idFacebook != null && !idFacebook.equals("")) {
                        imageLoader.DisplayImage("https://graph.facebook.com/" + idFacebook + "/picture?type=large", drawerHolderUser.iviProfile, R.drawable.stub);
                    } else {
                        drawerHolderUser.iviProfile.setVisibility(View.INVISIBLE);
                    }

                }
            } else {
                if (idFacebook != null && !idFacebook.equals("")) {
                    imageLoader.DisplayImage("https://graph.facebook.com/" + idFacebook + "/picture?type=large", drawerHolderUser.iviProfile, R.drawable.stub);
                } else {
                    drawerHolderUser.iviProfile.setVisibility(View.INVISIBLE);
                }
            }


            if (URLCover != null && URLCover.equals("")) {
                // The cover image is not loaded.
            }

        } else {
            if (!dItem.esHeader()) {
                // A recycled header view carries a DrawerItemHolderUser tag, so it fails the
                // instanceof check and a fresh item view is inflated instead of being cast
                // wrongly.
                if (view == null || view.getTag() == null || !(view.getTag() instanceof DrawerItemHolder)) {
                    LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                    drawerHolder = new DrawerItemHolder();
                    view = inflater.inflate(layoutResID, parent, false);

                    drawerHolder.ItemName = (TextView) view.findViewById(R.id.tviOpcion);
                    drawerHolder.icon = (ImageView) view.findViewById(R.id.iviOpcion);

                    drawerHolder.position = position;

                    view.setTag(drawerHolder);
                } else {
                    drawerHolder = (DrawerItemHolder) view.getTag();
                    // The position must be updated on reuse because the click listener reads it
                    // from the tag; otherwise a recycled row would report the row it last showed.
                    drawerHolder.position = position;
                }
                try {
                    Drawable icono = view.getResources().getDrawable(dItem.getImgResID());
                    drawerHolder.icon.setImageDrawable(icono);

                    drawerHolder.ItemName.setText(dItem.getItemName());
                }catch(Exception ex){}
            }
        }
        // The listener is set again on every bind. Its position comes from the tag, and it stays
        // at -1 when neither holder type is found, so no callback is made.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Object objetoTag = v.getTag();
                int posicionVista = -1;

                if (objetoTag instanceof DrawerItemHolder) {
                    DrawerItemHolder holder = (DrawerItemHolder) objetoTag;
                    posicionVista = holder.position;
                } else if (objetoTag instanceof DrawerItemHolderUser) {
                    DrawerItemHolderUser holderUsuario = (DrawerItemHolderUser) objetoTag;
                    posicionVista = holderUsuario.position;
                }

                if (posicionVista != -1) {
                    drawerHomeListener.actionClick(posicionVista);
                }
            }
        });
        return view;
    }

    /**
     * The list reference is replaced, not copied, and the profile fields are read again before
     * notifyDataSetChanged, so the next getView calls use both new values.
     */
    public void updateList(List<DrawerItem> drawerItems) {
        this.drawerItemList = drawerItems;
        this.idFacebook = PreferencesManager.getIdSocial();
        this.correo = PreferencesManager.getEmailUser();
        this.URLCover = PreferencesManager.getUrlCover();
        this.urlProfile = PreferencesManager.getUrlProfile();
        this.type = PreferencesManager.getTypeSocial();
        this.notifyDataSetChanged();
    }

    /**
     * This holder keeps the looked-up views of a normal row so reuse skips findViewById; position
     * lets the click handler know which row was tapped.
     */
    private static class DrawerItemHolder {
        TextView ItemName;
        ImageView icon;
        int position;
    }

    private static class DrawerItemHolderUser {
        TextView tviCorreo;
        RoundedImageView iviProfile;
        ImageView iviCover;
        int position;
    }


    /**
     * The callback receives the adapter position of the tapped row, header rows included.
     */
    public interface DrawerHomeListener {
        void actionClick(int position);
    }
}
