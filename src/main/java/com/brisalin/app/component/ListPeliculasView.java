/*
 * Shows a titled block listing search results as inflated rows, each with an image fetched through
 * ImageLoader, a name and a delete icon, and passes row and delete taps to a
 * PeliculaSelectedListener. The constructor runs initLayout, which finds the container and message
 * views that setValues needs. Each setValues call rebuilds every row from the given list, or shows
 * the no-results message instead when the list is empty.
 */
package com.brisalin.app.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisalin.R;
import com.garbenia.lazyload.ImageLoader;

import java.util.List;

import pe.jalvedex.movil.model.entities.SearchResultBean;

public class ListPeliculasView extends LinearLayout {

	TextView tvHeader;
	LinearLayout llContenido;
	LayoutInflater inflater;
	private ImageLoader imageLoader; 
	Context context;
	private TextView tviNoResultados;

	public ListPeliculasView(Context context, String header) {
		super(context);
		this.inflater = LayoutInflater.from(context);
		initLayout(context,header);
	}

	public void initLayout(Context context, String header) {
		this.context=context;
		inflater.inflate(R.layout.cines_favoritos_view, this, true);
		this.tvHeader = (TextView) this.findViewById(R.id.tvHeader);
		this.tvHeader.setText(header);
		this.llContenido=(LinearLayout)this.findViewById(R.id.layout_content);
		this.tviNoResultados=(TextView)this.findViewById(R.id.tviNoResultados);
		this.imageLoader = new ImageLoader(context.getApplicationContext());
	}
	
	public void setValues(List<SearchResultBean> movies,final PeliculaSelectedListener peliculaSelectedListener, String noResultsMessage){
		// Clears earlier rows so a repeated call replaces the list instead of appending to it.
		this.llContenido.removeAllViewsInLayout();
		int total=movies.size();
		
		// An empty list hides the row container and shows the caller's message; a non-empty one
		// reverses both visibilities.
		if(total==0){
			this.tviNoResultados.setVisibility(View.VISIBLE);
			this.tviNoResultados.setText(noResultsMessage);
			this.llContenido.setVisibility(View.GONE);
		}else{
			this.tviNoResultados.setVisibility(View.GONE);
			this.llContenido.setVisibility(View.VISIBLE);	

			for(int i=0;i<total;i++){
				SearchResultBean searchResultBean = movies.get(i);
				
				RelativeLayout item=(RelativeLayout)inflater.inflate(R.layout.item_historial, null);
				// The bean is stored as the tag of both the row and the delete icon, so each click
				// handler reads it back from the clicked view.
				item.setTag(searchResultBean);
				
				ImageView ivDelete=(ImageView)item.findViewById(R.id.ivDelete);
				ivDelete.setTag(searchResultBean);
				
				ImageView ivIcon=(ImageView)item.findViewById(R.id.ivIcon);
				// The icon's current width plus 100 goes into the image query; for example, a
				// width of 0 appends "?w=100&q=75" to urlImagen.
				int width = Math.round(ivIcon.getWidth());
				width+=100;
				
				String url=searchResultBean.urlImagen;
				url=url+"?w="+width+"&q=75";
				
				this.imageLoader.DisplayImage(url, ivIcon);
				TextView tvName=(TextView)item.findViewById(R.id.tvNombre);
				tvName.setText(searchResultBean.nombre);
				
				item.setClickable(true);
				item.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SearchResultBean clickedResult = (SearchResultBean)v.getTag();
						peliculaSelectedListener.actionPeliculaSelected(clickedResult);
						
					}
				});
				
				ivDelete.setClickable(true);
				ivDelete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SearchResultBean clickedResult = (SearchResultBean)v.getTag();
						// The context saved in initLayout is handed to the listener along with the
						// clicked bean.
						peliculaSelectedListener.actionPeliculaDeleteClick(context, clickedResult);
					}
				});
				
				this.llContenido.addView(item);
			}
		}
	}
	
	public interface PeliculaSelectedListener{
		public void actionPeliculaSelected(SearchResultBean searchResultBean);
		public void actionPeliculaDeleteClick(Context context ,SearchResultBean searchResultBean);
	}
}
