package com.zenvevia.tst.apps.extensions;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvevia.tst.apps.util.IconFactory;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class DialogKt {

    public static void showConfirmDialog(Activity activity, CharSequence msg, CharSequence title, c.a.a.g.a_2 icon, Function0 blockPositive, int mask, Object marker) {
        if((mask & 2) != 0) {
            title = null;
        }

        if((mask & 4) != 0) {
            icon = CommunityMaterial.Icon.cmd_help_circle_outline;
        }

        showConfirmDialog(activity, msg, title, icon, blockPositive);
    }

    public static final void showConfirmDialog(final Activity $this$showConfirmDialog, CharSequence msg, CharSequence title, c.a.a.g.a_2 icon, final Function0<Unit> blockPositive) {
        Intrinsics.checkParameterIsNotNull($this$showConfirmDialog, "$this$showConfirmDialog");
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        Intrinsics.checkParameterIsNotNull(icon, "icon");
        Intrinsics.checkParameterIsNotNull(blockPositive, "blockPositive");
        final MaterialStyledDialog.Builder builder = new MaterialStyledDialog.Builder($this$showConfirmDialog);
        builder.a(msg);
        builder.a(IconFactory.createDefaultIcon($this$showConfirmDialog, icon));
        builder.c(Boolean.valueOf(false));
        builder.c(android.R.string.ok);
        builder.b(new MaterialDialog.SingleButtonCallback() {
            @Override
            public final void onClick(MaterialDialog dialog, DialogAction which) {
                Intrinsics.checkParameterIsNotNull(dialog, "dialog");
                Intrinsics.checkParameterIsNotNull(which, "which");
                blockPositive.invoke();
            }
        });
        builder.b(android.R.string.cancel);
        builder.b(Boolean.valueOf(true));
        if (title != null) {
            builder.d(title);
        }
        builder.b();
    }
}
