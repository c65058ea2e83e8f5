// Stand-in for SwipeBackLayout's Utils (me.imid.swipebacklayout.lib): the library is not served on
// Maven Central. Written from EventDetailsActivity, which makes the window translucent before it
// swipes out so the screen beneath shows. Only API 30+ offers this publicly (Activity.setTranslucent).
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.os.Build;

public final class Utils {
    private Utils() {
    }

    public static void convertActivityToTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) activity.setTranslucent(true);
    }
}
