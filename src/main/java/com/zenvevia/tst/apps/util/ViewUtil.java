/*
 * View helpers: one shows a single child of a container, and the other checks that a lifecycle
 * owner is at least started.
 */
package com.zenvevia.tst.apps.util;

import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public final class ViewUtil {
    private ViewUtil() {
    }

    /** Shows the given child of the parent and hides the others. */
    public static void showOnlyChild(ViewGroup parent, View child) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            // GONE rather than INVISIBLE, so hidden children take no layout space. A child that
            // isn't in the parent leaves every child hidden.
            view.setVisibility(view == child ? View.VISIBLE : View.GONE);
        }
    }

    public static boolean isActivityStarted(LifecycleOwner activity) {
        // True in the STARTED and RESUMED states.
        return activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }
}
