/*
 * Stand-in for the Toasty library (es.dmoral.toasty), which no registry here serves:
 * plain Android toasts with the members the app calls; no custom styling.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Toast;

public final class Toasty {
    private Toasty() {
    }

    public static Toast success(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast info(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast error(Context context, CharSequence message) {
        return error(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    /** The look of the toasts; the stand-in keeps the values but draws plain toasts. */
    public static final class Config {
        private static final Config INSTANCE = new Config();
        private Typeface typeface;
        private int textSize;

        public static Config getInstance() {
            return INSTANCE;
        }

        public Config setToastTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Config setTextSize(int sizeInSp) {
            this.textSize = sizeInSp;
            return this;
        }

        /**
         * Does nothing here, unlike Toasty, where apply makes these settings take effect for later
         * toasts.
         */
        public void apply() {
        }
    }
}
