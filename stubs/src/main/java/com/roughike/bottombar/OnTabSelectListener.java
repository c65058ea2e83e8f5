// Stand-in for BottomBar (com.roughike.bottombar): the library is not served on Maven Central.
// Written from MainScreen, which passes a Kotlin (Int) -> Unit here, so this stays a Java interface.
package com.roughike.bottombar;

import androidx.annotation.IdRes;

public interface OnTabSelectListener {
    void onTabSelected(@IdRes int tabId);
}
