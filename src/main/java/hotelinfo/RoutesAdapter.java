/*
 * A RecyclerView adapter over a list of content routes. Each row, inflated from route_list_item,
 * shows the route's name and formatted summary, and a tap starts RouteDetailActivity. The adapter
 * keeps the list it was given, not a copy. Callers that change that list must notify the adapter,
 * or rows go stale.
 */
package hotelinfo;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.RouteDetailActivity;
import com.cyrotia.mtg.model.mobile.Route;

import java.util.List;

import storage.FileStorage;

/**
 * The route list's routes: a tap opens the route's detail page.
 */
public final class RoutesAdapter extends RecyclerView.Adapter<RoutesAdapter.RouteHolder> {
    public final List<Route> routes;

    public RoutesAdapter(List<Route> routes) {
        this.routes = routes;
    }

    public static final class RouteHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView summary;

        public RouteHolder(View item) {
            super(item);
            name = item.findViewById(R.id.routeName);
            summary = item.findViewById(R.id.routeSummary);
        }
    }

    @Override
    public RouteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RouteHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.route_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RouteHolder holder, int position) {
        Route route = routes.get(position);
        holder.name.setText(route.getName());
        // A null summary is set as null. This clears any text left on a recycled row and keeps
        // null away from FileStorage.formatText.
        holder.summary.setText(route.getSummary() == null ? null : FileStorage.formatText(route.getSummary()));
        // The detail page gets the route's integer number from AppData's string-to-integer map,
        // passed as a string under "item_id". A route missing from that map sends the text "null".
        holder.itemView.setOnClickListener(v -> v.getContext().startActivity(new Intent(v.getContext(), RouteDetailActivity.class)
                .putExtra("item_id", String.valueOf(AppData.getInstance().getRoutesStringIdsToIntegers().get(route.getId())))));
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }
}
