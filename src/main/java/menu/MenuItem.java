/*
 * Data for one popup menu row. id, title and icon size are fixed, while icon and colour can be
 * changed and show up the next time the row is drawn.
 */
package menu;

/**
 * An item of a popup menu: its id, title, icon and background colour.
 */
public final class MenuItem {
    public final int id;
    // The item's place in the menu
    public final int position;
    public final String title;
    public int icon;
    public final int iconWidth;
    public final int iconHeight;
    // The background colour resource; 0 for none
    public int color;

    public MenuItem(int id, int position, String title, int icon, int iconWidth, int iconHeight, int color) {
        this.id = id;
        this.position = position;
        this.title = title;
        this.icon = icon;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
        this.color = color;
    }
}
