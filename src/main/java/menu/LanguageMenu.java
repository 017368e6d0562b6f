/*
 * Builds a PopupWindow from an inflated layout whose menuList ListView shows MenuItem rows through
 * the adapter from rows(). addItem appends an item and refreshes the list. show sets the
 * background colour and drops the popup below the anchor. A row tap goes to itemClickCallback, and
 * the popup closes only when dismissOnClick is set and the callback reports the tap as handled.
 */
package menu;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyrotia.audioguide.solothurn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's popup menu: a list of items with an icon and a title, under the view that opens it.
 * The layout holds a ListView with the id menuList.
 */
public final class LanguageMenu {
    // Told of the tapped item; returns whether it handled it
    public interface MenuItemClickCallback {
        boolean onMenuItemClick(MenuItem item, View view);
    }

    public final Activity activity;
    public final List<MenuItem> items = new ArrayList<>();
    public final ArrayAdapter<MenuItem> adapter;
    public final ListView listView;
    public final PopupWindow popupWindow;
    public MenuItemClickCallback itemClickCallback;
    /**
     * When false, even handled taps leave the popup open.
     */
    public boolean dismissOnClick = true;

    public LanguageMenu(Activity activity, int scale, boolean focusable, int layoutRes, View anchor) {
        this.activity = activity;
        // Inflated without a parent because the popup window becomes the content's container.
        View content = activity.getLayoutInflater().inflate(layoutRes, null);
        listView = content.findViewById(R.id.menuList);
        adapter = rows(activity, items, scale);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // With no callback set, every tap counts as unhandled and the menu stays open.
            boolean handled = itemClickCallback != null && itemClickCallback.onMenuItemClick(items.get(position), view);
            if (dismissOnClick && handled) {
                dismiss();
            }
        });
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
        // Lets a touch outside the popup dismiss it.
        popupWindow.setOutsideTouchable(true);
    }

    // The rows of a menu: each item's icon and title on its colour; the text grows with the scale
    public static ArrayAdapter<MenuItem> rows(Activity activity, List<MenuItem> items, int scale) {
        return new ArrayAdapter<MenuItem>(activity, R.layout.menu_item, items) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // The list can hand back an old row. Every property is set again below, so nothing
                // from an earlier item stays on it.
                View row = view != null ? view : activity.getLayoutInflater().inflate(R.layout.menu_item, parent, false);
                MenuItem item = getItem(position);
                ImageView icon = row.findViewById(R.id.menuItemIcon);
                icon.setImageResource(item.icon);
                // The icon gets the item's width and height in pixels, replacing the sizes from
                // the row layout.
                icon.setLayoutParams(new LinearLayout.LayoutParams(item.iconWidth, item.iconHeight));
                TextView title = row.findViewById(R.id.menuItemTitle);
                title.setText(item.title);
                // Text size in sp grows by 2 per scale step: scale 0 gives 14 and scale 2 gives
                // 18.
                title.setTextSize(14 + 2 * scale);
                // A colour of 0 sets a fully transparent background instead of looking up a
                // resource.
                row.setBackgroundColor(item.color == 0 ? 0 : activity.getResources().getColor(item.color));
                return row;
            }
        };
    }

    public void addItem(int id, String title, int icon, int iconWidth, int iconHeight, int color) {
        // The stored position is the item count before adding, so items are numbered 0, 1, 2 in
        // the order added.
        items.add(new MenuItem(id, items.size(), title, icon, iconWidth, iconHeight, color));
        adapter.notifyDataSetChanged();
    }

    public void addItem(int id, int title, int icon, int iconWidth, int iconHeight, int color) {
        addItem(id, activity.getString(title), icon, iconWidth, iconHeight, color);
    }

    // Shows the menu under the view, in the app's popup colour
    public void show(View anchor, int scale, int orientation) {
        show(anchor, scale, orientation, R.color.color_white_true);
    }

    public void show(View anchor, int scale, int orientation, int color) {
        // The colour is a resource id resolved on every show, so a different colour takes effect
        // each time.
        popupWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(color)));
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
