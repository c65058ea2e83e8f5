// Stand-in for BottomBar (com.roughike.bottombar): the library is not served on Maven Central.
// Written from MainScreen and its layout: a horizontal bar whose children are the BottomBarTab views
// declared in the layout. A tap selects a tab and tells the select listener; a tap on the selected
// tab tells the reselect listener.
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.StyleRes;

/**
 * Builds its tabs from the BottomBarTab children declared in its layout, giving each an equal
 * width, while the library inflates them from a tab XML resource. The first tab added starts
 * selected. A tap calls select, which tells the reselect listener when the tab is already current
 * and the select listener otherwise.
 */
public class BottomBar extends LinearLayout {
    private OnTabSelectListener selectListener;
    private OnTabReselectListener reselectListener;
    private BottomBarTab current;
    private int titleAppearance;
    private boolean badgesHideWhenActive = true;
    private Integer badgeColor;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Every tab gets an equal share of the width, whatever the layout says. */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (!(child instanceof BottomBarTab)) return;
        final BottomBarTab tab = (BottomBarTab) child;
        tab.setOnClickListener(v -> select(tab));
        tab.setBadgeHideWhenActive(badgesHideWhenActive);
        if (titleAppearance != 0) tab.setTitleTextAppearance(titleAppearance);
        if (badgeColor != null) tab.setBadgeBackgroundColor(badgeColor);
        if (current == null) {
            current = tab;
            tab.setActive(true);
        } else {
            tab.setActive(false);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener, boolean shouldFireInitially) {
        selectListener = listener;
        if (shouldFireInitially && current != null) listener.onTabSelected(current.getId());
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        reselectListener = listener;
    }

    public BottomBarTab getTabWithId(@IdRes int tabId) {
        return findViewById(tabId);
    }

    public void selectTabAtPosition(int position) {
        if (position < 0 || position >= getChildCount()) {
            throw new IndexOutOfBoundsException("No tab at position " + position + " of " + getChildCount());
        }
        select((BottomBarTab) getChildAt(position));
    }

    public void setTabTitleTextAppearance(@StyleRes int textAppearance) {
        titleAppearance = textAppearance;
        for (int i = 0; i < getChildCount(); i++) tabAt(i).setTitleTextAppearance(textAppearance);
    }

    public void setBadgesHideWhenActive(boolean hide) {
        badgesHideWhenActive = hide;
        for (int i = 0; i < getChildCount(); i++) tabAt(i).setBadgeHideWhenActive(hide);
    }

    public void setBadgeBackgroundColor(@ColorInt int color) {
        badgeColor = color;
        for (int i = 0; i < getChildCount(); i++) tabAt(i).setBadgeBackgroundColor(color);
    }

    private BottomBarTab tabAt(int index) {
        return (BottomBarTab) getChildAt(index);
    }

    private void select(BottomBarTab tab) {
        if (tab == current) {
            if (reselectListener != null) reselectListener.onTabReSelected(tab.getId());
            return;
        }
        if (current != null) current.setActive(false);
        current = tab;
        tab.setActive(true);
        if (selectListener != null) selectListener.onTabSelected(tab.getId());
    }
}
