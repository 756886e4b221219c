/*
 * Subclass of RatingUtil that sets up its fields itself instead of relying on injection: create
 * builds one around a Context, and init fills prefs, inflater and context from it. Both public
 * methods post the parent's code to the UI thread through UiThreadExecutor. The rating check runs
 * after 2000 ms and the dialog runs at once.
 */
package com.zenvevia.tst.apps.rating;

import android.content.Context;
import android.view.LayoutInflater;

import org.androidannotations.api.UiThreadExecutor;

public final class ApkCounter extends com.zenvevia.tst.apps.rating.RatingUtil {
    private Context context_;

    private ApkCounter(Context context) {
        this.context_ = context;
        init();
    }

    private void init() {
        prefs = new RatingPrefs(context_);
        inflater = (LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = context_;
    }

    public static ApkCounter create(Context context) {
        return new ApkCounter(context);
    }

    @Override
    public void checkAndShowRating() {
        // The parent body runs inside this Runnable, so calling super skips any annotation
        // handling and the 2000 ms delay comes only from this post.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ApkCounter.super.checkAndShowRating();
            }
        }, 2000);
    }

    @Override
    public void showRatingDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ApkCounter.super.showRatingDialog();
            }
        }, 0);
    }
}
