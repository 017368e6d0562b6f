/*
 * Binds a list of PoiItem entries into a RecyclerView grid of cards. Each card's layout and size
 * depend on the item type and on two flags fixed at construction: whether the network was up, and
 * whether the current destination's stored view mode is "100". onCreateViewHolder picks the
 * layout, the PoiViewHolder constructor sizes the card and hides parts per type, and
 * onBindViewHolder fills in the text, distance, image and icons. Card clicks go back to the
 * hosting context, which must implement ItemSelectionCallback, while the footer opens the
 * more-info link instead.
 */
package hotelinfo;

import static com.cyrotia.audioguide.ui.activities.AGActionBarActivity.GRID_MODE;
import static com.cyrotia.audioguide.ui.activities.AGActionBarActivity.MARGIN;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.WebActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIStaticGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ItemSelectionCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.text.StringEscapeUtils;

import network.NetworkUtils;
import map.PoiItem;
import app.prefs.PreferencesManager;
import storage.FileStorage;
import log.Logger;
import androidx.core.graphics.drawable.DrawableCompat;
import listeners.VideoClickListener;

public final class PoiGridAdapter extends RecyclerView.Adapter {
  public final List<PoiItem>    items;
  public final AGActionBarActivity.Sizing           sizing;
  public final Activity                              activity;
  /**
   * Maps an item id to its distance text, which is shown under the distance caption; a null map
   * skips distance handling entirely.
   */
  public Map<String, String>            distances;
  /**
   * Layout for regular cards; it is non-final, so a change only affects holders created
   * afterwards.
   */
  public int                   layoutResId;

  /**
   * Read once in the constructor; layout and sizing choices use this snapshot, while the footer
   * click checks the network again at click time.
   */
  public final boolean networkAvailable;
  public boolean cityViewMode;

  public final boolean         showFooter;
  public final String          displayMode;

  public final int                     backgroundColor;
  public final int                     textColor;

  /**
   * Reused across binds for the MAPONLY address text and cleared before each use.
   */
  public final StringBuilder addressBuilder;
  public final DisplayMetrics displayMetrics;

  /**
   * Position of the first regular item bound, or -1 until one is; it is set once and not reset,
   * and it marks the first row that gets a top margin.
   */
  public int noNetworkPosition;

  public PoiGridAdapter(Activity activity, List items, AGActionBarActivity.Sizing sizing, Map distances,
                 int backgroundColor, int textColor, boolean showFooter, String displayMode) {
    this.items = items;
    this.sizing                 = sizing;
    this.layoutResId            = R.layout.grid_item_nd;
    this.distances              = distances;
    this.activity = activity;

    this.backgroundColor             = backgroundColor;
    this.textColor                   = textColor;

    this.showFooter = showFooter;
    this.displayMode = displayMode;

    this.networkAvailable = NetworkUtils.isNetworkAvailable();

    // The destination counts as city view mode only when the stored view mode for the current
    // destination id equals "100"; a missing entry leaves it false.
    boolean cityViewMode = false;
    String curCityId = PreferencesManager.instance.getDestinationIdOrEmpty();
    HashMap<String, String> citiesViewModes =
            (HashMap) PreferencesManager.instance.getStringMap("citiesViewMode");
    if (citiesViewModes.get(curCityId) != null) {
      if (Objects.requireNonNull(citiesViewModes.get(curCityId)).equals("100")) {
        cityViewMode = true;
      }
    }
    this.cityViewMode = cityViewMode;

    this.addressBuilder = new StringBuilder();
    this.displayMetrics = activity.getResources().getDisplayMetrics();

    this.noNetworkPosition = -1;
  }

