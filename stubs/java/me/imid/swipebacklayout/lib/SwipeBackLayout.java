// Stand-in for the SwipeBackLayout library: tracks a drag from the left edge of the activity and finishes the
// activity when the drag is released past a third of the width. The content is not moved along.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = 1;

    private final Activity activity;
    private int edgeSize;
    private int trackingEdges = EDGE_LEFT;
    private boolean enableGesture = true;
    private boolean tracking;
    private boolean dragging;
    private float startX;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        edgeSize = (int) (20 * activity.getResources().getDisplayMetrics().density);
    }

    public void setEdgeSize(int size) {
        edgeSize = size;
    }

    /**
     * Only the EDGE_LEFT bit has any effect here, whereas the library also defines right, bottom
     * and all-edge flags, which this stub neither declares nor tracks.
     */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        trackingEdges = edgeFlags;
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /** 由SwipeBackActivity转交触摸事件；返回true表示事件被滑动返回消费 */
    public boolean onActivityTouch(MotionEvent ev) {
        if (!enableGesture || (trackingEdges & EDGE_LEFT) == 0) return false;
        float dx = ev.getX() - startX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                tracking = startX <= edgeSize;
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (tracking && !dragging && dx > ViewConfiguration.get(activity).getScaledTouchSlop()) {
                    dragging = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    activity.getWindow().superDispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
                boolean consumed = dragging;
                // Only the drag distance decides here, whereas the library also finishes the
                // activity on a rightward fling that stops short of the threshold.
                if (tracking && dx > width() / 3f) {
                    activity.finish();
                    consumed = true;
                }
                tracking = dragging = false;
                return consumed;
            case MotionEvent.ACTION_CANCEL:
                tracking = dragging = false;
                return false;
            default:
                return dragging;
        }
    }

    private int width() {
        int w = activity.getWindow().getDecorView().getWidth();
        return w > 0 ? w : activity.getResources().getDisplayMetrics().widthPixels;
    }
}
