/*
 * Intercepts a downward drag made while its last child cannot scroll further up, and grows the
 * header at index 0 to half the drag distance. Releasing at or beyond refreshHeight pins the
 * header at that height, sets refreshing and calls the listener; a shorter release collapses it.
 * While refreshing, every touch goes to the content until refreshComplete clears the flag and
 * hides the header. Both setters must be called before a pull ends, since onTouchEvent uses header
 * and listener directly.
 */
package com.lannoro.vis.eagaudioimage.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Pull-to-refresh container: pulling its content down from the top shows the header, and letting
 * go past the header's full height refreshes until refreshComplete().
 */
public class RefreshLayout extends LinearLayout {
    private QQRefreshHeader header;
    private OnRefreshListener listener;
    private final int touchSlop;
    private final int refreshHeight;
    private float downX;
    private float downY;
    private boolean refreshing;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels; at density 2 that is 120 px, reached only by a 240 px drag because the
        // header grows at half the finger's pace.
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public void setRefreshHeader(QQRefreshHeader header) {
        this.header = header;
        // Index 0 puts the header above the content, and height 0 keeps it hidden until a pull.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void refreshComplete() {
        refreshing = false;
        setHeaderHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            // Only a downward pull with the content at its top; sideways swipes stay the content's.
            return !refreshing && dy > touchSlop && dy > Math.abs(ev.getX() - downX)
                    && !getChildAt(getChildCount() - 1).canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        // Half the distance from the ACTION_DOWN point, floored at 0, so dragging back above the
        // start gives height 0 instead of a negative one.
        int height = (int) Math.max(0, (ev.getY() - downY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                header.onPull(height >= refreshHeight);
                setHeaderHeight(height);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (height >= refreshHeight) {
                    refreshing = true;
                    header.onRefreshing();
                    setHeaderHeight(refreshHeight);
                    listener.onRefresh();
                } else {
                    setHeaderHeight(0);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void setHeaderHeight(int height) {
        header.getLayoutParams().height = height;
        header.requestLayout();
    }
}