  /**
   * The item type doubles as the view type, so onCreateViewHolder and the holder constructor both
   * branch on it.
   */
  @Override
  public int getItemViewType(int position) {
    return items.get(position).getType();
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater; int res;
    // Type 5 has its own layout and type 7 always uses the web layout; types 8 and 6 use
    // layoutResId, and any other type uses layoutResId only when the network was up or city view
    // mode is on, otherwise the web layout.
    if (viewType == 5) {
      inflater = LayoutInflater.from(parent.getContext());
      res = R.layout.poi_grid_item_mosaic_no_money_2;
    } else if (viewType != 7 && (viewType == 8 || viewType == 6 || networkAvailable || cityViewMode)) {
      inflater = LayoutInflater.from(parent.getContext());
      res = layoutResId;
    } else {
      inflater = LayoutInflater.from(parent.getContext());
      res = R.layout.poi_grid_item_mosaic_web;
    }
    return new PoiViewHolder(inflater.inflate(res, parent, false), viewType, sizing);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    PoiViewHolder poiViewHolder = (PoiViewHolder) holder;
    final PoiItem item = items.get(position);

    // Any exception while binding is logged, leaving the holder partly bound instead of crashing
    // the list.
    try {
      // Holders are recycled, so the previous item's picture is cleared before the new one loads.
      if (poiViewHolder.pictureView != null) {
        poiViewHolder.pictureView.setImageResource(0);
        poiViewHolder.pictureView.setImageDrawable(null);
        poiViewHolder.pictureView.setImageURI(null);
      }

      // Margins are reset on every bind because a recycled card may still carry the larger margins
      // set for the no-network banner or the first row.
      ViewGroup.LayoutParams cardParams = poiViewHolder.cardView.getLayoutParams();
      if (cardParams instanceof ViewGroup.MarginLayoutParams) {
        ((ViewGroup.MarginLayoutParams) cardParams).leftMargin = MARGIN / 2;
        ((ViewGroup.MarginLayoutParams) cardParams).topMargin = 0;
        ((ViewGroup.MarginLayoutParams) cardParams).rightMargin = MARGIN / 2;
        ((ViewGroup.MarginLayoutParams) cardParams).bottomMargin = MARGIN;
        poiViewHolder.cardView.requestLayout();
      }
      poiViewHolder.item = item;

      String itemDescription = null;
      // Type 1 is a text-only info card; a board of "search_no_results" also gives it a top
      // margin.
      if (item.getType() == 1) {
        ViewGroup.LayoutParams searchNoResultsParams = poiViewHolder.cardView.getLayoutParams();
        if (item.poi.getBoard() != null && item.poi.getBoard().equals("search_no_results") &&
                cardParams instanceof ViewGroup.MarginLayoutParams) {
          ((ViewGroup.MarginLayoutParams) searchNoResultsParams).leftMargin = MARGIN / 2;
          ((ViewGroup.MarginLayoutParams) searchNoResultsParams).topMargin = MARGIN;
          ((ViewGroup.MarginLayoutParams) searchNoResultsParams).rightMargin = MARGIN / 2;
          ((ViewGroup.MarginLayoutParams) searchNoResultsParams).bottomMargin = MARGIN;
          poiViewHolder.cardView.requestLayout();
        }
        itemDescription = item.getDescription();
        poiViewHolder.infoItemView.setText(itemDescription);

      } else if (item.getType() == 8) {
        if (cardParams instanceof ViewGroup.MarginLayoutParams) {
          ((ViewGroup.MarginLayoutParams) cardParams).leftMargin = MARGIN / 2;
          ((ViewGroup.MarginLayoutParams) cardParams).topMargin = 0;
          ((ViewGroup.MarginLayoutParams) cardParams).rightMargin = MARGIN / 2;
        }

        // The no-network banner shows only at position 0 while offline and outside city view mode;
        // otherwise the card is hidden and collapsed to zero height so it takes no space.
        if (position == 0 && !networkAvailable && !cityViewMode){
          poiViewHolder.cardView.setVisibility(View.VISIBLE);
          poiViewHolder.noNetworkLayout.setVisibility(View.VISIBLE);
          poiViewHolder.noNetworkView.setText(activity.getResources().getString(R.string.no_internet));
          poiViewHolder.noNetworkView.setShadowLayer(10, 5, 5,
              activity.getResources().getColor(R.color.color_black));
          poiViewHolder.cardView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
          if (cardParams instanceof MarginLayoutParams) {
            ((MarginLayoutParams) cardParams).topMargin = MARGIN*2;
            ((MarginLayoutParams) cardParams).bottomMargin = MARGIN*2;
          }
        } else {
          poiViewHolder.cardView.setVisibility(View.GONE);
          poiViewHolder.noNetworkLayout.setVisibility(View.GONE);
          poiViewHolder.cardView.getLayoutParams().height = 0;
          if (cardParams instanceof MarginLayoutParams) {
            ((MarginLayoutParams) cardParams).bottomMargin = 0;
          }
        }
        poiViewHolder.cardView.requestLayout();
        // Banner items need none of the regular card binding below.
        return;

      } else if (item.getType() == 6 && showFooter) {
        SpannableString content = new SpannableString(item.getDescription());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        poiViewHolder.footerView.setText(content);

      } else {
        // The first regular item bound sets the reference, and items less than sizing.columns
        // positions after it (the first row) get a top margin when online or in city view mode.
        // For example, with 2 columns and the first regular item at 1, positions 1 and 2 get it.
        if (noNetworkPosition == -1) noNetworkPosition = position;
        if (noNetworkPosition > -1 && (position < noNetworkPosition + sizing.columns)) {

          if (cardParams instanceof MarginLayoutParams) {
            if (networkAvailable || cityViewMode) {
              ((MarginLayoutParams) cardParams).topMargin = MARGIN;
            }
          }
        }

        String kilometersToItem = null;
        boolean kilometersWasSet = false;
        if (distances != null) {
          kilometersToItem = distances.get(item.getId()); //km
          // The distance stays hidden for type 5, for missing or empty text, or when the layout
          // has no distance view.
          if ((poiViewHolder.item.getType() == 5 || kilometersToItem == null || kilometersToItem.isEmpty())
                  || poiViewHolder.distanceView == null) {
            if (poiViewHolder.distanceView != null) {
              poiViewHolder.distanceView.setVisibility(View.GONE);
            }
          } else {
            kilometersWasSet = true;
            poiViewHolder.distanceView.setVisibility(View.VISIBLE);
            String strCaption = activity.getString(R.string.distance_caption);
            String strCompound = strCaption + "\n" + kilometersToItem.trim();
            poiViewHolder.distanceView.setText(strCompound);

            // In expanded cards under GRID_MODE 1 or 2, a two-word distance is split over two
            // lines, so "2.5 km" shows as the caption, "2.5" and "km" on three lines; any other
            // shape keeps the single-line value.
            if (GRID_MODE == 1 || GRID_MODE == 2) {
              if (poiViewHolder.expanded) {
                String[] splitEntries = kilometersToItem.trim().split(" ");
                if (splitEntries.length == 2) {
                  String kmDash = splitEntries[0] + "\n" + splitEntries[1]; //km
                  strCaption = activity.getString(R.string.distance_caption);
                  strCompound = strCaption + "\n" + kmDash;
                  poiViewHolder.distanceView.setText(strCompound);
                }
              }
            }
          }
        }

        // Expanded cards in MAPONLY mode show "city, street" instead of the description. If either
        // part is null, the builder holds the text "null" and the description is kept, and any
        // exception, such as one from a missing address, is ignored.
        itemDescription = item.getDescription();
        if (poiViewHolder.expanded) {
          if (displayMode != null && displayMode.equals("MAPONLY")) {
            try {
              addressBuilder.delete(0, addressBuilder.length());
              addressBuilder.append(item.getAddress().getCity());
              addressBuilder.append(", ");
              addressBuilder.append(item.getAddress().getStreet());
              if (!(addressBuilder.toString().trim().isEmpty() || addressBuilder.toString().trim().contains("null"))) {
                itemDescription = addressBuilder.toString();
              }
            } catch (Exception ignored) {}
          }
        }
        // Java escape sequences in the text, such as a literal backslash-n, become real
        // characters; a null description stays null.
        itemDescription = StringEscapeUtils.unescapeJava(itemDescription == null ? null : itemDescription.trim());
        poiViewHolder.titleView.setText(itemDescription);

        poiViewHolder.titleView.setBackgroundColor(backgroundColor);
        poiViewHolder.titleView.setTextColor(textColor);
        // Expanded cards without a distance get equal start and end padding on the title, taken
        // from services_pad_start.
        if (!kilometersWasSet && poiViewHolder.expanded) {
          int kmDistanceViewStartPadding = activity.getResources()
                  .getDimensionPixelSize(R.dimen.services_pad_start);
          poiViewHolder.titleView.setPadding(kmDistanceViewStartPadding, 0, kmDistanceViewStartPadding, 0);
        }

        // The video icon is visible only for a POI with a non-empty video URL, and it is tinted to
        // textColor to match the title.
        if (poiViewHolder.videoIconView != null) {
          poiViewHolder.videoIconView.setVisibility(
              item.poi != null && item.poi.getVideoUrl() != null
                  && !item.poi.getVideoUrl().isEmpty() ? View.VISIBLE : View.GONE);
          poiViewHolder.videoIconView.setOnClickListener(
              new VideoClickListener(poiViewHolder, item, 1));
          Drawable videoIconDrawable = activity.getResources()
              .getDrawable(R.drawable.ic_videocam_wrapper, null);
          DrawableCompat.wrap(videoIconDrawable);
          videoIconDrawable.setTint(textColor);
          poiViewHolder.videoIconView.setImageDrawable(videoIconDrawable);
        }
        // The shown id is the item id, with "-" and the device id appended when one is set (e.g.
        // "12-A"); the tag is "Pos" plus the item id.
        String poiIdDeviceId = item.getId() + "-" + item.poi.getDeviceId();
        if (item.poi.getDeviceId() == null || item.poi.getDeviceId().isEmpty()){
          poiViewHolder.idView.setText(item.getId());
        }else poiViewHolder.idView.setText(poiIdDeviceId);
        poiViewHolder.idView.setTag("Pos" + item.getId());

        // When there are exactly three main photos and the third one's short name is a key of
        // cityMediaUrls, the image is that URL prefix plus the short name; otherwise the item's
        // own image name is used.
        String imageName = null;
        AppDataContainer container = AppData.getInstance().getContainer();
        if (container != null && item.poi != null) {
          String[] photosOfTheCurrentPoi = item.poi.getMainPhotos();
          if (photosOfTheCurrentPoi != null && photosOfTheCurrentPoi.length == 3 &&
                  container.cityMediaUrls != null && container.cityMediaUrls.containsKey(photosOfTheCurrentPoi[2])) {
            String imageUrlShort = photosOfTheCurrentPoi[2];
            String imageUrlPrefix = container.cityMediaUrls.get(imageUrlShort);
            imageName = imageUrlPrefix +  imageUrlShort;
          }
        }
        if (imageName == null) imageName = item.getImageName();

        // Anything before the first "city" is cut off, so "/data/city/a.jpg" becomes "city/a.jpg".
        if (imageName != null) {
          if (imageName.contains("city")) {
            imageName = imageName.substring(imageName.indexOf("city"));
          }
        }

        if (imageName != null) {
          //SHOW THE IMAGE
          if (poiViewHolder.pictureView != null) {
            // City view mode loads the image by name from AppData with an empty fallback drawable.
            // Online loads go through Glide, centre-cropped with a spinner placeholder, and
            // offline the card shows a gray background with an empty image.
            if (cityViewMode) {
              Drawable defaultDrawable = activity.getResources().getDrawable(R.drawable.empty, null);
              Drawable imageLogoDrawable = AppData.getInstance().getImageByName(
                  imageName, poiViewHolder.pictureView, activity,
                  defaultDrawable, false);
              if (imageLogoDrawable != null) {
                poiViewHolder.pictureView.setImageDrawable(imageLogoDrawable);
              }
            } else  if (networkAvailable) {
              // A "/" is inserted only when the name lacks a leading one, so "city/a.jpg" is
              // appended as "/city/a.jpg".
              String imageUrl = "https://media.example/pub" + (imageName.startsWith("/") ? "" : "/") + imageName;
              Glide.with(activity).load(imageUrl).centerCrop().
                  placeholder(R.drawable.spinner_frame_transparent).into(poiViewHolder.pictureView);
            } else {
               poiViewHolder.pictureView.setBackgroundColor(
                   activity.getResources().getColor(R.color.color_light_gray_transparent));
                poiViewHolder.pictureView.setImageResource(R.drawable.empty);
            }
          }

          // The info button stays hidden unless AppData has info for this image name, which is
          // then handed to its click listener.
          if (poiViewHolder.infoView != null) {
            poiViewHolder.infoView.setVisibility(View.GONE);
            String info = AppData.getInstance().getImageInfoByName(imageName);
            if (info != null) {
              poiViewHolder.infoView.setVisibility(View.VISIBLE);
              poiViewHolder.infoView.setOnClickListener(
                  new ImageInfoClickListener(poiViewHolder, info));
            }
          }
        } else {
          // With no image name, the picture shows the spinner frame.
          if (poiViewHolder.pictureView != null)
            poiViewHolder.pictureView.setImageResource(R.drawable.spinner_frame_transparent);
        }

      }

    } catch (Exception e) {
      Logger.error("HotelInfoPoiStaticGridAdapterND", "Exception!!!", e);
    }
  }

