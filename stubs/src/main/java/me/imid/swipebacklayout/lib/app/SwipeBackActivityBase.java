// Stand-in for SwipeBackLayout (me.imid.swipebacklayout.lib.app): the library is not served on Maven
// Central. Written from EventDetailsActivity, which implements these three members.
package me.imid.swipebacklayout.lib.app;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public interface SwipeBackActivityBase {
    SwipeBackLayout getSwipeBackLayout();

    void setSwipeBackEnable(boolean enable);

    void scrollToFinishActivity();
}
