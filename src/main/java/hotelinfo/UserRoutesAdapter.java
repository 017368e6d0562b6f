/*
 * A RecyclerView adapter for the user's own routes, with rows inflated from a layout the caller
 * chooses. A row tap is reported to the RouteListCallback as onRouteAction with the view and the
 * route id. A bin tap is reported as onRouteDelete with the id. The last element of the list is
 * treated as the entry that adds a route, so its bin is hidden.
 */
package hotelinfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.RouteListCallback;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

import java.util.List;

/**
 * The user's own routes in the route list, the last entry adding one: a tap opens the route, the
 * bin asks to delete it.
 */
public final class UserRoutesAdapter extends RecyclerView.Adapter<UserRoutesAdapter.UserRouteHolder> {
    public final AGActionBarActivity activity;
    public final List<UserRoute> routes;
    /**
     * The layout resource used for every row. It must contain userRouteName and userRouteDelete,
     * because the holder looks up both.
     */
    public final int layoutRes;
    public final RouteListCallback listener;

    public UserRoutesAdapter(AGActionBarActivity activity, List<UserRoute> routes, int layoutRes, RouteListCallback listener) {
        this.activity = activity;
        this.routes = routes;
        this.layoutRes = layoutRes;
        this.listener = listener;
    }

    public static final class UserRouteHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final View delete;

        public UserRouteHolder(View item) {
            super(item);
            name = item.findViewById(R.id.userRouteName);
            delete = item.findViewById(R.id.userRouteDelete);
        }
    }

    @Override
    public UserRouteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserRouteHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(UserRouteHolder holder, int position) {
        UserRoute route = routes.get(position);
        holder.name.setText(route.getName());
        // Each bind replaces the click listeners, so a recycled row never reports the id of the
        // route it showed before.
        holder.itemView.setOnClickListener(v -> listener.onRouteAction(v, route.getId()));
        // the add entry has nothing to delete
        holder.delete.setVisibility(position == routes.size() - 1 ? View.INVISIBLE : View.VISIBLE);
        holder.delete.setOnClickListener(v -> listener.onRouteDelete(route.getId()));
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }
}
