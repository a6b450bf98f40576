/*
 * Keeps its own list of stored cards and renders each card as one text row in the platform spinner
 * layouts. getView and getDropDownView differ only in the layout they pass to bind.
 */
package pe.jalvedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brisalin.pay.bean.CardBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter for stored cards; each row reads "Brand **** last4". Positions follow the order
 * of the added list, so a position maps straight back to the caller's list.
 */
public class PapayaSpinnerAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * Only grows: addItems appends and nothing removes, so adding the same list twice shows each
	 * card twice.
	 */
	private final List<CardBean> items = new ArrayList<CardBean>();

	public PapayaSpinnerAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Appends the cards; a null list adds nothing.
	 */
	public void addItems(List<CardBean> cards) {
		if (cards != null) {
			items.addAll(cards);
		}
		// Runs even when nothing was added, so a null list still redraws the spinner.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public CardBean getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they follow list order rather than the card itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	private View bind(int position, View convertView, ViewGroup parent, int layout) {
		// A recycled view is reused as it is; both platform layouts hold their text in text1.
		View view = convertView != null ? convertView : inflater.inflate(layout, parent, false);
		TextView text = (TextView) view.findViewById(android.R.id.text1);
		CardBean card = items.get(position);
		// Underscores become spaces and missing parts become empty, then trim drops spaces at the
		// ends: brand MASTER_CARD with last4 1234 gives "MASTER CARD **** 1234", and both null
		// give "****".
		String brand = card.getBrand() != null ? card.getBrand().replace('_', ' ') : "";
		String last4 = card.getLast4() != null ? card.getLast4() : "";
		text.setText((brand + " **** " + last4).trim());
		return view;
	}
}
