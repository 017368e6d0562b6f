/*
 * Puts a RouteDetailFragment into the container and passes it the intent's extras unchanged as its
 * arguments.
 */
package com.cyrotia.audioguide.ui.activities;

import android.os.Bundle;

import com.cyrotia.audioguide.solothurn.R;

import app.callbacks.RouteDetailFragment;

/**
 * A route's detail page on its own (extra item_id, the route's number as text), from which the
 * route starts.
 */
public class RouteDetailActivity extends AGActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_detail);
        // After recreation the fragment manager restores the earlier fragment, so adding again
        // would stack a second copy.
        if (savedInstanceState == null) {
            RouteDetailFragment fragment = new RouteDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(R.id.route_detail_container, fragment).commit();
        }
    }
}
