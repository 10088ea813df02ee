package com.evberio.lightmusicplayer.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Overlay of the search page over the list behind it. It draws its overlay colour under its own
 * children; the blur of the view behind is rendering that is not rebuilt, so the view and radius
 * are only kept.
 */
public class BlurView2 extends FrameLayout {
    private View view2Blur;
    private float blurRadius;
    private int overlayColor;

    public BlurView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setView2Blur(View view) {
        view2Blur = view;
    }

    public void setBlurRadius(float radius) {
        blurRadius = radius;
    }

    public void setOverlayColor(int color) {
        overlayColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(overlayColor);
    }
}
