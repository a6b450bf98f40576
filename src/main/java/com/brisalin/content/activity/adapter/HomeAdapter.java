/*
 * Supplies the home screen's tabs to a ViewPager as fragments and titles. The flavor check in the
 * constructor sets the page count and the tab order: three pages by default, or four for the
 * Procinal flavor. getItem repeats the same check, so each position maps to a fragment that
 * matches its title.
 */
package com.brisalin.content.activity.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brisalin.R;
import com.brisalin.content.activity.HomeActivity;
import com.brisalin.content.activity.fragment.BillboardFragment;
import com.brisalin.content.activity.fragment.ComingSoonFragment;
import com.brisalin.content.activity.fragment.MovieTimesTheaterFragment;
import com.brisalin.content.activity.fragment.TheatersFragment;
import com.brisalin.manager.PreferencesManager;

import pe.jalvedex.common.FlavorConstants;

/**
 * Adapter for TabPage
 * 
 */
public class HomeAdapter extends FragmentPagerAdapter {

	/**
	 * This stays 3 unless the constructor raises it to 4, and it must equal the length of
	 * tabTitles because getPageTitle indexes the array directly.
	 */
	int PAGE_COUNT = 3; 
	private String tabTitles[]; 
	private Context context;

	/**
	 * Constructor
	 * 
	 * @param fm
	 * @param context
	 */
	public HomeAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;

		if (!FlavorConstants.INSTANCE.isProcinal()) { 
			tabTitles = new String[] { this.context.getString(R.string.txt_tab_billboard), this.context.getString(R.string.txt_tab_coming_soon), this.context.getString(R.string.txt_tab_movie_theater) };
		} else {
			PAGE_COUNT = 4;
			tabTitles = new String[] { this.context.getString(R.string.txt_tab_billboard),
					this.context.getString(R.string.txt_tab_imax_theater), 
					this.context.getString(R.string.txt_tab_movie_theater), 
					this.context.getString(R.string.txt_tab_coming_soon) };
		}

	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public android.support.v4.app.Fragment getItem(int position) {
		switch (position) {
		case 0: 
			return BillboardFragment.newInstance();
		case 1: 

			// Stored values are put on the host activity's intent before the theater fragment is
			// created. The context must be a HomeActivity, or the cast throws ClassCastException.
			if (FlavorConstants.INSTANCE.isProcinal()) { 
				((HomeActivity)context).getIntent().putExtra("id", PreferencesManager.getData("imaxId"));
				((HomeActivity)context).getIntent().putExtra("theaterName", PreferencesManager.getData("imaxName"));
				return MovieTimesTheaterFragment.newInstance();
			} else {
				return ComingSoonFragment.newInstance();
			}
		case 2: 
			return TheatersFragment.newInstance();
		case 3: 
			return ComingSoonFragment.newInstance();
		// This runs only when a position at or past PAGE_COUNT is requested, for example position
		// 3 in the three-tab flavor.
		default:
			return new android.support.v4.app.Fragment();
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabTitles[position];
	}
}
