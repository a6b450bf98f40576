package com.brisalin.app.component;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text until it fits its own box, never below the minimum size set with
 * setMinTextSize. The size given in the layout is the largest one used.
 */
public class AutoResizeTextView extends TextView {

	/**
	 * Minimum text size in scaled pixels (sp); 0 means "may shrink down to 1px".
	 */
	private float minTextSize = 0;
	/**
	 * Text size from the layout, in pixels.
	 */
	private float maxTextSize;
	/**
	 * Set by text, size and minimum-size changes and cleared only once a fit has run, so the next
	 * layout refits even when the bounds did not move.
	 */
	private boolean needsResize = false;

	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Read once, in pixels. resizeText sets the size through super without touching this
		// value, so later text can grow back up to it.
		maxTextSize = getTextSize();
	}

	/**
	 * @param minTextSize smallest size the text may take, in sp
	 */
	public void setMinTextSize(float minTextSize) {
		this.minTextSize = minTextSize;
		needsResize = true;
		requestLayout();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		needsResize = true;
		requestLayout();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh) {
			needsResize = true;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed || needsResize) {
			int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
			int height = bottom - top - getCompoundPaddingBottom() - getCompoundPaddingTop();
			resizeText(width, height);
		}
	}

	/**
	 * Tries sizes from the largest down, one pixel at a time, until the laid-out text is no taller
	 * than the box.
	 */
	private void resizeText(int width, int height) {
		CharSequence text = getText();
		// Returning here leaves needsResize as it was, so a later layout with a real size and text
		// tries again.
		if (text == null || text.length() == 0 || width <= 0 || height <= 0 || maxTextSize <= 0) {
			return;
		}
		float minPx = Math.max(1f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, minTextSize,
				getResources().getDisplayMetrics()));
		// A copy, so trial sizes never reach the paint the view draws with.
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		// One layout per pixel step. With 40px, a 1px minimum and a box that fits 32px, sizes 40
		// down to 32 are tried: nine layouts. At minPx the loop stops even if the text is still
		// too tall.
		while (size > minPx && textHeight(text, paint, width, size) > height) {
			// The clamp lands exactly on a fractional minimum, e.g. 11 - 1 becomes 10.5 when minPx
			// is 10.5.
			size = Math.max(minPx, size - 1);
		}
		// needsResize is cleared after this, so the layout that setTextSize requests does not
		// search again.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		needsResize = false;
	}

	private int textHeight(CharSequence text, TextPaint paint, int width, float size) {
		paint.setTextSize(size);
		// The view's own line spacing is used so the trial layout is spaced like the drawn text.
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), true);
		return layout.getHeight();
	}
}
