// Stand-in for SwipeBackLayout (me.imid.swipebacklayout.lib): the library is not served on Maven
// Central. Written from EventDetailsActivity: a layout put between the window's decor view and its
// content; a drag that starts at the left edge moves the content, and past a third of the width
// finishes the activity.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    private final Activity activity;
    private final float edgeSize;
    private final int touchSlop;
    private View content;
    private boolean enabled = true;
    private boolean fromEdge;
    private boolean dragging;
    private float startX;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        edgeSize = 20 * getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /** Moves the decor view's content into this layout; the window background goes with it. */
    public void attachToActivity() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        if (content.getBackground() == null) content.setBackground(decor.getBackground());
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    public void setEnableGesture(boolean enable) {
        enabled = enable;
    }

    /** Slides the content out to the right and finishes the activity. */
    public void scrollToFinishActivity() {
        if (content != null) content.setTranslationX(getWidth());
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return track(ev, true);
    }

    /** own: the event came to onTouchEvent, so keep the gesture when it starts at the edge. */
    private boolean track(MotionEvent ev, boolean own) {
        if (!enabled || content == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                fromEdge = startX <= edgeSize;
                dragging = false;
                return own && fromEdge;
            case MotionEvent.ACTION_MOVE:
                if (!fromEdge) return false;
                float dx = ev.getX() - startX;
                if (dx > touchSlop) dragging = true;
                if (dragging) content.setTranslationX(Math.max(0f, dx));
                return dragging || own;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                if (dragging && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && ev.getX() - startX > getWidth() / 3f) {
                    scrollToFinishActivity();
                } else {
                    content.setTranslationX(0f);
                }
                fromEdge = false;
                dragging = false;
                return wasDragging;
            default:
                return false;
        }
    }
}
