package com.ixdeto.ottawacitizen.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixdeto.ottawacitizen.R;

/**
 * Drawer opening downward: the handle (child R.id.handle) sits at the top, and a tap on it shows
 * or hides the content (child R.id.slidingDrawerContent) below it. Closed, the drawer is only as
 * tall as its handle, so views under the rest of its area stay reachable.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

    private View _handle;
    private View _content;
    private boolean _opened;
    private boolean _tracking;
    private final Rect _handleFrame = new Rect();

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _handle = findViewById(R.id.handle);
        _content = findViewById(R.id.slidingDrawerContent);
        // Starts closed: the content is neither drawn nor touchable until the handle is tapped.
        _content.setVisibility(View.GONE);
    }

    public boolean isOpened() {
        return _opened;
    }

    /**
     * Closes the drawer at once.
     */
    public void meroAnimateClose() {
        // The change to GONE requests a new layout, in which the drawer shrinks to its handle's
        // height.
        _opened = false;
        _content.setVisibility(View.GONE);
    }

    private void open() {
        _opened = true;
        _content.setVisibility(View.VISIBLE);
    }

    /**
     * A touch starting on the handle belongs to the drawer, whatever click listeners the handle
     * and its children have.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            _handle.getHitRect(_handleFrame);
            // The hit rect and the event are both in this drawer's coordinates, since the handle
            // is a direct child.
            _tracking = _handleFrame.contains((int) event.getX(), (int) event.getY());
            _handle.setPressed(_tracking);
        }
        // Once true, the rest of the gesture comes to onTouchEvent here and the handle's children
        // receive ACTION_CANCEL.
        return _tracking;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that started off the handle is left to the views below.
        if (!_tracking) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            _tracking = false;
            _handle.setPressed(false);
            // Only a lift still inside the handle toggles; sliding off before lifting, or a
            // cancel, leaves the drawer as it was.
            if (action == MotionEvent.ACTION_UP && _handleFrame.contains((int) event.getX(), (int) event.getY())) {
                if (_opened) {
                    meroAnimateClose();
                } else {
                    open();
                }
            }
        }
        return true;
    }

    /**
     * Open, the drawer takes the size it is given and the content fills what the handle leaves.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Measured even when closed, since the handle's height is the closed height.
        measureChild(_handle, widthMeasureSpec, heightMeasureSpec);
        int handleHeight = _handle.getMeasuredHeight();
        if (_opened) {
            _content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - handleHeight), MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        } else {
            setMeasuredDimension(width, handleHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int handleHeight = _handle.getMeasuredHeight();
        _handle.layout(0, 0, _handle.getMeasuredWidth(), handleHeight);
        if (_opened) {
            // Laid out only when open; closed, the content is GONE and has no measured size.
            _content.layout(0, handleHeight, _content.getMeasuredWidth(), handleHeight + _content.getMeasuredHeight());
        }
    }
}
