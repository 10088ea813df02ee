/*
 * Hosts one sliding panel, its first child, and moves it vertically with a ViewDragHelper,
 * snapping it to one of three rest positions measured up from the screen bottom. Touches are
 * intercepted only inside touchArea, the panel's first child. On release, computeSettleTop picks a
 * stop from the fling speed, and the helper animates there through computeScroll. Subclasses
 * receive every position change through onPanelMoved. The three heights are static, so all
 * instances share them and each init rewrites them.
 */
package com.evberio.lightmusicplayer.ui.view.vdl;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evberio.lightmusicplayer.audio.MediaUtils;
import com.evberio.lightmusicplayer.mvp.activity.MainActivity;

public abstract class BaseDrawerLayout extends ViewGroup {

    /**
     * Heights of panel shown above the screen bottom; a panel top is screenHeight minus one of
     * them, so the largest height gives the smallest top.
     */
    public static int expandedHeight, middleHeight, collapsedHeight;
    public View panel, touchArea;
    public int currentTop = 0;
    public int settledTop = 0;
    public int previousTop = 0;
    public boolean dragged = false;
    private ViewDragHelper dragHelper;
    private BaseDragCallback dragCallback = new BaseDragCallback();

    public BaseDrawerLayout(Context context) {
        this(context, null);
    }

    public BaseDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Turns touch coordinates local to this layout into screen coordinates and tests them against
     * the view's on-screen box, counting its left and top edges as inside and its right and bottom
     * edges as outside.
     */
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

    public abstract void onPanelMoved(int top, int dy);

    public void init(Context context) {
        dragHelper = ViewDragHelper.create(this, 1.0f, dragCallback);
        expandedHeight = 0;
        middleHeight = MediaUtils.dpToPx(context, 175);
        collapsedHeight = MediaUtils.dpToPx(context, 270);
    }

    /**
     * Relies on currentTop, which this class reads but never assigns; onPanelMoved receives each
     * new top.
     */
    public boolean isCollapsed() {
        return currentTop == MainActivity.screenHeight - collapsedHeight;
    }

    /**
     * The invalidate starts the redraw loop in which computeScroll steps the slide.
     */
    public void slideTo(int top) {
        dragHelper.smoothSlideViewTo(panel, 0, top);
        this.invalidate();
    }

    public boolean expandToMiddle() {
        if (isCollapsed()) {
            this.slideTo(MainActivity.screenHeight - middleHeight);
            return true;
        }
        return false;
    }

    /**
     * Keeps the panel's current top, so a relayout does not undo a drag, and gives it the full
     * display width and screenHeight as its height.
     */
    public void layoutPanel() {
        panel.layout(0, panel.getTop(),
                getResources().getDisplayMetrics().widthPixels, panel.getTop() + MainActivity.screenHeight);
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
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

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The panel is the first child and touchArea is the panel's first child, so the panel must
        // be a ViewGroup. From KitKat on, the panel also gets bottom padding equal to the status
        // bar height.
        if (panel == null) {
            panel = getChildAt(0);
            touchArea = ((ViewGroup) panel).getChildAt(0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                panel.setPadding(0, 0, 0, MainActivity.statusBarHeight);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // If touchArea is still unset, it is looked up and this event is declined; later events
        // are intercepted only when they land inside touchArea.
        if (touchArea == null) {
            touchArea = ((ViewGroup) panel).getChildAt(0);
        } else if (isPointInside(touchArea, (int) event.getX(), (int) event.getY())) {
            return dragHelper.shouldInterceptTouchEvent(event);
        }

        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutPanel();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(
                resolveSizeAndState(maxWidth, widthMeasureSpec, 0),
                resolveSizeAndState(maxHeight, heightMeasureSpec, 0));

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);

        int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        // Consuming only touches over the panel lets touches elsewhere pass to the views beneath.
        boolean isHeaderViewUnder = dragHelper.isViewUnder(panel, (int) x, (int) y);

        return isHeaderViewUnder;
    }

    private class BaseDragCallback extends ViewDragHelper.Callback {
        /**
         * Returns whichever stop is closest to cur, and ties go to top first, then middle.
         */
        public int nearestSnap(int cur, int top, int middle, int bottom) {
            int deltaTop = Math.abs(top - cur);
            int deltaMiddle = Math.abs(middle - cur);
            int deltaBottom = Math.abs(bottom - cur);
            int min = Math.min(Math.min(deltaTop, deltaMiddle), deltaBottom);
            if (min == deltaTop) {
                return top;
            } else if (min == deltaMiddle) {
                return middle;
            } else {
                return bottom;
            }
        }

        // 慢速拖动回到起点，快速甩动则前进到下一个停靠位置
        public int computeSettleTop(int cur, int top, int middle, int bottom,
                                    float yvel) {

            // Positions grow downward, so bottom < middle < top. With screenHeight 1920 at density
            // 3 the stops are 1920, 1395 and 1110. A release at 1300 moving down at 800 px/s
            // settles at 1395, and at 200 px/s it settles back at 1110. Outside those ranges,
            // downward motion goes to top and upward motion to bottom.
            int result = middle;
            if (yvel > 0) {
                if (cur >= bottom && cur <= middle) {
                    result = yvel > 500 ? middle : bottom;
                } else if (cur >= middle && cur <= top) {
                    result = yvel > 500 ? top : middle;
                } else {
                    result = top;
                }
            } else if (yvel < 0) {
                if (cur <= top && cur >= middle) {
                    result = yvel < -500 ? middle : top;
                } else if (cur <= middle && cur >= bottom) {
                    result = yvel < -500 ? bottom : middle;
                } else {
                    result = bottom;
                }
            } else {
                result = nearestSnap(currentTop, top, middle, bottom);
            }

            settledTop = result;

            return result;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return (BaseDrawerLayout.this.panel != null && BaseDrawerLayout.this.panel == child) ?
                    panel.getHeight() : 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Sets only an upper limit: the top cannot rise above the collapsed stop, screenHeight
            // minus collapsedHeight, and downward moves are not clamped here.
            return Math.max(top, MainActivity.screenHeight - collapsedHeight);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Saves the release position in previousTop before the settle starts; computeSettleTop
            // also records its choice in settledTop.
            previousTop = currentTop;
            dragHelper.settleCapturedViewAt(0, computeSettleTop(currentTop,
                    MainActivity.screenHeight - expandedHeight,
                    MainActivity.screenHeight - middleHeight,
                    MainActivity.screenHeight - collapsedHeight,
                    yvel));
            BaseDrawerLayout.this.invalidate();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            onPanelMoved(top, dy);
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == panel;
        }

        /**
         * The default callback returns 0, which keeps the panel pinned to the left edge.
         */
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return super.clampViewPositionHorizontal(child, left, dx);
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            dragHelper.captureChildView(panel, pointerId);
        }
    }
}
