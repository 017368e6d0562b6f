/*
 * Shows the destination's routes, led by a built-in free-walk entry, and the user's saved routes,
 * ended by an add tile. onCreateView fills the main list and calls loadUserRoutes, which rebuilds
 * the user list from FavoritesHelper on each call. show() attaches or reuses the fragment and
 * reveals the user section. Taps on user routes reach RouteActionHandler, which drives the host
 * screen, either RouteActivity or FastMapActivity. Delete requests go through a confirmation
 * dialog whose yes button runs RouteDeleteListener, and that listener reloads the list through
 * this fragment.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.RouteActivity;
import com.cyrotia.audioguide.ui.activities.hotels.RouteListCallback;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

import app.prefs.PreferencesManager;
import dialogs.DialogFactory;
import hotelinfo.RoutesAdapter;
import hotelinfo.UserRoutesAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RouteListFragment extends Fragment
{
    public RoutesAdapter routesAdapter;

    public UserRoutesAdapter userRoutesAdapter;

    public RecyclerView mainRecycler;
    public RecyclerView userRoutesRecycler;

    public AGActionBarActivity activity;

    /**
     * Replaced on every loadUserRoutes call; its last element is always the add tile.
     */
    public ArrayList<UserRoute> userRoutes;

    /**
     * Receives taps and delete requests from the user routes adapter and acts on the host screen.
     * Hosts of any type other than RouteActivity or FastMapActivity get no reaction.
     */
    final class RouteActionHandler implements RouteListCallback {
        // outer fragment, used by RouteDeleteListener
        final RouteListFragment fragment = RouteListFragment.this;

        @Override
        public void onRouteAction(View view, String id)
        {
            // "plusRoute" is the id of the add tile appended in loadUserRoutes, so this branch
            // starts a new route instead of opening a saved one.
            if ("plusRoute".equals(id)) {
                if (RouteListFragment.this.getActivity() instanceof RouteActivity) {
                    ((RouteActivity) RouteListFragment.this.getActivity()).hideRouteList();
                    ((RouteActivity) RouteListFragment.this.getActivity()).startNewUserRoute();
                } else if (RouteListFragment.this.getActivity() instanceof FastMapActivity) {
                    ((FastMapActivity) RouteListFragment.this.getActivity()).hideRouteList();
                    FastMapActivity activity = (FastMapActivity) RouteListFragment.this.getActivity();
                    activity.routePanel.hide();
                    activity.routePanel.reset();
                    activity.userRoutePanel.setCloseListener(activity.userRoutePanelCloseListener);
                    // Shows the "my routes" help hint for 5000 milliseconds.
                    activity.showHint(5000L, activity.getString(R.string.my_routes_help));
                    UserRoute route = new UserRoute();
                    route.setId(UUID.randomUUID().toString());
                    // New routes are numbered one past the saved count, so with two saved routes
                    // the name ends in "3". The id is a random UUID string, so it cannot clash
                    // with "plusRoute".
                    int length = FavoritesHelper.getFavoriteRoutes().size();
                    route.setName(activity.getResources().getString(R.string.my_route) + String.valueOf(length + 1));
                    activity.userRoutePanel.setRoute(route);
                    // The new route opens in edit mode, with delete and rename entries bound to
                    // this map screen.
                    activity.userRoutePanel.setEditMode(true);
                    activity.userRoutePanel.setVisibility(View.VISIBLE);
                    activity.userRouteOverlay.setVisibility(View.VISIBLE);
                    activity.userRoutePanel.clearMenuItems();
                    activity.userRoutePanel.addMenuItem(R.drawable.ic_fav_remove_point_wrapper, R.string.menu_delete, new FastMapRouteDeleteListener(activity));
                    activity.userRoutePanel.addMenuItem(R.drawable.ic_fav_edit_point_wrapper, R.string.menu_rename, new FastMapRouteRenameListener(activity));
                }
                return;
            }
            if (RouteListFragment.this.getActivity() instanceof RouteActivity) {
                ((RouteActivity) RouteListFragment.this.getActivity()).hideRouteList();
                RouteActivity activity = (RouteActivity) RouteListFragment.this.getActivity();
                UserRoute route = FavoritesHelper.getFavoriteRoute(id);
                activity.routePanel.hide();
                activity.routePanel.reset();
                // The current route selection is cleared before the saved route is shown in view
                // mode, with its menu visible.
                activity.selectRoute(null, "0");
                activity.userRoutePanel.setRoute(route);
                activity.userRoutePanel.setEditMode(false);
                activity.userRoutePanel.setShowMenu(true);
                activity.userRoutePanel.clearMenuItems();
                activity.userRoutePanel.addMenuItem(R.drawable.ic_fav_remove_point_wrapper, R.string.menu_delete, new RouteActivityRouteDeleteListener(activity));
                activity.userRoutePanel.addMenuItem(R.drawable.ic_fav_edit_point_wrapper, R.string.menu_rename, new RouteActivityRouteRenameListener(activity));
                activity.userRoutePanel.setVisibility(View.VISIBLE);
                activity.userRouteOverlay.setVisibility(View.VISIBLE);
            }
            else if (RouteListFragment.this.getActivity() instanceof FastMapActivity) {
                ((FastMapActivity) RouteListFragment.this.getActivity()).hideRouteList();
                ((FastMapActivity) RouteListFragment.this.getActivity()).showUserRoute(FavoritesHelper.getFavoriteRoute(id));
            }
        }

        @Override
        public void onRouteDelete(String routeId) {
            // Only the yes button gets a listener, which deletes the route and reloads the list.
            // The no button passes null.
            DialogInterface.OnClickListener answerYesListener =  new
                    RouteDeleteListener(this, routeId);

            DialogFactory.DialogBuilder.INSTANCE.createDialog(
                    getContext(),
                    "",
                    getResources().getString(R.string.is_delete) + " " +FavoritesHelper.getFavoriteRoute(routeId).getName(),
                    getContext().getString(R.string.answer_yes),
                    getContext().getString(R.string.answer_no),
                    answerYesListener,
                    null,
                    R.layout.alert_dialog_planning).show();
        }
    }

    /**
     * One handler per fragment, passed to every adapter that loadUserRoutes builds.
     */
    public final RouteActionHandler routeActionListener = new RouteActionHandler();


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The user routes section starts hidden here and is shown only by show().
        View rootView = inflater.inflate(R.layout.fragment_route_list, null);

        mainRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        userRoutesRecycler = (RecyclerView) rootView.findViewById(R.id.userRoutesRecyclerView);
        LinearLayout userRoutesLayout = rootView.findViewById(R.id.userRoutesLayout);
        TextView userRoutesTextView = rootView.findViewById(R.id.userRoutesTextView);
        userRoutesLayout.setVisibility(View.GONE);
        userRoutesTextView.setVisibility(View.GONE);

        ImageView closeButton = (ImageView) rootView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button and a tap on the root view both ask the host screen to hide
                // this list.
                closeRouteOrMap(RouteListFragment.this);
            }
        });

        com.cyrotia.mtg.model.mobile.Route fwRoute = new com.cyrotia.mtg.model.mobile.Route();
        fwRoute.setId("free_walk");
        fwRoute.setName(ResourceProvider.getStringForCurrentLocale(R.string.free_walk));
        fwRoute.setSummary(ResourceProvider.getStringForCurrentLocale(R.string.free_walk_description));
        // The free-walk photo is the destination's first photo when the destination has a photos
        // array. It falls back to the saved destination image only when the destination or its
        // photos are null, so an empty array leaves the photo null.
        String photo = null;
        if (AppData.getInstance().getDestination() != null &&
                AppData.getInstance().getDestination().photos != null)
        {
            String[] photos = AppData.getInstance().getDestination().photos;
            if (photos != null && photos.length > 0) {
                photo = photos[0];
            }
        } else {
            photo = PreferencesManager.instance.getDestinationImage();
        }
        if (photo != null && !photo.isEmpty()) {
            // Every "mobile" in the photo path becomes "tablet". The same path fills all three
            // photo slots.
            photo = photo.replace("mobile", "tablet");
        }
        fwRoute.setPhoto(
                new String[]{photo, photo, photo}
        );

        List<com.cyrotia.mtg.model.mobile.Route> dbRoutes = AppData.getInstance().getDestination().getRoutes();
        // The routes are copied into a new list, so putting free walk at index 0 leaves the
        // destination's own list unchanged.
        ArrayList<com.cyrotia.mtg.model.mobile.Route> routes = new ArrayList<>(dbRoutes);
        routes.add(0, fwRoute);
        routesAdapter = new RoutesAdapter(routes);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        this.mainRecycler.setLayoutManager(layoutManager);
        this.mainRecycler.setAdapter(this.routesAdapter);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeRouteOrMap(RouteListFragment.this);
            }
        });

        // Must run after userRoutesRecycler is assigned above, because loadUserRoutes sets its
        // adapter.
        loadUserRoutes();

        return rootView;
    }

    /**
     * Asks the host screen to hide the route list; any other host type is left as it is.
     */
    public static void closeRouteOrMap(RouteListFragment fragment) {
        if (fragment.getActivity() instanceof RouteActivity) {
            ((RouteActivity) fragment.getActivity()).hideRouteList();
        } else if (fragment.getActivity() instanceof FastMapActivity) {
            ((FastMapActivity) fragment.getActivity()).hideRouteList();
        }
    }

    /**
     * Affects only the destination routes list; the user routes section keeps its own visibility.
     */
    public final void setListHidden(boolean hide)
    {
        mainRecycler.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public final void loadUserRoutes() {

        // The list is copied from the stored favorites so the add tile can be appended without
        // changing the stored list.
        userRoutes = new ArrayList<>(FavoritesHelper.getFavoriteRoutes());

        // plusRoute used to add a new route
        UserRoute plusRoute = new UserRoute();
        plusRoute.setId("plusRoute");
        plusRoute.setName(ResourceProvider.getStringForCurrentLocale(R.string.nb_add_route));
        userRoutes.add(plusRoute);

        // A new adapter replaces the old one on each call, so callers refresh the list by calling
        // this again, not by updating the old adapter.
        userRoutesAdapter = new UserRoutesAdapter(
                RouteListFragment.this.activity, userRoutes, R.layout.user_route_grid_item, routeActionListener);
        userRoutesRecycler.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        userRoutesRecycler.setAdapter(userRoutesAdapter);
    }

    /**
     * Shows the list with the user's routes in the screen's container: the list already there
     * (since the screen turned), else a new one.
     */
    public static RouteListFragment show(FragmentActivity activity, View container) {
        // A fragment already in the container is reused, so repeated calls do not stack lists.
        RouteListFragment fragment = (RouteListFragment) activity.getSupportFragmentManager().findFragmentById(container.getId());
        if (fragment == null) {
            fragment = new RouteListFragment();
            // commitNow runs the add at once, so with the host created, onCreateView has run
            // before getView() is read below.
            activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        }
        // The user routes are reloaded even for a reused fragment, so routes saved since it was
        // built appear.
        fragment.loadUserRoutes();
        // Reveals the user section and its title, which onCreateView hid, and then the container
        // itself.
        fragment.getView().findViewById(R.id.userRoutesLayout).setVisibility(View.VISIBLE);
        fragment.getView().findViewById(R.id.userRoutesTextView).setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);
        return fragment;
    }
}
