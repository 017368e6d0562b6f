/*
 * Handles a tap in the language menu. It marks the item, refreshes the list and starts a
 * background load task, then compares the chosen language with the stored app, hotel and
 * destination languages. Only when all three already equal the choice does it show a toast and
 * return false. Otherwise it shows a yes/no dialog whose yes button is handled by a
 * ChangeLanguageListener for the chosen language.
 */
package app.callbacks;

import android.view.View;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.util.List;

import app.prefs.PreferencesManager;
import dialogs.DialogFactory;
import menu.LanguageMenu;
import menu.MenuItem;
import tasks.LanguageLoadTask;

/** Highlights the chosen language, refreshes the menu and, if the language differs
 * from the current ones, asks to confirm the change. */
public final class LanguageMenuItemListener implements LanguageMenu.MenuItemClickCallback {

    public final AGActionBarActivity activity;
    public final List languages;

    public LanguageMenuItemListener(AGActionBarActivity outer, List languages) {
        this.activity = outer;
        this.languages = languages;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item, View view) {
        item.color = R.color.color_very_light_gray;
        activity.languageMenu.adapter.notifyDataSetChanged();
        // Setting the adapter again makes the list view rebuild its rows with the new item color.
        activity.languageMenu.listView.setAdapter(activity.languageMenu.adapter);

        new LanguageLoadTask(activity.languageMenu).execute(new LanguageMenu[0]);

        String currentLanguage = PreferencesManager.instance.getCurrentLanguage();
        // The item's position indexes the languages list, so that list must be in menu order. The
        // language value is the element's toString.
        String chosenLanguage = languages.get(item.position).toString();

        // Example: current de, hotel de, destination en, chosen de fails this check because the
        // destination differs, so the confirmation dialog still appears.
        if (chosenLanguage.equals(currentLanguage)
                && PreferencesManager.instance.getHotelLanguage().equals(chosenLanguage)
                && PreferencesManager.instance.getDestinationLanguage().equals(chosenLanguage)) {
            AGActionBarActivity.showToast(activity.getResources().getString(R.string.you_chosen_current_lang));
            return false;
        }

        DialogFactory.DialogBuilder.INSTANCE
                .createResourceDialog(activity, R.string.attention,
                        R.string.change_language_text,
                        R.string.answer_yes, R.string.answer_no,
                        new ChangeLanguageListener(activity, chosenLanguage))
                .show();
        return true;
    }
}
