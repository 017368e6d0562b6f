/*
 * A click handler that passes the picture's info text and the clicked view's context to
 * LinkOpener.open. That method either shows the text as a toast or opens it as a link.
 */
package hotelinfo;

import android.view.View;

import links.LinkOpener;

/**
 * The information button of a POI card's picture: opens the picture's link, or shows its credit
 * (LinkOpener tells the two apart).
 */
public final class ImageInfoClickListener implements View.OnClickListener {
    public final PoiGridAdapter.PoiViewHolder holder;
    public final String info;

    public ImageInfoClickListener(PoiGridAdapter.PoiViewHolder holder, String info) {
        this.holder = holder;
        this.info = info;
    }

    @Override
    public void onClick(View view) {
        LinkOpener.open(view.getContext(), info);
    }
}
