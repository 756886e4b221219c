/*
 * Base activity that, on creation, installs a process-wide uncaught exception handler and then has
 * the subclass build its content. It signals onContentReady when the window's enter transition
 * ends (transitions enabled on API 21+), or right away when the fallback is enabled. It also owns
 * one non-cancelable blocking progress dialog: showBlockingProgress dismisses any current one
 * before building and showing a new one. The uncaught handler sends crashes from two library
 * packages to Crashlytics only and forwards every other crash to the handler that was the default
 * before it.
 */
package com.zenvevia.tst.apps.viewmodel;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionListenerAdapter;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvevia.tst.apps.R;
import com.zenvevia.tst.apps.extensions.LiveDataKt;
import com.zenvevia.tst.apps.extensions.Tagged;
import com.zenvevia.tst.apps.extensions.UriKt;
import com.zenvevia.tst.apps.util.ViewUtil;
import com.crashlytics.android.Crashlytics;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;

import org.androidannotations.annotations.EActivity;

@EActivity
public abstract class BaseActivity extends AppCompatActivity implements Tagged {

  /**
   * Static and shared by all activities; holds the default handler found before UncaughtHandler
   * was installed, and is what UncaughtHandler forwards to.
   */
  private static Thread.UncaughtExceptionHandler defaultUncaughtHandler;

  public static final Companion COMPANION = new Companion();

  private Transition.TransitionListener enterTransitionListener;

  /**
   * Read together with fallbackEnabled in onCreate to decide how onContentReady gets called.
   */
  private boolean transitionEnabled;

  private TextView progressTextView;
  private final String logTag = "BaseAct";

  /**
   * The single dialog shown by showBlockingProgress; each call replaces it.
   */
  private MaterialStyledDialog blockingDialog;

  private boolean fallbackEnabled = true;

  public static final class UncaughtHandler implements Thread.UncaughtExceptionHandler, Tagged {
    public UncaughtHandler() {
    }

    @Override
    public String getLogTag() {
      return "MyUncatchExceptionHandler";
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
      LiveDataKt.logException(this, e, "get uncaughtException. ");
      String caller = UriKt.callerClassName(e);
      LiveDataKt.logError(this, "uncaughtException: exception in " + caller);
      // A crash whose calling class name contains either library package is recorded but not
      // passed to the saved handler, so it does not reach the earlier default.
      if (caller != null && caller.contains("com.shehabic.droppy")) {
        LiveDataKt.logError(this, "caught droppy runtime exception.");
        Crashlytics.logException(e);
      } else if (caller != null && caller.contains("com.codekidlabs.storagechooser")) {
        LiveDataKt.logError(this, "caught storage chooser runtime exception.");
        Crashlytics.logException(e);
      } else {
        LiveDataKt.logError(this, "default handler handles uncaughtException");
        Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = BaseActivity.COMPANION.getDefaultUncaughtHandler();
        // With no saved handler the exception is only logged here.
        if (defaultUncaughtExceptionHandler != null) {
          defaultUncaughtExceptionHandler.uncaughtException(thread, e);
        }
      }
    }
  }

  @Override
  public String getLogTag() {
    return this.logTag;
  }

  public void hideBlockingProgress() {
    // Dismisses only when a dialog exists and is showing; otherwise the call does nothing.
    if (isBlockingProgressShowing()) {
      LiveDataKt.logDebug(this, "hideBlockingProgressDialog: ");
      MaterialStyledDialog dialog = this.blockingDialog;
      if (dialog != null) {
        dialog.dismiss();
      }
    }
  }

  protected boolean isBlockingProgressShowing() {
    MaterialStyledDialog dialog = this.blockingDialog;
    return dialog != null ? dialog.isShowing() : false;
  }

  @Override
  protected void onCreate(Bundle savedInstance) {
    // Installed before super.onCreate so that failures during the rest of creation also reach the
    // handler.
    installUncaughtHandler();
    super.onCreate(savedInstance);
    initContentView();
    // With transitionEnabled true on API 21+, onContentReady(true) comes later from
    // onTransitionEnd. With it false and fallbackEnabled true, it is called here at once. With
    // both false, onCreate never calls it.
    if (isTransitionEnabled() && isLollipopOrLater()) {
      registerTransitionListener();
    } else if (isFallbackEnabled()) {
      onContentReady(true);
    }
  }

  protected boolean isFallbackEnabled() {
    return this.fallbackEnabled;
  }

