package com.zenvevia.tst.apps.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.mikepenz.iconics.typeface.IIcon;

public final class IconFactory {
    private IconFactory() {
    }

    /** A white icon for a dialog's header. */
    public static Drawable createDefaultIcon(Context context, IIcon icon) {
        return MyIconicsUtil.createIcon(context, icon, Color.WHITE, 48, 0);
    }

    /** A white 24dp icon with the given padding, for the floating buttons. */
    public static Drawable createSizedIcon(Context context, IIcon icon, int paddingDp) {
        return MyIconicsUtil.createIcon(context, icon, Color.WHITE, 24, paddingDp);
    }
}
