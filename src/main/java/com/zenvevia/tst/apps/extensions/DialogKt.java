/*
 * Extension helpers that show a non-cancelable confirmation dialog with OK and Cancel buttons, an
 * icon and an optional title, and run a caller-supplied block only when OK is pressed. The mask
 * overload fills in defaults and then calls the full version.
 */
package com.zenvevia.tst.apps.extensions;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvevia.tst.apps.util.IconFactory;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class DialogKt {

    /**
     * Bit 2 clears the title and bit 4 substitutes the help-circle outline icon. Other bits, and
     * marker, are ignored, so with mask 6 only activity, msg and blockPositive matter.
     */
    public static void showConfirmDialog(Activity activity, CharSequence msg, CharSequence title, IIcon icon, Function0 blockPositive, int mask, Object marker) {
        if((mask & 2) != 0) {
            title = null;
        }

        if((mask & 4) != 0) {
            icon = CommunityMaterial.Icon.cmd_help_circle_outline;
        }

        showConfirmDialog(activity, msg, title, icon, blockPositive);
    }

    public static final void showConfirmDialog(final Activity activity, CharSequence msg, CharSequence title, IIcon icon, final Function0<Unit> blockPositive) {
        // Throws if activity, msg, icon or blockPositive is null; only title may be null.
        Intrinsics.checkParameterIsNotNull(activity, "$this$showConfirmDialog");
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        Intrinsics.checkParameterIsNotNull(icon, "icon");
        Intrinsics.checkParameterIsNotNull(blockPositive, "blockPositive");
        final MaterialStyledDialog.Builder builder = new MaterialStyledDialog.Builder(activity);
        builder.setDescription(msg);
        builder.setIcon(IconFactory.createDefaultIcon(activity, icon));
        // Not cancelable, so the user has to answer with one of the buttons.
        builder.setCancelable(Boolean.valueOf(false));
        builder.setPositiveText(android.R.string.ok);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public final void onClick(MaterialDialog dialog, DialogAction which) {
                Intrinsics.checkParameterIsNotNull(dialog, "dialog");
                Intrinsics.checkParameterIsNotNull(which, "which");
                // Runs the caller's block. Cancel has no callback attached, so it triggers no
                // action of its own.
                blockPositive.invoke();
            }
        });
        builder.setNegativeText(android.R.string.cancel);
        builder.withDivider(Boolean.valueOf(true));
        // A title is set only when one is given, so the mask default leaves the dialog without
        // one.
        if (title != null) {
            builder.setTitle(title);
        }
        builder.show();
    }
}
