package listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import hotelinfo.PoiGridAdapter;
import map.PoiItem;

/**
 * Plays a POI's video in the device's player.
 */
public final class VideoClickListener implements View.OnClickListener {
    public final PoiGridAdapter.PoiViewHolder holder;
    public final PoiItem item;
    public final int kind;

    public VideoClickListener(PoiGridAdapter.PoiViewHolder holder, PoiItem item, int kind) {
        this.holder = holder;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Data and type are set in one call because Intent.setData clears the type and setType
        // clears the data.
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse(item.poi.getVideoUrl()), "video/*"));
    }
}
