// Stand-in for BottomBar (com.roughike.bottombar): the library is not served on Maven Central.
// Written from MainScreen and its layout: one tab showing the icon and title given in the layout
// (android:icon, android:text) and a count badge (the child tagged "badge"), hidden at 0.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Lays out the icon and title given by android:icon and android:text, with a rounded count badge
 * above them. When made active or inactive, it only sets the selected state and an alpha of 1 or
 * 0.6, whereas the library also animates and recolours the icon and title.
 */
public class BottomBarTab extends FrameLayout {
    private static final int[] ATTRS = {android.R.attr.icon, android.R.attr.text}; // sorted by id
    private final TextView title;
    private final TextView badge;
    private final GradientDrawable badgeBackground = new GradientDrawable();
    private int badgeCount;
    private boolean badgeHideWhenActive = true;

    public BottomBarTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(a.getDrawable(0));
        title = new TextView(context);
        title.setText(a.getText(1));
        title.setGravity(Gravity.CENTER);
        a.recycle();

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.addView(icon);
        content.addView(title);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        badge = new TextView(context);
        badge.setTag("badge");
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        badge.setPadding(pad, 0, pad, 0);
        badgeBackground.setCornerRadius(100f);
        badgeBackground.setColor(Color.RED);
        badge.setBackground(badgeBackground);
        badge.setVisibility(GONE);
        addView(badge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setClickable(true);
    }

    /** Shows count in the badge; 0 or less hides it. */
    public void setBadgeCount(int count) {
        badgeCount = Math.max(count, 0);
        badge.setText(String.valueOf(badgeCount));
        updateBadge();
    }

    public void removeBadge() {
        setBadgeCount(0);
    }

    void setActive(boolean active) {
        setSelected(active);
        setAlpha(active ? 1f : 0.6f);
        updateBadge();
    }

    void setTitleTextAppearance(int textAppearance) {
        title.setTextAppearance(textAppearance);
    }

    void setBadgeHideWhenActive(boolean hide) {
        badgeHideWhenActive = hide;
        updateBadge();
    }

    void setBadgeBackgroundColor(int color) {
        badgeBackground.setColor(color);
    }

    private void updateBadge() {
        boolean hidden = badgeCount == 0 || (badgeHideWhenActive && isSelected());
        badge.setVisibility(hidden ? GONE : VISIBLE);
    }
}
