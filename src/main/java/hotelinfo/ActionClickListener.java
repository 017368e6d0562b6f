/*
 * Forwards a click to LinkOpener.openInMode with the stored label and the view mode read from the
 * holder's adapter at click time, so a later change of that mode is picked up.
 */
package hotelinfo;

import android.view.View;

import links.LinkOpener;

public final class ActionClickListener implements View.OnClickListener {
  public final HotelServicesAdapter.ServiceViewHolder holder;
  public final String label;

  @Override public void onClick(View view) {
    LinkOpener.openInMode(label, holder.adapter.viewMode);
  }

  public ActionClickListener(HotelServicesAdapter.ServiceViewHolder holder, String label) {
    this.holder = holder;
    this.label = label;
  }
}
