/*
 * Typed accessors over the SharedPreferences file "RatingPrefs", opened in private mode 0, that
 * hold the rating prompt state: when the user chose to rate or declined, a never-ask flag and an
 * accumulated score.
 */
package com.zenvevia.tst.apps.rating;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class RatingPrefs extends SharedPreferencesHelper {
    public RatingPrefs(Context context) {
        super(context.getSharedPreferences("RatingPrefs", 0));
    }

    public LongPrefField dateSayGiveFiveStars() {
        // -1 means no date was stored yet; RatingUtil writes System.currentTimeMillis() values
        // here.
        return longField("dateSayGiveFiveStars", -1L);
    }

    public LongPrefField dateSayNoThanks() {
        return longField("dateSayNoThanks", -1L);
    }

    public BooleanPrefField neverAskAgain() {
        return booleanField("neverAskAgain", false);
    }

    public IntPrefField score() {
        return intField("score", 0);
    }
}
