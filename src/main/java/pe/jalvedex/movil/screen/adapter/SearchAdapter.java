/*
 * Shows movie search results as rows with a name and an image, forwarding image clicks to the
 * SearchClickListener given at construction. Rows are inflated once and their child views cached
 * in a ViewHolder tag. Each bind sets the text, tags the image with its bean and requests a sized
 * image through ImageLoader. updateList replaces the backing list and triggers a redraw.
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

import pe.jalvedex.movil.model.entities.SearchResultBean;

public class SearchAdapter extends BaseAdapter {

	public interface SearchClickListener{
		void actionClickMovieSearch(SearchResultBean bean);
	}

	SearchClickListener searchClickListener;

	Context context;
	public List<SearchResultBean> listaCartelera;
	ViewHolder viewHolder;
	private LayoutInflater mInflater;
	SearchResultBean cartelera;
	ImageLoader imageLoader;

	public SearchAdapter(Context context,
			List<SearchResultBean> listaCartelera, SearchClickListener searchClickListener) {
		this.context = context;
		this.listaCartelera = listaCartelera;
		this.searchClickListener =  searchClickListener;
		imageLoader = new ImageLoader(context.getApplicationContext());
		mInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the widget requests no items from it.
		if(listaCartelera == null){
			return 0;
		}
		return listaCartelera.size();
	}

	@Override
	public Object getItem(int position) {
		return listaCartelera.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_item,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.ivImagen = (ImageView) convertView
					.findViewById(R.id.image);
			viewHolder.tvTitulo = (TextView) convertView
					.findViewById(R.id.labelNombre);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		cartelera = (SearchResultBean) getItem(position);
		
		viewHolder.tvTitulo.setText(cartelera.nombre);
		// Tagging the image with the current bean on each bind keeps clicks on recycled rows
		// pointing at the item now displayed.
		viewHolder.ivImagen.setTag(cartelera);
		viewHolder.ivImagen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchResultBean bean = (SearchResultBean)v.getTag();
				searchClickListener.actionClickMovieSearch(bean);
			}
		});
		// The size comes from the image view's current layout. A freshly inflated row that has not
		// been laid out reports 0, so its first request carries w=0&h=0. A recycled row of 120 by
		// 180 pixels gives ?w=120&h=180&q=50 appended to urlImagen.
		int width = Math.round(viewHolder.ivImagen.getWidth());
		int height = Math.round(viewHolder.ivImagen.getHeight());
		String url = cartelera.urlImagen+ "?w=" + width + "&h=" + height + "&q=50";
		imageLoader.DisplayImage(url, viewHolder.ivImagen);

		return convertView;
	}

	static class ViewHolder {
		ImageView ivImagen;
		TextView tvTitulo;
	}
	
	public void updateList(List<SearchResultBean> listaCartelera){
		// The old list is cleared before being replaced, which also empties it for anyone else
		// holding it; the same list passed back in is kept as it is.
		if(this.listaCartelera!=null && this.listaCartelera!=listaCartelera){
			this.listaCartelera.clear();
		}
		this.listaCartelera = listaCartelera;
		notifyDataSetChanged();
	}

}
