/*
 * Lists past search results, with each row showing the result's name, a thumbnail and a delete
 * icon. Clicks on the delete icon are passed to the DeleteClickListener given at construction.
 * Rows are inflated once and their views cached in a ViewHolder tag for reuse, and updateList
 * swaps in a new list and asks the widget to redraw.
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

public class HistorialAdapter extends BaseAdapter {

	public interface DeleteClickListener{
		void actionClickDeleteFromHistorial(SearchResultBean bean);
	}

	DeleteClickListener deleteClickListener;

	Context context;
	public List<SearchResultBean> listaBusquedas;
	ViewHolder viewHolder;
	private LayoutInflater mInflater;
	SearchResultBean cartelera;
	ImageLoader imageLoader;

	public HistorialAdapter(Context context,
							List<SearchResultBean> listaBusquedas,
							DeleteClickListener deleteClickListener) {
		this.context = context;
		this.listaBusquedas = listaBusquedas;
		this.deleteClickListener =  deleteClickListener;
		imageLoader = new ImageLoader(context.getApplicationContext());
		mInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the widget shows no rows until updateList supplies
		// one.
		if(listaBusquedas == null){
			return 0;
		}
		return listaBusquedas.size();
	}

	@Override
	public Object getItem(int position) {
		return listaBusquedas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_historial,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.ivImagen = (ImageView) convertView
					.findViewById(R.id.ivIcon);
			viewHolder.tvTitulo = (TextView) convertView
					.findViewById(R.id.tvNombre);

			viewHolder.ivDelete  =(ImageView) convertView.findViewById(R.id.ivDelete);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		cartelera = (SearchResultBean) getItem(position);
		
		viewHolder.tvTitulo.setText(cartelera.nombre);
		// The bean is stored as the icon's tag on every bind, so on a recycled row the click
		// handler reads the item currently shown rather than the one the row was first bound to.
		viewHolder.ivDelete.setTag(cartelera);
		viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchResultBean bean = (SearchResultBean)v.getTag();
				deleteClickListener.actionClickDeleteFromHistorial(bean);
			}
		});
		// The thumbnail request appends fixed query parameters, so a urlImagen of img/a.jpg
		// becomes img/a.jpg?w=100&q=50.
		String url = cartelera.urlImagen    + "?w=" + "100" + "&q=50";
 		imageLoader.DisplayImage(url, viewHolder.ivImagen);

		return convertView;
	}

	static class ViewHolder {
		ImageView ivImagen, ivDelete;
		TextView tvTitulo;
	}

	/**
	 * The list reference is replaced rather than copied, and the previous list is left untouched.
	 */
	public void updateList(List<SearchResultBean> listaBusquedas) {
		this.listaBusquedas = listaBusquedas;
		notifyDataSetChanged();
	}

}
