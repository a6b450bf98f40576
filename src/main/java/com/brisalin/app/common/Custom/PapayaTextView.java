/*
 * Gives a TextView a custom font named by the typeface attribute in its layout XML. The first view
 * to ask for an asset path loads it with Typeface.createFromAsset, and a static map keyed by that
 * path hands the same Typeface to every later PapayaTextView.
 */
package com.brisalin.app.common.Custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brisalin.R;

import java.util.HashMap;
import java.util.Map;

public class PapayaTextView extends TextView {
    /**
     * Created on first construction and never cleared, so every loaded font stays cached for the
     * life of the class.
     */
    private static Map<String, Typeface> mTypefaces;

    public PapayaTextView(Context context) {
        this(context, null);
    }

    public PapayaTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PapayaTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        if (mTypefaces == null) {
            mTypefaces = new HashMap<String, Typeface>();
        }

        // Previews in the layout editor keep the default font.
        if (isInEditMode()) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.PapayaTextView);
        if (a != null) {
            // first styleable attribute holds the font asset path
            String typefaceAssetPath = a.getString(R.styleable.PapayaTextView_typeface);

            if (typefaceAssetPath != null) {
                Typeface typeface = null;

                if (mTypefaces.containsKey(typefaceAssetPath)) {
                    typeface = mTypefaces.get(typefaceAssetPath);
                } else {
                    typeface = Typeface.createFromAsset(context.getAssets(), typefaceAssetPath);
                    mTypefaces.put(typefaceAssetPath, typeface);
                }

                setTypeface(typeface);
            }
            // Returns the TypedArray for reuse; it must not be read after this call.
            a.recycle();
        }
    }
}
