/*
 * Builds a FolderSelectHelper by hand from a Context and loads its LibSAFPrefs store. It also
 * makes sure error toasts are always shown on the main thread.
 */
package app.elrerex.com.libsaf;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import org.androidannotations.api.UiThreadExecutor;

public final class FolderSelectBean extends FolderSelectHelper {
    private Context context;

    private FolderSelectBean(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        this.prefs = new LibSAFPrefs(this.context);
        // Only an AppCompatActivity context fills activity. With any other context it stays null,
        // but the picker, toast and result methods all use it.
        if (this.context instanceof AppCompatActivity) {
            this.activity = (AppCompatActivity) this.context;
            return;
        }
        Log.w("LibSAFFolderSelect_", "Due to Context class " + this.context.getClass().getSimpleName() + ", the @RootContext AppCompatActivity won't be populated");
    }

    public static FolderSelectBean create(Context context) {
        return new FolderSelectBean(context);
    }

    @Override
    protected void showToastError(final String msg) {
        // On the main thread the parent is called directly. Any other thread posts the call with
        // zero delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToastError(msg);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    FolderSelectBean.super.showToastError(msg);
                }
            }, 0);
        }
    }
}
