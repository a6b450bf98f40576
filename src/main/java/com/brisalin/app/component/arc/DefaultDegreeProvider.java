/*
 * Spreads itemCount angles across totalDegree, returning an empty array when itemCount is below 1.
 */
package com.brisalin.app.component.arc;

public class DefaultDegreeProvider implements IDegreeProvider {

	@Override
	public float[] getDegrees(int itemCount, float totalDegree) {
		if (itemCount < 1)
			return new float[0];

		int stepCount;
		// With fewer than four items both ends are skipped (3 over 90 gives 22.5, 45, 67.5);
		// otherwise both are included.
		if(itemCount < 4 ){
			stepCount=itemCount+1;
		}else{
			stepCount=itemCount -1;
		}

		float[] values = new float[itemCount];
		float step = totalDegree / stepCount;

		for (int i = 0; i < itemCount; i++) {
				values[i] = (itemCount < 4 ? i+1 : i) * step;
		}

		return values;
	}
}