  protected boolean isTransitionEnabled() {
    return this.transitionEnabled;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Uses the same API check as registration and detaches the listener, so the shared enter
    // transition no longer calls back into this destroyed activity.
    if (isLollipopOrLater()) {
      Transition.TransitionListener listener = this.enterTransitionListener;
      if (listener != null) {
        Window window = getWindow();
        window.getEnterTransition().removeListener(listener);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar up arrow acts like back, but the item still goes to super, whose result is
    // returned.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  public static void showBlockingProgress$default(
      BaseActivity baseActivity,
      Drawable drawable,
      String str,
      int i,
      Object obj) {
    if (obj != null) {
      // A non-null extra argument is rejected, so this entry point only serves plain calls with
      // defaults.
      throw new UnsupportedOperationException(
          "Super calls with default arguments not supported in this target, function: showBlockingProgress");
    }
    // Each mask bit marks a parameter to default to null: mask 1 clears the drawable, 2 the text,
    // and 3 calls showBlockingProgress(null, null).
    if ((i & 1) != 0) {
      drawable = null;
    }
    if ((i & 2) != 0) {
      str = null;
    }
    baseActivity.showBlockingProgress(drawable, str);
  }

  private final boolean isLollipopOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }

  private final void installUncaughtHandler() {
    try {
      Thread.UncaughtExceptionHandler originalHandler = Thread.getDefaultUncaughtExceptionHandler();
      // Runs only while no handler has been saved; once a non-null original default is recorded,
      // later activities leave it in place.
      if (defaultUncaughtHandler == null && !(defaultUncaughtHandler instanceof UncaughtHandler)) {
        LiveDataKt.logDebug(this, "save old and define new default handler");
        defaultUncaughtHandler = originalHandler;
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler());
      }
    } catch (Throwable e) {
      // A failure here is logged and does not stop onCreate.
      LiveDataKt.logException(this, e, "setup uncaught exception handler failed.");
    }
  }

  private final void registerTransitionListener() {
    // The adapter gives empty bodies for the other transition callbacks; only the end of the enter
    // transition reports content as ready.
    final class EnterTransitionListener extends TransitionListenerAdapter implements Transition.TransitionListener {
      @Override
      public void onTransitionEnd(Transition transition) {
        BaseActivity.this.onContentReady(true);
      }

      EnterTransitionListener(){
      }
    }
    // Kept in a field so onDestroy can remove this same listener from the window's enter
    // transition.
    this.enterTransitionListener = new EnterTransitionListener();
    Window window = getWindow();
    window.getEnterTransition().addListener(this.enterTransitionListener);
  }

  public void showBlockingProgress(Drawable drawable, String text) {
    // When ViewUtil reports the activity as not started, nothing is built or shown.
    if (ViewUtil.isActivityStarted(this)) {
      LiveDataKt.logDebug(this, "showBlockingProgressDialog");
      synchronized (this) {
        View progressView = getLayoutInflater().inflate(R.layout.view_blocking_progress, null, false);
        this.progressTextView = progressView.findViewById(R.id.v_progress_text);
        // With null text, or a layout without the text view, the text view (if any) is hidden
        // instead of showing empty text.
        if (text == null || this.progressTextView == null) {
          if (this.progressTextView != null) {
            this.progressTextView.setVisibility(View.GONE);
          }
        } else {
          LiveDataKt.logDebug(this, "set m_progress_view_text " + text);
          this.progressTextView.setVisibility(View.VISIBLE);
          this.progressTextView.setText(text);
        }
        MaterialStyledDialog.Builder builder = new MaterialStyledDialog.Builder(this);
        builder.setCustomView(progressView);
        builder.setCancelable(false);
        builder.withIconAnimation(false);
        builder.withDivider(false);
        if (drawable != null) {
          builder.setIcon(drawable);
        }
        // The old dialog is dismissed before its reference is replaced; otherwise it would stay on
        // screen with nothing left to dismiss it.
        hideBlockingProgress();
        this.blockingDialog = builder.build();
      }
      // The dialog built above is not showing yet, so it is shown outside the synchronized block.
      if (!isBlockingProgressShowing()) {
        LiveDataKt.logDebug(this, "show blocking dialog");
        MaterialStyledDialog dialog = this.blockingDialog;
        dialog.show();
      }
    }
  }

  /**
   * Called once from onCreate, after super.onCreate and before the content-ready path is chosen.
   */
  public abstract void initContentView();

  /**
   * Receives true when content may be used, from the transition end or straight from onCreate.
   */
  public abstract void onContentReady(boolean ready);

  /**
   * Gives static-style access to the saved default handler through the single COMPANION instance.
   */
  public static final class Companion {
    public final Thread.UncaughtExceptionHandler getDefaultUncaughtHandler() {
      return BaseActivity.getUncaughtExceptionHandler();
    }

    private Companion() {
    }
  }

  public static final Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
    return defaultUncaughtHandler;
  }
}
