// Stand-in for BottomBar (com.roughike.bottombar): the library is not served on Maven Central.
// Written from MainScreen: called when the already selected tab is tapped again.
package com.roughike.bottombar;

import androidx.annotation.IdRes;

public interface OnTabReselectListener {
    void onTabReSelected(@IdRes int tabId);
}
