package com.brisalin.app.component.arc;

/**
 * One item of an ArcMenu: the id reported to ArcMenu.SateliteClickedListener when it is tapped,
 * and the drawable it shows.
 */
public class ArcMenuItem {

	/**
	 * Ids are not checked for uniqueness; two items with the same id report the same value.
	 */
	private int id;
	private int imgResourceId;

	/**
	 * @param id id passed to eventOccured when this item is tapped
	 * @param imgResourceId drawable resource shown for this item
	 */
	public ArcMenuItem(int id, int imgResourceId) {
		this.id = id;
		this.imgResourceId = imgResourceId;
	}

	public int getId() {
		return id;
	}

	public int getImgResourceId() {
		return imgResourceId;
	}
}
