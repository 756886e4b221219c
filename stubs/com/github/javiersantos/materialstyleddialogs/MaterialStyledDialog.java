/*
 * Stand-in for MaterialStyledDialogs (com.github.javiersantos.materialstyleddialogs), which no registry here
 * serves. It hands on to material-dialogs (served): title, description, icon, custom view, buttons and their
 * callbacks, cancelable. The styled header, divider and animations are looks only: kept, not drawn.
 */
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;

public class MaterialStyledDialog {
    private final MaterialDialog dialog;

    private MaterialStyledDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public static class Builder {
        private final MaterialDialog.Builder builder;

        public Builder(Context context) {
            builder = new MaterialDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            builder.title(title);
            return this;
        }

        public Builder setTitle(int title) {
            builder.title(title);
            return this;
        }

        public Builder setDescription(CharSequence description) {
            builder.content(description);
            return this;
        }

        public Builder setDescription(int description) {
            builder.content(description);
            return this;
        }

        public Builder setIcon(Drawable icon) {
            builder.icon(icon);
            return this;
        }

        public Builder setCustomView(View view) {
            builder.customView(view, true);
            return this;
        }

        public Builder setPositiveText(int text) {
            builder.positiveText(text);
            return this;
        }

        public Builder setNegativeText(int text) {
            builder.negativeText(text);
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            builder.onPositive(callback);
            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
            builder.onNegative(callback);
            return this;
        }

        public Builder setCancelable(Boolean cancelable) {
            builder.cancelable(cancelable);
            return this;
        }

        // looks only
        public Builder setHeaderDrawable(Integer drawableRes) {
            // This setter and the ones below ignore their arguments and only return the builder,
            // whereas the published library uses them to draw the styled header, the divider and
            // the animations.
            return this;
        }

        public Builder setHeaderScaleType(ImageView.ScaleType scaleType) {
            return this;
        }

        public Builder setHeaderScale(Float scale) {
            return this;
        }

        public Builder withIconAnimation(Boolean animate) {
            return this;
        }

        public Builder withDivider(Boolean divider) {
            return this;
        }

        public Builder withDialogAnimation(Boolean animate, Duration duration) {
            return this;
        }

        public Builder withButtons(DialogAction... actions) {
            return this;
        }

        public MaterialStyledDialog build() {
            return new MaterialStyledDialog(builder.build());
        }

        public MaterialStyledDialog show() {
            MaterialStyledDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
