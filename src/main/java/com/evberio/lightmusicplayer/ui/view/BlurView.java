package com.evberio.lightmusicplayer.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Overlay of the search page over the list behind it. Under its own children it draws the part of
 * the given view that it covers, blurred by the radius, and its overlay colour over that.
 */
public class BlurView extends FrameLayout implements ViewTreeObserver.OnScrollChangedListener, ViewTreeObserver.OnGlobalLayoutListener {
    private View view2Blur;
    private float blurRadius;
    private int overlayColor;
    private final Paint filterPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default, so without this neither the blur nor the overlay
        // would be drawn.
        setWillNotDraw(false);
    }

    public void setView2Blur(View view) {
        view2Blur = view;
        // The blur is drawn again when the view behind scrolls or lays out new rows.
        view.getViewTreeObserver().addOnScrollChangedListener(this);
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setBlurRadius(float radius) {
        blurRadius = radius;
    }

    public void setOverlayColor(int color) {
        overlayColor = color;
        invalidate();
    }

    @Override
    public void onScrollChanged() {
        invalidate();
    }

    @Override
    public void onGlobalLayout() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A radius below 1 would make the bitmap larger than the view. A zero-sized view is
        // skipped because createBitmap rejects zero sizes.
        if (view2Blur != null && blurRadius >= 1 && getWidth() > 0 && getHeight() > 0) {
            // The covered area is drawn at 1/radius of its size, then stretched back with
            // filtering, which spreads each pixel over about radius pixels.
            Bitmap small = Bitmap.createBitmap(Math.max(1, (int) (getWidth() / blurRadius)),
                    Math.max(1, (int) (getHeight() / blurRadius)), Bitmap.Config.ARGB_8888);
            Canvas smallCanvas = new Canvas(small);
            // For example, a 1080x1920 view with radius 8 gives a 135x240 bitmap, so the scale is
            // 0.125 on both axes.
            smallCanvas.scale(small.getWidth() / (float) getWidth(), small.getHeight() / (float) getHeight());
            // getX is relative to each view's parent, so this offset holds only when both views
            // share one parent.
            smallCanvas.translate(view2Blur.getX() - getX(), view2Blur.getY() - getY());
            view2Blur.draw(smallCanvas);
            // A null source takes the whole bitmap. FILTER_BITMAP_FLAG makes the stretch bilinear,
            // and that is what blurs it.
            canvas.drawBitmap(small, null, new Rect(0, 0, getWidth(), getHeight()), filterPaint);
            // A new bitmap is made on every draw, so its pixels are freed at once rather than left
            // to the collector.
            small.recycle();
        }
        // Drawn even without a blur. Children are drawn after onDraw, so they stay above the
        // overlay.
        canvas.drawColor(overlayColor);
    }
}
