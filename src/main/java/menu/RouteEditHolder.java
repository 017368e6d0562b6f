/*
 * A mutable holder for the planner popup's views and adapter. Its creator fills it in, and every
 * field is null until set.
 */
package menu;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * The popup of one route's stops in the route planner: their list, and the buttons that select
 * all of them or clear them.
 */
public final class RouteEditHolder {
    public PopupWindow popupWindow;
    public ListView listView;
    public BaseAdapter adapter;
    public View selectAllButton;
    public View clearButton;
}
