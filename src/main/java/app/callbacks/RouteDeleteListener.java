/*
 * Confirms the deletion of a saved user route: it removes the route from the fragment's list and
 * from the stored favorites, then rebuilds the list on screen.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.cyrotia.audioguide.data.favorites.FavoritesHelper;

public final class RouteDeleteListener implements DialogInterface.OnClickListener
{
    public final String routeId;
    public final RouteListFragment.RouteActionHandler owner;

    public RouteDeleteListener(RouteListFragment.RouteActionHandler owner, String routeId) {
        this.routeId = routeId;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The route is looked up by id and removed from the in-memory list first. It is then
        // looked up again for removal from storage, because loadUserRoutes rebuilds the list from
        // storage.
        owner.fragment.userRoutes.remove(FavoritesHelper.getFavoriteRoute(routeId));
        FavoritesHelper.removeFavoriteRoute(FavoritesHelper.getFavoriteRoute(routeId));
        dialog.dismiss();
        owner.fragment.loadUserRoutes();
        owner.fragment.userRoutesAdapter.notifyDataSetChanged();

    }
}
