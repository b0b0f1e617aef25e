/*
 * Compound title bar that inflates its layout into itself and keeps the title, text-menu and
 * icon-menu views. Each of the three setStyle overloads sets the title and shows at most one menu
 * view, hiding the other. The back icon finds the hosting Activity from the view's context and
 * calls its onBackPressed, so an activity's own back handling, such as WebActivity's page-history
 * walk, runs.
 */
package com.evdarex.sliao.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ActivityUtils;
import com.evdarex.sliao.R;
import com.evdarex.uikit.util.ThrottleClickListener;

/**
 * Title bar of the app's screens: back button, title and an optional menu at the right, either a
 * text or an icon. Back goes back in the activity that holds the bar.
 */
public class CustomActionBar extends LinearLayout {
    private final TextView titleTV;
    private final TextView menuTV;
    private final ImageView menuIV;

    public CustomActionBar(@NonNull Context context) {
        // Delegates to the two-argument constructor so inflation and lookups happen on one path.
        this(context, null);
    }

    public CustomActionBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes this LinearLayout the parent of the inflated children, which the
        // findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.app_widget_custom_action_bar, this, true);
        titleTV = findViewById(R.id.tv_action_bar_title);
        menuTV = findViewById(R.id.tv_action_bar_menu);
        menuIV = findViewById(R.id.iv_action_bar_menu);
        findViewById(R.id.iv_action_bar_back).setOnClickListener((ThrottleClickListener) v -> {
            // getActivityByContext unwraps the context, which may be a wrapper rather than the
            // Activity itself; when no Activity is found the tap does nothing.
            Activity activity = ActivityUtils.getActivityByContext(getContext());
            if (activity != null) {
                activity.onBackPressed();
            }
        });
    }

    /**
     * Title only, no menu.
     */
    public void setStyle(String title) {
        titleTV.setText(title);
        // Both menus are hidden, so a menu from an earlier setStyle call disappears.
        menuTV.setVisibility(GONE);
        menuIV.setVisibility(GONE);
    }

    /**
     * Title and a text menu.
     */
    public void setStyle(String title, String menu, View.OnClickListener menuListener) {
        titleTV.setText(title);
        menuTV.setText(menu);
        // The listener goes on the text view only; the icon view is hidden but keeps any listener
        // an earlier call gave it.
        menuTV.setOnClickListener(menuListener);
        menuTV.setVisibility(VISIBLE);
        menuIV.setVisibility(GONE);
    }

    /**
     * Title and an icon menu.
     */
    public void setStyle(String title, @DrawableRes int menuIcon, View.OnClickListener menuListener) {
        titleTV.setText(title);
        menuIV.setImageResource(menuIcon);
        menuIV.setOnClickListener(menuListener);
        menuIV.setVisibility(VISIBLE);
        menuTV.setVisibility(GONE);
    }

    /**
     * Exposes the text menu view so callers can change it after setStyle, for example its text or
     * enabled state.
     */
    public TextView getHeaderMenuText() {
        return menuTV;
    }
}
