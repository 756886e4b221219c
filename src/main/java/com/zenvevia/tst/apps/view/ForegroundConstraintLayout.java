/*
 * ConstraintLayout that draws a foreground drawable over its children, taken from the
 * fv_foreground attribute or from setForeground. The layout keeps the drawable's bounds at its
 * full size and forwards press state, hotspot and jump-to-state to it. It registers as the
 * drawable's callback so animated drawables can invalidate it.
 */
package com.zenvevia.tst.apps.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewOutlineProvider;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenvevia.tst.apps.R;

public class ForegroundConstraintLayout extends ConstraintLayout {

    private Drawable foregroundDrawable;

    public ForegroundConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ForegroundView);
        final Drawable d = a.getDrawable(R.styleable.ForegroundView_fv_foreground);
        if (d != null) {
            setForeground(d);
        }
        // Recycling returns the TypedArray to its pool, so it must not be read after this.
        a.recycle();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The outline follows the view's rectangle, so elevation shadows use the full bounds.
            setOutlineProvider(ViewOutlineProvider.BOUNDS);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn after super so the foreground sits above the background and the children.
        super.draw(canvas);

        if (foregroundDrawable != null) {
            foregroundDrawable.draw(canvas);
        }
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);

        if (foregroundDrawable != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            foregroundDrawable.setHotspot(x, y);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (foregroundDrawable != null && foregroundDrawable.isStateful()) {
            foregroundDrawable.setState(getDrawableState());
        }
    }

    @Override
    public Drawable getForeground() {
        return foregroundDrawable;
    }

    @Override
    public boolean hasOverlappingRendering() {
        // False lets the framework apply alpha without an offscreen layer, drawing children and
        // foreground separately.
        return false;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (foregroundDrawable != null) {
            foregroundDrawable.jumpToCurrentState();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (foregroundDrawable != null) {
            foregroundDrawable.setBounds(0, 0, w, h);
        }
    }

    @Override
    public void setForeground(Drawable d) {
        if (foregroundDrawable != d) {
            if (foregroundDrawable != null) {
                // The old drawable is detached first so it stops invalidating or scheduling frames
                // on this view.
                foregroundDrawable.setCallback(null);
                unscheduleDrawable(foregroundDrawable);
            }

            foregroundDrawable = d;

            if (foregroundDrawable != null) {
                // In the constructor width and height are still 0; onSizeChanged sets the real
                // bounds later.
                foregroundDrawable.setBounds(0, 0, getWidth(), getHeight());
                // ViewGroups skip draw by default, so this flag must be cleared for the foreground
                // to be painted; it is set back when the foreground is removed.
                setWillNotDraw(false);
                foregroundDrawable.setCallback(this);
                if (foregroundDrawable.isStateful()) {
                    foregroundDrawable.setState(getDrawableState());
                }
            } else {
                setWillNotDraw(true);
            }

            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the foreground lets its invalidation and scheduled animation callbacks reach
        // this view.
        return super.verifyDrawable(who) || (who == foregroundDrawable);
    }
}
