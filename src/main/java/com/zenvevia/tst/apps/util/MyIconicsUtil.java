/*
 * Builds Iconics font icons as drawables in one colour, sized and padded in dp. createIcon is
 * package-private and also backs IconFactory's white icons.
 */
package com.zenvevia.tst.apps.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

public final class MyIconicsUtil {
    private MyIconicsUtil() {
    }

    public static Drawable createBlackIcon(Context context, IIcon icon, int sizeDp, int paddingDp) {
        return createIcon(context, icon, Color.BLACK, sizeDp, paddingDp);
    }

    static Drawable createIcon(Context context, IIcon icon, int color, int sizeDp, int paddingDp) {
        return new IconicsDrawable(context, icon).color(color).sizeDp(sizeDp).paddingDp(paddingDp);
    }
}
