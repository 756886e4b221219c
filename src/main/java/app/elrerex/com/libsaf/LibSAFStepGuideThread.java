/*
 * A background thread animates a step-by-step guide. It walks the image, number and description
 * arrays in order, posts each step to the UI thread, sleeps delayMillis after each step and sleeps
 * half that after each round. A round ends early when the activity is below STARTED, but it still
 * counts toward the 50-round limit. stopGuide sets the stop flag and clears the view and activity
 * references, so the loop and any pending UI update leave the views alone.
 */
package app.elrerex.com.libsaf;

import android.content.ContentValues;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

public class LibSAFStepGuideThread extends Thread implements LifecycleObserver {
    private volatile AppCompatActivity activity;
    private int[] imageResIds;
    private ImageView imageView;
    private TextView stepNumView;
    private int[] stepNumbers;
    private TextView stepDescView;
    private int[] stepDescResIds;
    private long delayMillis;
    private volatile boolean stopped = false;

    public LibSAFStepGuideThread(AppCompatActivity activity, ImageView imageView, int[] imageResIds, TextView stepNumView, int[] stepNumbers, TextView stepDescView, int[] stepDescResIds, long delayMillis) {
        // stepDescResIds is not checked here. When a description view is given, it needs one entry
        // per step, and an entry of 0 hides the text for that step.
        if (imageResIds == null || stepNumbers == null || imageResIds.length != stepNumbers.length || delayMillis <= 0) {
            throw new IllegalArgumentException("StepGuide Thread arguments are wrong:" + imageResIds + ", " + stepNumbers);
        }
        this.activity = activity;
        this.stepNumbers = stepNumbers;
        this.imageResIds = imageResIds;
        this.stepDescResIds = stepDescResIds;
        this.delayMillis = delayMillis;
        this.imageView = imageView;
        this.stepNumView = stepNumView;
        this.stepDescView = stepDescView;
    }

    @Override
    public void run() {
        Logger.debug(ContentValues.TAG, "StepGuideThread: run ");
        // Cycle through the steps at most 50 times while the activity is started.
        int whole = 0;
        while (!stopped) {
            for (int i = 0; i < imageResIds.length; i++) {
                // The volatile field is copied into a local so a concurrent stopGuide cannot null
                // it between the check and its use.
                AppCompatActivity activity = this.activity;
                if (stopped || activity == null) {
                    break;
                }
                if (!activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    break;
                }
                showStep(i);
                // With delay 3500 and three steps, a full round takes 3 × 3500 + 1750 = 12250 ms.
                ThreadUtil.sleep(delayMillis);
            }
            ThreadUtil.sleep(delayMillis / 2);
            whole++;
            if (whole >= 50) {
                break;
            }
        }
        Logger.debug(ContentValues.TAG, "StepGuideThread: end");
    }

    protected void showStep(final int step) {
        AppCompatActivity activity = this.activity;
        if (activity == null) {
            return;
        }
        // Views may only be touched on the UI thread. The view fields are read when the runnable
        // runs, so a stopGuide that comes first leaves them null and they are skipped.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (imageView != null) {
                    imageView.setImageResource(imageResIds[step]);
                }
                if (stepNumView != null) {
                    stepNumView.setText("" + stepNumbers[step]);
                }
                if (stepDescView != null) {
                    if (stepDescResIds[step] == 0) {
                        stepDescView.setVisibility(View.GONE);
                    } else {
                        stepDescView.setVisibility(View.VISIBLE);
                        stepDescView.setText(stepDescResIds[step]);
                    }
                }
            }
        });
    }

    /**
     * Callable from any thread. The thread is not interrupted, so it ends after its current sleep.
     */
    public void stopGuide() {
        stopped = true;
        stepNumView = null;
        imageView = null;
        stepDescView = null;
        activity = null;
    }
}
