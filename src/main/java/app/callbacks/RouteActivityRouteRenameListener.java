/*
 * Renames the user route shown in a route panel through a dialog with a text field. Both onClick
 * and FastMapRouteRenameListener call the static askName. askName captures the panel's route when
 * the dialog opens, and the confirm action later renames that same object.
 */
package app.callbacks;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.RouteActivity;
import com.cyrotia.audioguide.ui.components.UserRoutePanel;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

/**
 * The route panel's rename: asks for the new name of the user's route shown, and stores it.
 */
public final class RouteActivityRouteRenameListener implements View.OnClickListener {
    public final RouteActivity activity;

    public RouteActivityRouteRenameListener(RouteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        askName(activity, activity.userRoutePanel);
    }

    // Asks for the new name of the panel's route, and stores the route under it
    public static void askName(Activity activity, UserRoutePanel panel) {
        UserRoute route = panel.route;
        EditText name = new EditText(activity);
        // The field starts with the current name, so the user can edit it rather than retype it.
        name.setText(route.getName());
        new AlertDialog.Builder(activity)
                .setTitle(R.string.menu_rename)
                .setView(name)
                .setPositiveButton(R.string.answer_yes, (dialog, which) -> {
                    // Surrounding spaces are trimmed, so "  Old town " is stored as "Old town".
                    route.setName(name.getText().toString().trim());
                    // The renamed route is stored again, and then the panel is given it so that it
                    // shows the new name.
                    FavoritesHelper.addFavoriteRoute(route);
                    panel.setRoute(route);
                })
                .setNegativeButton(R.string.answer_no, null)
                .show();
    }
}
