package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cyrotia.audioguide.solothurn.R;

import java.util.List;

import menu.LanguageMenu;
import menu.MenuItem;

/**
 * A screen's menu as a dialog: its items with an icon and a title; a handled tap closes it.
 */
public final class MenuDialog {
    public final Dialog dialog;
    public final ListView listView;
    public final List<MenuItem> items;
    public final BaseAdapter adapter;

    public MenuDialog(Activity activity, List<MenuItem> items, LanguageMenu.MenuItemClickCallback callback) {
        this.items = items;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.language_popup_menu);
        listView = dialog.findViewById(R.id.menuList);
        adapter = LanguageMenu.rows(activity, items, 1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (callback.onMenuItemClick(items.get(position), view)) {
                dialog.dismiss();
            }
        });
    }

    // The item at the index shows another icon (the play item's play or pause)
    public void setItemIcon(int index, int icon) {
        items.get(index).icon = icon;
    }
}
