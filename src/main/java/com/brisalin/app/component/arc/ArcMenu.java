package com.brisalin.app.component.arc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brisalin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu button in the bottom-left corner whose items open on an arc around it. Closed, the items
 * hide under the main button; a tap on the main button spreads them at the angles the
 * IDegreeProvider gives over the total spacing degree (0 is to the right, 90 straight up), a tap
 * on an item closes the menu and reports the item's id to the SateliteClickedListener.
 */
public class ArcMenu extends FrameLayout {

	/**
	 * Told the id of the ArcMenuItem that was tapped.
	 */
	public interface SateliteClickedListener {
		/**
		 * Called after the menu has begun closing.
		 */
		void eventOccured(int id);
	}

	/**
	 * A quarter circle, so from the bottom-left button the items fan between right and straight
	 * up.
	 */
	private static final float TOTAL_SPACING_DEGREE = 90f;
	private static final int DISTANCE_DP = 130;
	private static final int MAIN_SIZE_DP = 56;
	private static final int ITEM_SIZE_DP = 44;
	private static final int DURATION = 400;

	private final List<View> itemViews = new ArrayList<View>();
	private final IDegreeProvider degreeProvider = new DefaultDegreeProvider();
	private ImageView imgMain;
	private SateliteClickedListener itemClickedListener;
	private boolean expanded;
	private int distance;
	private int mainSize;
	private int itemSize;

	public ArcMenu(Context context) {
		super(context);
		init(context);
	}

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ArcMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = getResources().getDisplayMetrics().density;
		// Values are truncated to whole pixels. At density 2 they are 260, 112 and 88px.
		distance = (int) (DISTANCE_DP * density);
		mainSize = (int) (MAIN_SIZE_DP * density);
		itemSize = (int) (ITEM_SIZE_DP * density);
		// Lets items moved by translation beyond their own box still be drawn.
		setClipChildren(false);

		imgMain = new ImageView(context);
		imgMain.setImageResource(R.drawable.arc_main);
		imgMain.setContentDescription(context.getString(R.string.txt_arc_menu));
		imgMain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (expanded) {
					close();
				} else {
					open();
				}
			}
		});
		addView(imgMain, new LayoutParams(mainSize, mainSize, Gravity.BOTTOM | Gravity.LEFT));
	}

	/**
	 * Adds the items after the ones already there; they show the next time the menu opens.
	 */
	public void addItems(List<ArcMenuItem> items) {
		// Centres an item under the main button: (112 - 88) / 2 = 12px at density 2.
		int margin = (mainSize - itemSize) / 2;
		for (final ArcMenuItem item : items) {
			ImageView view = new ImageView(getContext());
			view.setImageResource(item.getImgResourceId());
			view.setVisibility(View.INVISIBLE);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// While closing, items are still visible but expanded is false, so taps on
					// them are ignored.
					if (!expanded) return;
					close();
					if (itemClickedListener != null) {
						itemClickedListener.eventOccured(item.getId());
					}
				}
			});
			LayoutParams params = new LayoutParams(itemSize, itemSize, Gravity.BOTTOM | Gravity.LEFT);
			params.leftMargin = margin;
			params.bottomMargin = margin;
			// Added under the main button, which stays on top.
			addView(view, indexOfChild(imgMain), params);
			itemViews.add(view);
		}
		// Opening again spreads the new items and moves the old ones to the angles for the larger
		// count.
		if (expanded) {
			open();
		}
	}

	public void setOnItemClickedListener(SateliteClickedListener itemClickedListener) {
		this.itemClickedListener = itemClickedListener;
	}

	/**
	 * Moves every item out to its place on the arc.
	 */
	private void open() {
		expanded = true;
		// The array must have at least as many entries as there are items.
		float[] degrees = degreeProvider.getDegrees(itemViews.size(), TOTAL_SPACING_DEGREE);
		for (int i = 0; i < itemViews.size(); i++) {
			View view = itemViews.get(i);
			// 0 degrees is right and 90 is up. Y is negated because screen y grows downward. At 45
			// degrees and 260px the item moves about (184, -184).
			double radians = Math.toRadians(degrees[i]);
			view.setVisibility(View.VISIBLE);
			// Cancelling first lets a quick re-tap start from wherever the item currently is.
			view.animate().cancel();
			view.animate()
					.translationX((float) (distance * Math.cos(radians)))
					.translationY((float) (-distance * Math.sin(radians)))
					.alpha(1f)
					.setDuration(DURATION)
					.start();
		}
	}

	/**
	 * Brings every item back under the main button and hides it there.
	 */
	private void close() {
		expanded = false;
		for (final View view : itemViews) {
			view.animate().cancel();
			view.animate()
					.translationX(0f)
					.translationY(0f)
					.alpha(0f)
					.setDuration(DURATION)
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							// Checked again because the menu may have been reopened before this
							// runs.
							if (!expanded) {
								view.setVisibility(View.INVISIBLE);
							}
						}
					})
					.start();
		}
	}
}
