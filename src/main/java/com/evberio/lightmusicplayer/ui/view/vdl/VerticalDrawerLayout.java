/*
 * Holds one content view, its first child, that can be dragged up and down with a ViewDragHelper.
 * It moves between fully open at top 0 and collapsed, where collapsedHeight still shows at the
 * bottom. Drags start only inside a drag area found within the content, and never on the drag
 * target inside that area. verticalOffset records the last dragged top so layout keeps the content
 * where it was left. collapsedHeight is static and rewritten by each instance's init.
 */
package com.evberio.lightmusicplayer.ui.view.vdl;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.audio.MediaUtils;
import com.evberio.lightmusicplayer.mvp.activity.MainActivity;
import com.evberio.lightmusicplayer.ui.view.DragView;

public class VerticalDrawerLayout extends ViewGroup {

    public static int collapsedHeight;
    public View contentView;
    public int verticalOffset = 0;
    public View dragArea;
    public DragView dragView;
    public View dragTarget;
    int settleTop = 0;
    private ViewDragHelper dragHelper;
    private VerticalDragCallback dragCallback = new VerticalDragCallback();

    public VerticalDrawerLayout(Context context) {
        this(context, null);
    }

    public VerticalDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        dragHelper = ViewDragHelper.create(this, 1.0f, dragCallback);
        collapsedHeight = MediaUtils.dpToPx(context, 55);
    }

    private boolean isPointInside(View view, int localX, int localY) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int[] presenterIOContainer = new int[2];
        this.getLocationOnScreen(presenterIOContainer);
        int screenX = presenterIOContainer[0] + localX;
        int screenY = presenterIOContainer[1] + localY;
        return screenX >= location[0] && screenX < location[0] + view.getWidth() &&
                screenY >= location[1] && screenY < location[1] + view.getHeight();
    }

    public void slideTo(int top) {
        dragHelper.smoothSlideViewTo(contentView, 0, top);
        this.invalidate();
    }

    /**
     * Open only when the content's top is exactly 0, so a partly dragged drawer counts as not
     * open.
     */
    public boolean isOpen() {
        if (contentView.getTop() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Starts a slide only from the fully open state and reports whether it did.
     */
    public boolean collapse() {
        if (isOpen()) {
            slideTo(MainActivity.screenHeight - collapsedHeight);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Offsets the content by verticalOffset on top of its margins, so a relayout keeps the current
     * drag position instead of snapping back to 0.
     */
    public void layoutContent() {
        MarginLayoutParams lp = (MarginLayoutParams) contentView.getLayoutParams();
        contentView.layout(lp.leftMargin, lp.topMargin + verticalOffset,
                lp.leftMargin + contentView.getMeasuredWidth(),
                verticalOffset + contentView.getMeasuredHeight() + lp.topMargin);
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            this.invalidate();
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * Relies on a fixed layout shape: dragArea is the second child of the content's first child,
     * dragView is found by id inside that same group, and dragTarget is the first child of
     * dragView.
     */
    public void findDragViews() {
        dragArea = ((ViewGroup) ((ViewGroup) this.contentView).getChildAt(0)).getChildAt(1);
        dragView = (DragView) ((ViewGroup) ((ViewGroup) this.contentView).getChildAt(0)).findViewById(R.id.dragview);
        dragTarget = dragView.getChildAt(0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (contentView == null) {
            contentView = getChildAt(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The drag views are looked up lazily on the first touch. A drag is intercepted only when
        // the touch is inside dragArea and outside dragTarget, which leaves dragTarget's own
        // touches to that view.
        if (dragArea == null) {
            findDragViews();
        }
        if (!isPointInside(dragTarget, (int) event.getX(), (int) event.getY()) &&
                isPointInside(dragArea, (int) event.getX(), (int) event.getY())) {
            return dragHelper.shouldInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutContent();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full size offered by the parent and measures the content with the same specs,
        // ignoring its margins.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
        contentView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        boolean isHeaderViewUnder = dragHelper.isViewUnder(contentView, (int) x, (int) y);
        // When the touch is off the content, the parent is allowed to intercept again.
        if (!isHeaderViewUnder) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return isHeaderViewUnder;
    }

    private class VerticalDragCallback extends ViewDragHelper.Callback {

        @Override
        public int getViewVerticalDragRange(View child) {
            return (VerticalDrawerLayout.this.contentView != null && VerticalDrawerLayout.this.contentView == child) ?
                    contentView.getHeight() : 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the top between 0 and the collapsed position; for a 1400px child and a 55dp
            // collapsedHeight of 165px at density 3, the range is 0 to 1235.
            return Math.min(Math.max(top, 0), child.getHeight() - collapsedHeight);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {

            // Fast flings decide by direction. Otherwise the top as a fraction of the height
            // decides, with a lower cutoff when moving down and a higher one when moving up, so
            // the drawer leans toward its motion. At top 700 of 1400 the fraction is 0.5, which
            // collapses to 1235 when moving down but opens when moving up or at rest.
            if (yvel > 0) {
                settleTop = (yvel > 600 || (float) releasedChild.getTop() / releasedChild.getHeight()
                        > 0.4285714286f) ? releasedChild.getHeight() - collapsedHeight : 0;
            } else if (yvel < 0) {
                settleTop = (yvel < -600 || (float) releasedChild.getTop() / releasedChild.getHeight()
                        < 0.5714286f) ? 0 : releasedChild.getHeight() - collapsedHeight;
            } else {
                settleTop = ((float) releasedChild.getTop() / releasedChild.getHeight()
                        > 0.5) ? releasedChild.getHeight() - collapsedHeight : 0;
            }
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), settleTop);
            VerticalDrawerLayout.this.invalidate();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Stored so that layoutContent places the content at the dragged top on the next
            // layout.
            verticalOffset = top;
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == contentView;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return super.clampViewPositionHorizontal(child, left, dx);
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            dragHelper.captureChildView(contentView, pointerId);
        }
    }
}
