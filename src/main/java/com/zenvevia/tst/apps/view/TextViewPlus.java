/*
 * Builds on the shadow-aware text view: the parent constructor applies the shadow first, then
 * applyAttributes picks the typeface. Fonts from assets are loaded through TypefaceCache and
 * reused across views.
 */
package com.zenvevia.tst.apps.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.zenvevia.tst.apps.R;

/**
 * TextView that takes a font name from its layout attributes and applies it,
 * either as a system font family or as a font file from the assets.
 */
public class TextViewPlus extends ShadowDipsTextView {

    private static final String TAG = TextViewPlus.class.getSimpleName();

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyAttributes(context, attrs);
    }

    private void applyAttributes(final Context context, final AttributeSet attrs) {
        final TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);

        final String customFont = a.getString(R.styleable.TextViewPlus_tvp_fontName);
        // Style code 0 is Typeface.NORMAL; the code feeds Typeface.create and chooses the bold
        // condensed file.
        final int typefaceCode = a.getInt(R.styleable.TextViewPlus_tvp_typefaceStyle, 0);
        if (!TextUtils.isEmpty(customFont)) {
            // fontawesome is always loaded from assets, whatever the API level.
            if ("fontawesome".equals(customFont)) {
                setTypefaceFromAsset(context, "fontawesome-webfont.ttf");
            } else {
                // From Jelly Bean on, the system resolves family names itself; below it, only the
                // two Roboto names map to bundled files, and any other name leaves the typeface
                // unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    final Typeface typeface = Typeface.create(customFont, typefaceCode);
                    setTypeface(typeface);
                } else {
                    if ("sans-serif-light".equals(customFont)) {
                        setTypefaceFromAsset(context, "Roboto-Light.ttf");
                    } else if ("sans-serif-condensed".equals(customFont)) {
                        if (typefaceCode == Typeface.BOLD) {
                            setTypefaceFromAsset(context, "RobotoCondensed-Bold.ttf");
                        } else {
                            setTypefaceFromAsset(context, "RobotoCondensed-Regular.ttf");
                        }
                    }
                }
            }

        }
        a.recycle();
    }

    public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyAttributes(context, attrs);
    }

    /**
     * Returns false and keeps the current typeface when loading fails, for example when
     * createFromAsset throws on a missing file.
     */
    public boolean setTypefaceFromAsset(Context context, String fontName) {
        Typeface tf = null;
        try {
            tf = TypefaceCache.getTypeface(context, fontName);
        } catch (final Throwable th) {
            Log.e(TAG, "Could not get typeface: " + fontName + ", " + th.getMessage(), th);
            return false;
        }

        setTypeface(tf);
        return true;
    }
}
