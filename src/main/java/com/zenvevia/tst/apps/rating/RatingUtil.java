/*
 * Decides when to ask the user for a store rating and shows the dialog for it. Callers raise a
 * stored score with addScore, and checkAndShowRating shows the dialog once the score is at least 5
 * and the never-ask flag is unset. Either dialog button sets that flag, so after one answer the
 * score stops growing and the check no longer offers the dialog. showRatingDialog itself does not
 * look at the flag.
 */
package com.zenvevia.tst.apps.rating;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.zenvevia.tst.apps.R;
import com.zenvevia.tst.apps.log.Logger;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class RatingUtil {
    /**
     * Filled by the AndroidAnnotations bean or, in ApkCounter, by init; every method below needs
     * all three fields set first.
     */
    @RootContext
    Context context;

    @Pref
    RatingPrefs prefs;

    @SystemService
    LayoutInflater inflater;

    private void openPlayStore() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zenvevia.tst.apps"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(intent);
            prefs.neverAskAgain().put(true);
            prefs.dateSayGiveFiveStars().put(System.currentTimeMillis());
        } catch (Throwable t) {
            Logger.error("RatingUtil", "go to hdsmth play store failed", t);
        }
    }

    private void declineRating() {
        prefs.neverAskAgain().put(true);
        prefs.dateSayNoThanks().put(System.currentTimeMillis());
    }

    @UiThread
    public void showRatingDialog() {
        // Inflated without a parent; the view is handed to the dialog builder as its custom
        // content.
        @SuppressLint("InflateParams") final View ratingView = inflater.inflate(R.layout.view_rating, null);
        MaterialStyledDialog.Builder builder = new MaterialStyledDialog.Builder(context);
        builder.setHeaderDrawable(Integer.valueOf(R.drawable.ic_launcher));
        builder.setHeaderScaleType(ImageView.ScaleType.CENTER_INSIDE);
        builder.setHeaderScale(Float.valueOf(1.5f));
        builder.setCustomView(ratingView);
        builder.setPositiveText(R.string.rating_button_rate);
        builder.onPositive((dialog, which) -> {
            openPlayStore();
        });
        builder.setNegativeText(R.string.rating_button_no_thanks);
        builder.onNegative((dialog, which) -> {
            declineRating();
        });
        builder.withDialogAnimation(Boolean.TRUE, Duration.NORMAL);
        builder.withDivider(Boolean.TRUE);
        builder.withButtons(new DialogAction[]{DialogAction.NEGATIVE, DialogAction.POSITIVE});
        builder.show();
    }

    @UiThread(delay = 2000)
    public void checkAndShowRating() {
        // Example: with a stored score of 4 nothing shows; addScore(1) makes it 5 and the next
        // check shows the dialog, unless a button was pressed earlier.
        if (!prefs.neverAskAgain().get() && prefs.score().get() >= 5) {
            showRatingDialog();
        }
    }

    /**
     * Returns the new stored total, or 0 without writing anything once the never-ask flag is set.
     * Example: stored 3 and step 2 store and return 5.
     */
    public int addScore(int step) {
        int score = 0;
        if (!prefs.neverAskAgain().get()) {
            score = prefs.score().get() + step;
            prefs.score().put(score);
        }

        return score;
    }
}
