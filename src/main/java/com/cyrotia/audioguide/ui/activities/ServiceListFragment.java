/*
 * The host must set callback and cacheFile before the view is created, since onCreateView reads
 * cacheFile at once. A non-empty cache is parsed straight away on the main thread. An empty one
 * triggers a full content load on a new thread, which then reads the cache there and posts the
 * result back through the list. show replaces services and builds the adapter from their names in
 * the same order.
 */
package com.cyrotia.audioguide.ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.mtg.model.hotel.Node;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The hotel's services as a list inside the POI pages: read from the cache file that each load of
 * the content leaves, else loaded from the content server; shown from the screen's services entry
 * over the page; a tapped service opens on the screen that holds the list (callback), as on the
 * services grid.
 */
public class ServiceListFragment extends Fragment {
    public AGActionBarActivity callback;
    public File cacheFile;
    public final List<Node> services = new ArrayList<>();
    private ListView list;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(inflater.getContext());
        list.setVisibility(View.GONE);
        list.setBackgroundResource(R.color.color_poi_background);
        // Row positions match services, because show builds the names in list order.
        list.setOnItemClickListener((parent, view, position, id) -> callback.openService(services.get(position)));
        // File.length() is 0 for a missing file too, so a missing cache also takes the loading
        // branch.
        if (cacheFile.length() > 0) {
            show(JsonRequestHelper.readServicesCache(cacheFile));
        } else {
            new Thread(() -> {
                JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(), false, false);
                List<Node> loaded = JsonRequestHelper.readServicesCache(cacheFile);
                // The adapter must be set on the UI thread, so the result is posted through the
                // list.
                list.post(() -> show(loaded));
            }).start();
        }
        return list;
    }

    private void show(List<Node> loaded) {
        services.clear();
        services.addAll(loaded);
        List<String> names = new ArrayList<>();
        for (Node node : services) {
            names.add(node.getName());
        }
        list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1, names));
    }
}
