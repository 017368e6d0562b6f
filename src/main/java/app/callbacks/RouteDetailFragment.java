package app.callbacks;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.RouteActivity;
import com.cyrotia.audioguide.ui.activities.RouteDetailActivity;

import eventbus.EventBus;
import events.RouteStartEvent;
import map.NumberedRoute;
import map.RouteImages;
import map.TimedRoute;
import storage.FileStorage;

import java.util.Map;
import java.util.Set;

/**
 * Shows one route's summary, image, name, and duration and distance figures. Its start button
 * opens the route on the map.
 */
public final class RouteDetailFragment extends Fragment {
    public RouteDetailFragment() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "item_id" argument is a number held as a string. It is first matched against the
        // integer values of the id map to find the route's string key.
        if (getArguments() != null && getArguments().containsKey("item_id")) {
            String key = null;
            try {
                Set<Map.Entry<String, Integer>> entries = AppData.getInstance().getRoutesStringIdsToIntegers().entrySet();
                for (Map.Entry<String, Integer> entry: entries) {
                    // The first entry whose value equals the parsed id wins. For example, "7"
                    // selects the key of the first entry mapped to 7.
                    if (entry.getValue().equals(Integer.parseInt(getArguments().getString("item_id")))) {
                        key = entry.getKey();
                        break;
                    }
                }
                if (key != null) {
                    this.route = AppData.getInstance().getRoute(key);
                }
            } catch (Exception e) {
            }
            // When no key matched or the lookup failed, the parsed id is used to read the routes
            // collection directly. For "7" that is getRoutes().get(7).
            if (route == null) {
                this.route = AppData.getInstance().getRoutes().
                        get(Integer.parseInt(getArguments().getString("item_id")));
            }
        }
    }

    /**
     * Set in onCreate or by bindRoute, and read by the start button when it is clicked.
     */
    public NumberedRoute route;

    /**
     * Always stores the route, but draws it only once the view exists. onViewCreated calls this
     * again with the stored route, so a route bound before the view is created still appears.
     */
    public final void bindRoute(NumberedRoute route) {
        this.route = route;

        if (getView() == null) {
            return;
        }

        if (this.route != null) {
            String summary = this.route.getSummary();
            // A null or empty summary is replaced by a localized "no summary" text. Any other
            // summary is passed through FileStorage.formatText before it is shown.
            if (summary == null || summary.isEmpty()) {
                summary = getString(R.string.route_has_no_summary);
            } else {
                summary = FileStorage.formatText(summary);
            }
            ((TextView) getView().findViewById(R.id.route_detail)).
                    setText(summary);

            Drawable drawable = null;
            RouteImages images = AppData.getInstance().getImages(this.route);
            if (images != null) {
                drawable = images.image;
            }
            // Without loaded images, the image view keeps whatever the layout gave it.
            if (drawable != null) {
                ((ImageView) getView().findViewById(R.id.fr_rou_detail_img)).setImageDrawable(drawable);
            }
            ((TextView) getView().findViewById(R.id.route_name)).setText(this.route.getName());

            ImageView ivDuration = getView().findViewById(R.id.btn_route_detail_duration);
            ImageView ivDistance = getView().findViewById(R.id.btn_route_detail_distance);
            ImageView ivHeadphones = getView().findViewById(R.id.btn_route_detail_headphones);

            int drawableIdDuration;
            int drawableIdDistance;
            int headphonesVisibility;
            TextView tvDuration = getView().findViewById(R.id.route_detail_duration);
            TextView tvDistance = getView().findViewById(R.id.route_detail_distance);
            TextView tvHeadphones = getView().findViewById(R.id.route_detail_headphones);
            if (this.route instanceof TimedRoute) {
                TimedRoute timedRoute = (TimedRoute) this.route;
                tvDuration.setVisibility(View.VISIBLE);
                tvDistance.setVisibility(View.VISIBLE);
                tvHeadphones.setVisibility(View.GONE);
                // A zero duration or distance shows as an empty string rather than as a formatted
                // zero. The distance text is formatted for the activity's current locale.
                tvDuration.setText(timedRoute.getDuration() == 0 ? "" : timedRoute.getDurationText());
                tvDistance.setText(timedRoute.getDistance() == 0 ? "" : timedRoute.getDistanceText(getActivity().getResources().getConfiguration().locale));
                drawableIdDuration = R.drawable.ic_route_duration_black;
                drawableIdDistance = R.drawable.ic_route_distance_black;
                // The headphones icon is hidden in both branches.
                headphonesVisibility = View.GONE;
            } else {
                // Routes without timing clear and hide all three texts and switch both icons to
                // the free-walk and map images.
                tvDuration.setText("");
                tvDistance.setText("");
                tvHeadphones.setText("");
                tvDuration.setVisibility(View.GONE);
                tvDistance.setVisibility(View.GONE);
                tvHeadphones.setVisibility(View.GONE);
                drawableIdDuration = R.drawable.ic_free_walk_29px;
                drawableIdDistance = R.drawable.ic_map_29px;
                headphonesVisibility = View.GONE;
            }

            ivDuration.setImageResource(drawableIdDuration);
            ivDistance.setImageResource(drawableIdDistance);
            ivHeadphones.setVisibility(headphonesVisibility);
        }

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_route_detail, container, false);
        // The click handler reads the route field when it is tapped, so it uses the route bound
        // last, not the one present at inflation.
        Button button = rootView.findViewById(R.id.btn_start);
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Context context = getActivity();
                        Intent detailIntent = new Intent(context, RouteActivity.class);
                        Bundle arguments = new Bundle();
                        // RouteActivity receives the route's numeric id under "key_route_id".
                        arguments.putInt("key_route_id", route.getId());
                        detailIntent.putExtras(arguments);
                        startActivity(detailIntent);
                        // The host is finished only when it is the single-route detail screen. Any
                        // other host stays open under the route screen.
                        if (getActivity() instanceof RouteDetailActivity) {
                            getActivity().finish();
                        }
                        // The start event is posted after the route screen has been launched.
                        EventBus.getInstance().post(new RouteStartEvent());
                    }
                });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Draws the route set in onCreate, now that getView() returns the inflated layout.
        bindRoute(route);
    }
}
