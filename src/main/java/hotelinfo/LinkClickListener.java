/*
 * Opens the stored URL through LinkOpener.open with the stored context whenever the attached view
 * is clicked.
 */
package hotelinfo;

import android.content.Context;
import android.view.View;

import links.LinkOpener;

public final class LinkClickListener implements View.OnClickListener {
  public final Context context;
  public final String url;

  public LinkClickListener(Context context, String url) {
    this.context = context;
    this.url = url;
  }

  @Override public void onClick(View view) {
    LinkOpener.open(context, url);
  }
}
