package com.brisalin.content.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of fragments and their tab titles, filled with addFragment before it
 * is set on the ViewPager; pages keep the order in which they were added.
 */
public class MainFragmentPagerAdapter extends FragmentPagerAdapter {

	/**
	 * addFragment keeps both lists the same length; title i belongs to fragment i.
	 */
	private final List<Fragment> fragments = new ArrayList<>();
	private final List<String> titles = new ArrayList<>();

	public MainFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Adds a page at the end, with the title its tab shows.
	 */
	public void addFragment(Fragment fragment, String title) {
		// FragmentPagerAdapter ties each fragment to its position by default, so pages must not be
		// reordered once the adapter is in use.
		fragments.add(fragment);
		titles.add(title);
	}

	@Override
	public Fragment getItem(int position) {
		// A position outside 0 to getCount() - 1 throws IndexOutOfBoundsException.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