  public final class PoiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public PoiItem item;
    /**
     * True for type 7 cards and for regular cards created offline outside city view mode; binding
     * then uses the short card form, with the address text and the split distance.
     */
    public boolean expanded = false;
    public TextView titleView;
    public TextView distanceView;
    public final TextView idView;
    public final TextView infoView;
    public ImageView pictureView;
    public ImageView videoIconView;

    public CardView cardView;
    public RelativeLayout noNetworkLayout;
    public TextView noNetworkView;

    public LinearLayout footerLayout;
    public TextView footerView;
    public TextView infoItemView;

    public PoiViewHolder(View view, int viewType, AGActionBarActivity.Sizing sizing) {
      super(view);

      cardView = view.findViewById(R.id.card_view_outer);
      titleView    = view.findViewById(R.id.title);
      distanceView = view.findViewById(R.id.distanceToPoi);
      idView = view.findViewById(R.id.poiId);
      pictureView = view.findViewById(R.id.picture);
      infoView = view.findViewById(R.id.information);
      videoIconView = view.findViewById(R.id.videoIcon);

      // Types 1, 8 and 6 (with showFooter) become flat, full-width, content-height cards with the
      // picture and title hidden. Only these types look up their extra views, and the matching
      // bind branches rely on them.
      if (viewType == 1) {
        infoItemView = view.findViewById(R.id.infoItem);
        infoItemView.setVisibility(View.VISIBLE);
        pictureView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        cardView.setCardElevation(0);
        cardView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        cardView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
      } else  if (viewType == 8) {
        noNetworkLayout = view.findViewById(R.id.noNetworkItem_RL);
        noNetworkLayout.setVisibility(View.VISIBLE);
        noNetworkView = view.findViewById(R.id.noNetworkItem);
        pictureView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        cardView.setCardElevation(0);
        cardView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        cardView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
      } else if (viewType == 6 && showFooter) {
        footerLayout = view.findViewById(R.id.footerLL);
        footerLayout.setVisibility(View.VISIBLE);
        footerView = view.findViewById(R.id.footer);
        pictureView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        cardView.setCardElevation(0);
        cardView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        cardView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        footerLayout.setOnClickListener(this);
      } else {
        // Regular cards take their width from sizing and their height as a fraction of it: 0.7
        // online or in city view mode, otherwise 0.3 or 0.23 depending on GRID_MODE. With a width
        // of 300 px that gives 210, 90 or 69.
        cardView.getLayoutParams().width = (int) sizing.width;
        cardView.setOnClickListener(this);
        cardView.setClickable(true);
        // Type 7 sets the height of the item's root view, not of the card, from the card width.
        if (viewType == 7) {
          expanded = true;
          if (GRID_MODE != 0) {
            view.getLayoutParams().height = (int) (cardView.getLayoutParams().width * 0.3f);
          } else {
            view.getLayoutParams().height = (int) (cardView.getLayoutParams().width * 0.23f);
          }
        } else {
          if (networkAvailable || cityViewMode){
            cardView.getLayoutParams().height = (int) (sizing.width * 0.7f);
          } else {
            expanded = true;
            if (GRID_MODE != 0) {
              cardView.getLayoutParams().height = (int) (sizing.width * 0.3f);
            } else {
              cardView.getLayoutParams().height = (int) (sizing.width * 0.23f);
            }
          }
        }
        cardView.setForeground(activity.getResources().getDrawable(
                R.drawable.ripple_effect_4, null));
      }

      // Titles shrink to 14sp when each column would be under 270dp wide. For example, a 1080 px
      // screen at density 2.625 is 411 dp, so 2 columns give 205 dp each and the smaller text.
      int target = 270;
      int widthInDp = (int) (displayMetrics.widthPixels / displayMetrics.density);
      if (widthInDp / sizing.columns < target) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
      }
    }

    /**
     * A click on a view whose string form contains "footer", inside a
     * HotelInfoPOIStaticGridActivity, opens that activity's more-info link. Every other click
     * reports the item id to the context, which must implement ItemSelectionCallback or the cast
     * fails.
     */
    @Override public void onClick(View view) {
      Context context = view.getContext();
      if (view.toString().contains("footer") && footerView != null &&
              context instanceof HotelInfoPOIStaticGridActivity) {
        // The footer turns violet once clicked, even when the network is down.
        footerView.setTextColor(activity.getResources().getColor(R.color.color_violet));
        HotelInfoPOIStaticGridActivity activity = (HotelInfoPOIStaticGridActivity) context;
        if (NetworkUtils.isNetworkAvailable()) {
          Intent intent;
          // Links that AppData accepts for the embedded browser open in WebActivity under key_url;
          // others go to an external ACTION_VIEW intent with the FileStorage URI.
          if (AppData.useEmbededBrowser(activity.info.getMoreInfoLink())) {
            intent = new Intent(activity, WebActivity.class);
            intent.putExtra("key_url", activity.info.getMoreInfoLink());
          } else {
            intent = new Intent(Intent.ACTION_VIEW, FileStorage.getUri(activity.info.getMoreInfoLink()));
          }
          activity.startActivity(intent);
          activity.overridePendingTransition(R.anim.move_in, R.anim.move_out);
        } else {
          AGActionBarActivity.showToast(activity.getResources().getString(R.string.network_unavailable));
        }
      } else ((ItemSelectionCallback) context).onItemSelected(view, item.getId());
    }
  }
}
