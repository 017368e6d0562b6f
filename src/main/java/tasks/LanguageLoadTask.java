/*
 * Waits 300 ms off the main thread, then, back on the main thread, sets every item of the menu it
 * was built with back to color 0 and tells the menu's adapter to redraw. A highlight set before
 * execute therefore shows for that long.
 */
package tasks;

import android.os.AsyncTask;
import android.os.SystemClock;

import menu.LanguageMenu;
import menu.MenuItem;

/**
 * Shows the tapped language highlighted for a moment, then the menu plain again.
 */
public final class LanguageLoadTask extends AsyncTask<LanguageMenu, Void, LanguageMenu> {
    public final LanguageMenu menu;

    public LanguageLoadTask(LanguageMenu menu) {
        this.menu = menu;
    }

    @Override
    protected LanguageMenu doInBackground(LanguageMenu... menus) {
        SystemClock.sleep(300);
        return menu;
    }

    @Override
    protected void onPostExecute(LanguageMenu menu) {
        for (MenuItem item : menu.items) {
            item.color = 0;
        }
        menu.adapter.notifyDataSetChanged();
    }
}
