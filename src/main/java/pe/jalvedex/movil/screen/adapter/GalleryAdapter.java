/*
 * Binds a list of Galeria beans to rows of an Android list or gallery widget. Each row shows an
 * image loaded asynchronously by ImageLoader from the bean's URL, plus a position label built from
 * a string resource. getView inflates a row once, caches its two child views in a ViewHolder
 * stored as the view's tag, and reuses them when the widget hands back a recycled row.
 */
package pe.jalvedex.movil.screen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisalin.R;
import com.garbenia.lazyload.ImageLoader;

import java.util.List;

import pe.jalvedex.movil.bean.Galeria;

public class GalleryAdapter extends BaseAdapter {

	Context context;
	List<Galeria> info;
	ViewHolder viewHolder;
	private LayoutInflater mInflater;
    Galeria galleryBean;
	ImageLoader imageLoader;

	public GalleryAdapter(Context context, List<Galeria> info) {
		this.context = context;
		this.info = info;
		imageLoader = new ImageLoader(context.getApplicationContext());
		mInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return info.size();
	}

	@Override
	public Object getItem(int position) {
		return info.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.galeria_pelicula_item,
					parent, false);
			viewHolder = new ViewHolder();

			viewHolder.iviGallery = (ImageView) convertView
					.findViewById(R.id.iviGaleria);
			viewHolder.tviNumero = (TextView) convertView.findViewById(R.id.tviGaleria);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

        galleryBean = info.get(position);


		// The resource text has #1 replaced by the bean's id and #2 by the item count, so a bean
		// with id 3 in a list of 10 turns #1 into 3 and #2 into 10.
		viewHolder.tviNumero.setText(context.getString(R.string._de_).replace("#1",String.valueOf(galleryBean.getId())).replace("#2", String.valueOf(getCount())));
		imageLoader.DisplayImage(galleryBean.getUrl(),viewHolder.iviGallery);

		return convertView;
	}

	static class ViewHolder {
		ImageView iviGallery;
		TextView tviNumero;
	}

}
