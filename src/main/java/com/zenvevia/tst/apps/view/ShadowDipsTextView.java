/*
 * TextView that reads shadow offset, radius and color from its own attributes as dimensions, so
 * they can be given in dp, and applies them with setShadowLayer.
 */
package com.zenvevia.tst.apps.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenvevia.tst.apps.R;

public class ShadowDipsTextView extends TextView {

    private void applyShadow(final Context context,
                             final AttributeSet attrs,
                             int defStyle) {
        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.ShadowDipsTextView, defStyle, 0);

        // getDimensionPixelSize converts to pixels and rounds to an int; for example, 2dp at
        // density 3 gives 6.
        final int shadowDx = a.getDimensionPixelSize(R.styleable.ShadowDipsTextView_sdt_shadowDx, 0);
        final int shadowDy = a.getDimensionPixelSize(R.styleable.ShadowDipsTextView_sdt_shadowDy, 0);
        final int shadowRadius = a.getDimensionPixelSize(R.styleable.ShadowDipsTextView_sdt_shadowRadius, 0);
        final int shadowColor = a.getColor(R.styleable.ShadowDipsTextView_sdt_shadowColor, 0);

        // A color of 0, also the default when the attribute is absent, skips the call, so any
        // shadow set by the standard TextView attributes stays.
        if (shadowColor != 0) {
            // Apply shadow
            setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);

        }

        a.recycle();
    }

    public ShadowDipsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // defStyle 0 means only the layout attributes and the theme supply values.
        applyShadow(context, attrs, 0);
    }

    public ShadowDipsTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyShadow(context, attrs, defStyle);
    }
}
