package com.brisalin.app.component.arc;

/**
 * Returns one angle per item, spread across the total degree offset.
 */
public interface IDegreeProvider {

	/**
	 * @param itemCount count of items
	 * @param totalDegree total degree offset
	 */
	float[] getDegrees(int itemCount, float totalDegree);
}
