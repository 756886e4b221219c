/*
 * Builds the SD-card permission helper from a Context and keeps its toast and dialog on the main
 * thread. create calls the private constructor, which stores the context and runs init. init
 * builds the LibSAFPrefs and fills the inherited activity field only when the context is an
 * AppCompatActivity; for any other context it logs a warning and leaves activity unset. Each
 * override checks whether it runs on the main looper's thread: if so it calls the superclass
 * directly, otherwise it posts the same call with no delay.
 */
package app.elrerex.com.libsaf;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import org.androidannotations.api.UiThreadExecutor;

public final class SdcardPermissionBean extends SdcardPermissionHelper {
    private Context context;

    private SdcardPermissionBean(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        this.prefs = new LibSAFPrefs(this.context);
        if (this.context instanceof AppCompatActivity) {
            this.activity = (AppCompatActivity) this.context;
            return;
        }
        Log.w("LibSAF_", "Due to Context class " + this.context.getClass().getSimpleName() + ", the @RootContext AppCompatActivity won't be populated");
    }

    public static SdcardPermissionBean create(Context context) {
        return new SdcardPermissionBean(context);
    }

    @Override
    protected void showToastError(final String msg) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToastError(msg);
        } else {
            // The final msg parameter is captured by the runnable, and the qualified super call
            // reaches the parent method rather than this override.
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    SdcardPermissionBean.super.showToastError(msg);
                }
            }, 0);
        }
    }

    @Override
    protected void showMicroSdcardPermissionDialog(final String errMsg) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showMicroSdcardPermissionDialog(errMsg);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    SdcardPermissionBean.super.showMicroSdcardPermissionDialog(errMsg);
                }
            }, 0);
        }
    }
}
