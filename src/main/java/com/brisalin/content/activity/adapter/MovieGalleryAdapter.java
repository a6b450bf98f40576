/*
 * Pages through a list of gallery image URLs in a ViewPager, inflating one page per image with the
 * picture and a "n de total" caption. ViewPager calls instantiateItem to build a page and add it
 * to the container, matches it back with isViewFromObject, and calls destroyItem to remove it when
 * it leaves the kept range.
 */
package com.brisalin.content.activity.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.brisalin.R;
import com.jalvedex.util.PapayaUtil;

import java.util.List;

/**
 * This adapter is used for listing images of a gallery
 * 
 */
public class MovieGalleryAdapter extends PagerAdapter {

	private Context context;
	private List<String> images;
	private LayoutInflater mInflater;
	/**
	 * Every instantiateItem call overwrites these fields, so they refer only to the most recently
	 * built page.
	 */
	ImageView iviGallery;
	TextView tviGallery;
	PapayaUtil papayaUtil;

	/**
	 * Constructor
	 * 
	 * @param context Activity context
	 * @param images List of images
	 */
	public MovieGalleryAdapter(Context context, List<String> images) {
		this.context = context;
		this.images = images;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		papayaUtil = new PapayaUtil();
	}

	@Override
	public int getCount() {
		if (images == null) {
			return 0;
		}
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) { 

		RelativeLayout rlaGalleryItem;
		
		rlaGalleryItem = (RelativeLayout) mInflater.inflate(R.layout.movie_gallery_item, null);
		iviGallery = (ImageView) rlaGalleryItem.findViewById(R.id.iviGallery);
		tviGallery = (TextView) rlaGalleryItem.findViewById(R.id.tviGallery);   

		int screenWidth = PapayaUtil.getDisplayMetrics(context).widthPixels;
		// The requested image is sized to the full screen width in pixels.
		String galleryImage = PapayaUtil.getURLMovieBackground(images.get(position), screenWidth);

		Glide.with(context).load(galleryImage).transition(new DrawableTransitionOptions().crossFade()).into(iviGallery);

		// Positions start at zero, so position 0 of five images reads "1 de 5".
		String pageNumber = Integer.toString(position + 1);
		tviGallery.setText(pageNumber + " de " + images.size());

		((ViewPager) container).addView(rlaGalleryItem); 

		// The page has already been added to the container, which must be a ViewPager, and is
		// returned as its own key.
		return rlaGalleryItem; 

	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((RelativeLayout) view);
	}
}
