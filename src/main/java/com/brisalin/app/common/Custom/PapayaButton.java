/*
 * Applies a custom font, read from the typeface attribute of the PapayaTextView styleable, to a
 * Button as it is constructed. Each asset path is turned into a Typeface once and kept in a static
 * map shared by every PapayaButton, so later buttons naming the same path reuse the loaded font.
 */
package com.brisalin.app.common.Custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.brisalin.R;

import java.util.HashMap;
import java.util.Map;

public class PapayaButton extends Button {
    /**
     * Created lazily by the constructor. It is separate from the map in PapayaTextView, so a font
     * used by both classes is loaded once for each class.
     */
    private static Map<String, Typeface> mTypefaces;

    public PapayaButton(Context context) {
        this(context, null);
    }

    public PapayaButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PapayaButton(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);

        if (mTypefaces == null) {
            mTypefaces = new HashMap<String, Typeface>();
        }

        // Layout previews skip attribute reading and asset loading.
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
            a.recycle();
        }
    }

}
