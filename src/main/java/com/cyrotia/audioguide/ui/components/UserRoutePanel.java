/*
 * Lays out, top to bottom, the route's name, a close button and a menu row, all built in code. The
 * menu items and the close action come from whoever uses the panel.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

/**
 * The panel of a user's route on a map: its name, the close button and the menu of the route's
 * actions (each an icon and a text).
 */
public final class UserRoutePanel extends LinearLayout {
    public final TextView nameView;
    public final Button closeButton;
    public final LinearLayout menu;
    /**
     * The route shown; null shows an empty name.
     */
    public UserRoute route;
    // The route's points are being edited
    public boolean editMode;

    public UserRoutePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        nameView = new TextView(context);
        closeButton = new Button(context);
        closeButton.setText("X");
        menu = new LinearLayout(context);
        addView(nameView);
        addView(closeButton);
        addView(menu);
    }

    public void setRoute(UserRoute route) {
        this.route = route;
        nameView.setText(route == null ? "" : route.getName());
    }

    public void setEditMode(boolean editMode) {
        // Only stores the flag; nothing shown here changes with it.
        this.editMode = editMode;
    }

    public void setShowMenu(boolean show) {
        // Uses GONE rather than INVISIBLE, so a hidden menu takes no space.
        menu.setVisibility(show ? VISIBLE : GONE);
    }

    public void setCloseListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    /**
     * Items pile up across addMenuItem calls, so call this before adding a new set.
     */
    public void clearMenuItems() {
        menu.removeAllViews();
    }

    public void addMenuItem(int drawableRes, int stringRes, View.OnClickListener listener) {
        TextView item = new TextView(getContext());
        // The icon goes to the left of the text.
        item.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        item.setText(stringRes);
        item.setOnClickListener(listener);
        menu.addView(item);
    }
}
