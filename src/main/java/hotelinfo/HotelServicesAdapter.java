/*
 * Shows a hotel's or a city's service items as cards in a RecyclerView grid, using one inflated
 * layout for several card kinds: a header that holds a shared WebView, a more-info text link, a
 * no-network notice, a trailing spacer and regular image tiles. getItemViewType turns each node's
 * type into a view-type code, the ServiceViewHolder constructor sizes the card for that code and
 * the page variant, and onBindViewHolder fills the content again on every bind. The constructor
 * reads preference maps to set hotelsLoaded and citiesGrid, which decide whether tile images come
 * from AppData.getImageByName or are fetched remotely with Glide. The noNetwork flag is shared
 * adapter state: creating any no-network holder sets it, and it changes how regular tiles bound
 * after that load images and badges.
 */
package hotelinfo;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.ObjectEstimation;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;
import com.cyrotia.mtg.model.hotel.IHotelNode;
import com.cyrotia.mtg.model.hotel.Node;

import app.prefs.PreferencesManager;
import log.Logger;
import network.NetworkUtils;
import storage.FileStorage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class HotelServicesAdapter extends RecyclerView.Adapter {

	/**
	 * Backing list, read by position in getItemCount, getItemViewType and onBindViewHolder; the
	 * constructor takes a raw List and stores it unchanged.
	 */
	public final List<HotelInfoServicesActivity.ServiceItem> items;

	/**
	 * Layout resource inflated for every view type; if it is 0, onCreateViewHolder replaces it
	 * with poi_grid_item_mosaic the first time a holder is created.
	 */
	public int itemLayout;

	public final Activity activity;

	/**
	 * Drawables keyed by node id, checked before any load by name; every use checks it for null
	 * first.
	 */
	public final Map<String, Drawable> drawables;

	/**
	 * The single WebView shown inside the header card; it can sit in only one parent, so binding
	 * moves it between containers.
	 */
	public final WebView webView;

	/**
	 * When true, the no-network card shows network_unavailable instead of no_internet.
	 */
	public final boolean showNetworkMessage;

	/**
	 * Value 2 gives titles a normal 24 sp typeface and sets the shorter height ratios for page
	 * variant 2 tiles.
	 */
	public final int viewMode;

	/**
	 * Read once when the adapter is built and never refreshed; only showLink uses it.
	 */
	public final boolean isOnline;

	// 0 = default layout, 1..4 = grid_item_first_page_p_1..p_4
	public int pageVariant;

	/**
	 * Starts false and becomes true once a holder of the no-network view type (97) is created.
	 * From then on, regular tiles that would use Glide show a gray empty picture instead, and
	 * non-link tiles can show the offline badge.
	 */
	public boolean noNetwork;

	/**
	 * Size info shared with the caller; the constructor may overwrite its width for page variant
	 * 1, and each regular holder sets its card size from that width.
	 */
	public final AGActionBarActivity.SizeInfo sizes;

	/**
	 * A non-blank value enables the more-info row, which shows it with "..." appended.
	 */
	public final String moreInfoText;

	/**
	 * Chooses the hotel or the city media-URL map, and which local-image flag (hotelsLoaded or
	 * citiesGrid) applies to tiles.
	 */
	public final boolean hotelMode;

	/**
	 * Title text colour applied on every bind of a content tile.
	 */
	public final int textColor;

	/**
	 * Label colour: the title background in page variants 0, 2 and 3, and the shadow_LL_2 overlay
	 * in variants 1 and 4.
	 */
	public final int labelColor;

	/**
	 * True when the "hotelsLoad" preference map holds "100" for the current hotel id; hotel-mode
	 * tiles then load images through AppData.getImageByName instead of Glide.
	 */
	public boolean hotelsLoaded;

	/**
	 * True when the "citiesViewMode" preference map holds "100" for the current destination id;
	 * city-mode tiles then load images through AppData.getImageByName instead of Glide.
	 */
	public boolean citiesGrid;

	/**
	 * Stores the inputs and reads the preferences that set the local-image flags, before any
	 * holder exists. It then derives pageVariant from the layout id, which changes card sizes,
	 * margins and label placement.
	 */
	public HotelServicesAdapter(
			final Activity activity,
			final List items,
			final WebView webView,
			final AGActionBarActivity.SizeInfo sizeInfo,
			final int layout,
			final int viewMode,
			final String moreInfoText,
			final int labelColor,
			final int textColor,
			final boolean showNetworkMessage,
			final boolean hotelMode) {
		this.activity = activity;
		this.items = items;
		this.webView = webView;
		drawables = null;
		sizes = sizeInfo;
		itemLayout = layout;
		this.viewMode = viewMode;
		this.labelColor = labelColor;
		this.textColor = textColor;
		this.showNetworkMessage = showNetworkMessage;

		this.moreInfoText = moreInfoText;

		this.hotelMode = hotelMode;
		// A snapshot only: going offline or online later does not change this adapter's link
		// badges.
		isOnline = NetworkUtils.isNetworkAvailable();

		hotelsLoaded = false;

		// With no hotel id the lookup is skipped and hotelsLoaded stays false.
		String hotelId = PreferencesManager.instance.getHotelId();
		if ( hotelId != null ) {
			final HashMap<String, String> hotelsLoadMap =
					(HashMap<String, String>) PreferencesManager.instance.getStringMap("hotelsLoad");
			// Only the exact string "100" sets the flag; a missing entry or any other value leaves
			// it false.
			if (hotelsLoadMap.get(hotelId) != null) {
				if ( Objects.requireNonNull(hotelsLoadMap.get(hotelId)).equals("100") ) {
					hotelsLoaded = true;
				}
			}
		}


		citiesGrid = false;

		// The destination id is used as the key into the citiesViewMode map; only an exact "100"
		// entry sets citiesGrid.
		final String destinationId = PreferencesManager.instance.getDestinationIdOrEmpty();
		final HashMap<String, String> citiesViewModeMap =
				(HashMap<String, String>) PreferencesManager.instance.getStringMap("citiesViewMode");
		if (citiesViewModeMap.get(destinationId) != null) {
			if ( Objects.requireNonNull(citiesViewModeMap.get(destinationId)).equals("100") ) {
				citiesGrid = true;
			}
		}

		// Any layout other than the four first-page grid layouts keeps variant 0.
		pageVariant = 0;
		if (layout == R.layout.grid_item_first_page_p_1) {
			pageVariant = 1;
		} else if (layout == R.layout.grid_item_first_page_p_2) {
			pageVariant = 2;
		} else if (layout == R.layout.grid_item_first_page_p_3) {
			pageVariant = 3;
		} else if (layout == R.layout.grid_item_first_page_p_4) {
			pageVariant = 4;
		}

		// Splits the screen width among sizeInfo.count columns after removing count−1 gaps of 2
		// dp, each gap truncated to whole pixels; this matches the 2 dp right margin given to
		// variant 1 cards on bind. Example: 1080 px wide, density 3, count 3 gives a gap of 6 and
		// (1080 − 12) / 3 = 356. The result is written into the caller's SizeInfo.
		if (pageVariant == 1) {
			sizeInfo.width = ( (float) AGActionBarActivity.displayMetrics.widthPixels -
								(sizeInfo.count - 1) * ((int)(AGActionBarActivity.displayMetrics.density * 2)) ) / sizeInfo.count;
		}

	}

	/**
	 * Resets the recycled holder, then takes one of four branches by node type: header, more-info
	 * link, no-network notice, or content tile. A content tile goes on to set its image, title,
	 * link or offline badge, news count and feedback icon.
	 */
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {

		// Every holder comes from onCreateViewHolder, so this cast always holds.
		ServiceViewHolder holder = (ServiceViewHolder) viewHolder;
		HotelInfoServicesActivity.ServiceItem item = items.get(position);

		holder.node = item.node;
		// Holders are recycled, so the previous node's pending load, resource, drawable, URI and
		// offline background are all cleared. Otherwise the previous node's image would show until,
		// or even after, the new one is set.
		Glide.with(activity).clear(holder.picture);
		holder.picture.setBackground(null);
		holder.picture.setImageResource(0);
		holder.picture.setImageDrawable(null);
		holder.picture.setImageURI(null);
		holder.webAvailability.setImageResource(0);
		holder.webAvailability.setImageDrawable(null);
		holder.webAvailability.setImageURI(null);

		// The margins are changed in place on the card's existing params; the card.requestLayout
		// call further down makes them take effect. Here only variants 0 and 1 are set; later
		// branches set margins again for every variant other than 1.
		ViewGroup.LayoutParams cardLayoutParams = holder.card.getLayoutParams();

		// Example with gridMargin 16: variant 0 gives left 8, top 16, right 8. Variant 1 gives top
		// and right of 2 dp, with the left margin left as it is.
		if (pageVariant == 0) {
			if (cardLayoutParams instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams cardMargins =
						(ViewGroup.MarginLayoutParams) cardLayoutParams;
				cardMargins.leftMargin = AGActionBarActivity.gridMargin / 2;
				cardMargins.topMargin = AGActionBarActivity.gridMargin;
				cardMargins.rightMargin = AGActionBarActivity.gridMargin / 2;
			}
		} else if (pageVariant == 1) {
			if (cardLayoutParams instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams cardMargins =
						(ViewGroup.MarginLayoutParams) cardLayoutParams;
				cardMargins.topMargin = (int) (AGActionBarActivity.displayMetrics.density * 2);
				cardMargins.rightMargin = (int) (AGActionBarActivity.displayMetrics.density * 2);
			}
		}

		// shadow_LL_2 exists only in some layouts, so each use checks it for null.
		LinearLayout shadowLayout = holder.itemView.findViewById(R.id.shadow_LL_2);

		if (holder.node.getType() != null && holder.node.getType().equals("header")) {
			holder.mainContent.setVisibility(View.GONE);
			holder.noNetworkLayout.setVisibility(View.GONE);
			holder.moreInfoLink.setVisibility(View.GONE);

			if (webView != null) {
				holder.webContainer.setVisibility(View.VISIBLE);

				// The one shared WebView is added only if this container is still empty, so
				// rebinding the header never adds it twice; a new header holder takes it from the
				// container that still holds it.
				if ( holder.webContainer.getChildCount() == 0 ) {
					if (webView.getParent() != null) {
						((ViewGroup) webView.getParent()).removeView(webView);
					}
					holder.webContainer.addView(webView);
				}

				// marginFactor doubles the grid margins for variants 2–4. Example with gridMargin
				// 16: factor 1 gives 8/16/8, factor 2 gives 16/32/16.
				if (cardLayoutParams instanceof ViewGroup.MarginLayoutParams) {
					if (pageVariant != 1) {
						int marginFactor = pageVariant > 1 ? 2 : 1;
						ViewGroup.MarginLayoutParams cardMargins =
								(ViewGroup.MarginLayoutParams) cardLayoutParams;
						cardMargins.leftMargin = marginFactor * AGActionBarActivity.gridMargin / 2;
						cardMargins.topMargin = marginFactor * AGActionBarActivity.gridMargin;
						cardMargins.rightMargin = marginFactor * AGActionBarActivity.gridMargin / 2;
					}
				}
			} else {
				holder.webContainer.setVisibility(View.GONE);
			}

		} else if (holder.node.getType() != null && holder.node.getType().equals("hotelNewsMoreInfoLink")
				        && moreInfoText != null && !moreInfoText.isEmpty()) {
			// The bind requires moreInfoText to be non-empty; a more-info node with empty text
			// falls through to the content branch.
			holder.mainContent.setVisibility(View.GONE);
			holder.noNetworkLayout.setVisibility(View.GONE);
			holder.webContainer.setVisibility(View.GONE);
			holder.moreInfoLink.setVisibility(View.VISIBLE);

			String moreInfoTextToDisplay = moreInfoText + "...";
			holder.moreInfoLink.setText(moreInfoTextToDisplay);

		} else if (holder.node.getType() != null && holder.node.getType().equals("noNetworkItem")) {
			// Takes the card's full width, fixed in the holder constructor; the margins below
			// follow the same factor rule as the header.
			holder.noNetworkLayout.setVisibility(View.VISIBLE);
			holder.mainContent.setVisibility(View.GONE);
			holder.webContainer.setVisibility(View.GONE);
			holder.moreInfoLink.setVisibility(View.GONE);

			if (cardLayoutParams instanceof ViewGroup.MarginLayoutParams) {
				if (pageVariant != 1) {
					int marginFactor = pageVariant > 1 ? 2 : 1;
					ViewGroup.MarginLayoutParams cardMargins =
							(ViewGroup.MarginLayoutParams) cardLayoutParams;
					cardMargins.leftMargin = marginFactor * AGActionBarActivity.gridMargin / 2;
					cardMargins.topMargin = marginFactor * AGActionBarActivity.gridMargin;
					cardMargins.rightMargin = marginFactor * AGActionBarActivity.gridMargin / 2;
				}
			}

			// no_internet is the default text, replaced when showNetworkMessage is true; the drop
			// shadow (radius 10, offset 5,5, black) keeps the text readable over the card.
			holder.noNetworkText.setText(activity.getResources().getString(R.string.no_internet));

			holder.noNetworkText.setShadowLayer(10, 5, 5,
					activity.getResources().getColor(R.color.color_black));

			if (showNetworkMessage) {
				holder.noNetworkText.setText(activity.getResources().getString(R.string.network_unavailable));
			}
		} else {
			// empty auxiliary items skip the content and click setup
			if (holder.node.getType() == null || !holder.node.getType().equals("emptyAuxiliaryItem")) {
				// Only this block sets visibility, margins and click handling; emptyAuxiliaryItem
				// nodes skip it but still run the image, title and badge code below.
				holder.mainContent.setVisibility(View.VISIBLE);
				holder.noNetworkLayout.setVisibility(View.GONE);
				holder.webContainer.setVisibility(View.GONE);
				holder.moreInfoLink.setVisibility(View.GONE);

				if (cardLayoutParams instanceof ViewGroup.MarginLayoutParams) {
					if (pageVariant != 1) {
						int marginFactor = pageVariant > 1 ? 2 : 1;
						ViewGroup.MarginLayoutParams cardMargins =
								(ViewGroup.MarginLayoutParams) cardLayoutParams;
						cardMargins.leftMargin = marginFactor * AGActionBarActivity.gridMargin / 2;
						cardMargins.topMargin = marginFactor * AGActionBarActivity.gridMargin;
						cardMargins.rightMargin = marginFactor * AGActionBarActivity.gridMargin / 2;
					}
				}


				// noClick comes from the item on each bind; onClick checks the same field and
				// returns at once, so a non-clickable card does nothing even if a listener is set.
				holder.noClick = item.noClick;
				LinearLayout noClickShadowLayout = holder.itemView.findViewById(R.id.shadow_LL);
				ImageView noClickShadowImage = holder.itemView.findViewById(R.id.shadow_IV);
				if (holder.noClick) {
					holder.card.setClickable(false);
					holder.card.setFocusable(false);
				} else {
					// The ripple foreground and the listener are set only for clickable tiles; the
					// holder itself handles the click.
					holder.card.setForeground( activity.getResources()
                       .getDrawable(R.drawable.ripple_effect_4) );
					holder.card.setClickable(true);
					holder.card.setFocusable(true);
					holder.card.setOnClickListener(holder);
				}
				// Non-clickable tiles show the shadow_LL and shadow_IV overlays and hide
				// shadow_LL_2; clickable tiles do the reverse. Each view is null-checked because a
				// layout may lack it.
				if (holder.noClick) {
					if(noClickShadowLayout != null) {
						noClickShadowLayout.setVisibility(View.VISIBLE);
					}
					if(noClickShadowImage != null) {
						noClickShadowImage.setVisibility(View.VISIBLE);
					}
					if(shadowLayout != null) {
						shadowLayout.setVisibility(View.GONE);
					}
				} else {
					if(noClickShadowLayout != null) {
						noClickShadowLayout.setVisibility(View.GONE);
					}
					if(noClickShadowImage != null) {
						noClickShadowImage.setVisibility(View.GONE);
					}
					if(shadowLayout != null) {
						shadowLayout.setVisibility(View.VISIBLE);
					}
				}
			}

			// Needed because the margin fields above were changed on the existing params rather
			// than set through setLayoutParams.
			holder.card.requestLayout();

			// Only the show_on_map node gets an explicit image name, taken from
			// hotelInfoDoc.mapNodeImage.
			String imageName = null;
			AppDataContainer data =
					AppData.getInstance().getContainer();
			if (data != null && holder.node.getId() != null && holder.node.getId().equals("show_on_map")) {
				imageName = data.hotelInfoDoc.mapNodeImage;
			}
			String imageUrl = null;
			if (imageName != null && !imageName.isEmpty() && data.hotelMediaUrls != null
					&& data.hotelMediaUrls.containsKey(imageName)) {
				// The URL is the base path stored for the name followed by the name itself; for
				// example, base "media/h1/" and name "map.jpg" give "media/h1/map.jpg".
				imageUrl = data.hotelMediaUrls.get(imageName) + imageName;
			}
			if (imageUrl != null) {
				Drawable emptyPicture =
						activity.getResources().getDrawable(R.drawable.empty);
				Drawable drawable = AppData.getInstance().
						getImageByName(imageUrl, holder.picture, activity,
						emptyPicture, false);
				// If getImageByName returns null, the node's own image resource is used, or the
				// empty drawable when that id is 0.
				if (drawable != null) {
					holder.picture.setImageDrawable(drawable);
				} else {
					int imageId = holder.node.getImageId();
					if (imageId == 0) {
						holder.picture.setImageResource(R.drawable.empty);
					} else {
						holder.picture.setImageResource(imageId);
					}
				}

			} else if (AppData.getInstance().checkNodeImage(holder.node) ||
					(AppData.getInstance().checkNodeMainImage(holder.node) &&
				      drawables != null)) {
				// Reached when AppData accepts the node's image, or its main image while a
				// drawables map is present. A drawable cached under the node id wins; otherwise a
				// media path (prefix) is built from the node's image name.
				Drawable image = null;
				if (drawables != null && drawables.get(holder.node.getId()) != null) {
					image = drawables.get(holder.node.getId());
					if (image != null) {
						holder.picture.setImageDrawable(image);
					}
				}

				// Element 2 of the main-images array, or else of the first images entry, is used
				// both as the key into the media-URL map and as the suffix of the path. Any
				// exception here, such as an empty images list, is logged and leaves prefix null.
				String prefix = null;
				if(image == null) {
					try {
						if (data != null) {
							String mainImageName = null;
							if (holder.node.getMainImages() != null) {
								mainImageName = holder.node.getMainImages()[2];
							} else {
								mainImageName = holder.node.getImages().get(0)[2];
							}
							if ( hotelMode ) {
								if (data.hotelMediaUrls != null && data.hotelMediaUrls.containsKey(mainImageName)) {
									prefix = data.hotelMediaUrls.get(mainImageName) + mainImageName;
								}
							} else {
								if (data.cityMediaUrls != null && data.cityMediaUrls.containsKey(mainImageName)) {
									prefix = data.cityMediaUrls.get(mainImageName) + mainImageName;
								}
							}
						}
					} catch (Exception e) {
						Logger.error("HotelInfoRecyclerServicesAdapterFirstPage", "Exception!!!", e);
					}
					// Four paths: with the mode's local flag set, the image comes from
					// AppData.getImageByName; without it, Glide fetches it from a fixed remote
					// base joined to the prefix. When noNetwork is true, a gray background and the
					// empty drawable are shown instead.
					if (prefix != null) {
						if ( hotelMode ) {
							if (hotelsLoaded) {
								final Drawable emptyPicture =
										activity.getResources().getDrawable(R.drawable.empty);
								final Drawable drawable = AppData.getInstance().
										getImageByName(prefix, holder.picture, activity,
												emptyPicture, false);
								if (drawable != null) {
									holder.picture.setImageDrawable(drawable);
								}
							} else {
								if ( !noNetwork ) {
									// centerCrop fills the tile, and the transparent spinner frame
									// shows until the load completes; the Glide.with(...).clear
									// call at the start of the bind cancels this load if the
									// holder is reused.
									Glide.with(activity)
											 .load("https://media.example/pub" + prefix)
											 .centerCrop()
											 .placeholder(R.drawable.spinner_frame_transparent)
											 .into(holder.picture);
								} else {
									// This gray background is set only on this path; the next
									// bind of the holder clears it.
									holder.picture.setBackgroundColor(
											activity.getResources().getColor(R.color.color_light_gray_transparent)
									);
									holder.picture.setImageResource(R.drawable.empty);
								}
							}
						} else {
							if (citiesGrid) {
								final Drawable emptyPicture =
										activity.getResources().getDrawable(R.drawable.empty);
								final Drawable drawable = AppData.getInstance().
										getImageByName(prefix, holder.picture, activity,
												emptyPicture, false);
								if (drawable != null) {
									holder.picture.setImageDrawable(drawable);
								}
							} else {
								if ( !noNetwork ) {
									// Same as the hotel branch, for city-mode tiles when
									// citiesGrid is false.
									Glide.with(activity)
											 .load("https://media.example/pub" + prefix)
											 .centerCrop()
											 .placeholder(R.drawable.spinner_frame_transparent)
											 .into(holder.picture);
								} else {
									holder.picture.setBackgroundColor(
											activity.getResources().getColor(R.color.color_light_gray_transparent)
									);
									holder.picture.setImageResource(R.drawable.empty);
								}
							}
						}
					} else {
						// With no media path the tile keeps a spinner frame as its image.
						holder.picture.setImageResource(R.drawable.spinner_frame_transparent);
					}

				}

				// The info button is hidden first and shown only when AppData has info text for
				// the path; its listener gets the holder and that text.
				if (holder.information != null) {
					holder.information.setVisibility(View.GONE);
					String imageInfo = AppData.getInstance().
							getImageInfoByName(prefix);
					if (imageInfo != null) {
						holder.information.setVisibility(View.VISIBLE);

						holder.information.setOnClickListener(
								new ActionClickListener(holder, imageInfo));
					}
				}

			} else {
				
				// Nodes that AppData does not accept for images show their own image resource, or
				// the empty drawable when the id is 0.
				int imageId = holder.node.getImageId();
				if (imageId == 0) {
					holder.picture.setImageResource(R.drawable.empty);
				} else {
					holder.picture.setImageResource(imageId);
				}

			}

			holder.picture.setVisibility(View.VISIBLE);

			// show_on_map nodes always show the where_we_are string instead of the node name.
			holder.title.setText(holder.node.getName());
			if (holder.node.getId() != null && holder.node.getId().equals("show_on_map")) {
				holder.title.setText(activity.getResources().getString(R.string.where_we_are));
			}

			holder.title.setTextColor(textColor);
			if (viewMode == 2) {
				holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				holder.title.setTextSize(24);
			}

			// Variants 1 and 4 tint the semi-transparent shadow_LL_2 overlay (alpha 0.4) rather
			// than the title.
			if (pageVariant == 0
					|| pageVariant == 2
					|| pageVariant == 3) {
				holder.title.setBackgroundColor(labelColor);
			} else if (pageVariant == 1
					   || pageVariant == 4) {
				if ( shadowLayout != null ) {
					shadowLayout.setBackgroundColor(labelColor);
					shadowLayout.setAlpha(0.4f);
				}
			}

			// For LINK nodes the badge depends on the link: showLink decides for an HREF link that
			// has an href, has no mgc_href and does not have weather turned on, and for a
			// node-level href; every other case hides the badge.
			if (holder.node.getType() != null && holder.node.getType().equals(IHotelNode.NODE_TYPE.LINK.name())) {
				if (holder.node.getLink() != null && holder.node.getLink().getActivity() != null) {
					if (holder.node.getLink().getActivity().equals("HREF")) {
						if (holder.node.getLink().getParams() != null && holder.node.getLink().getParams().get("href") != null) {
							if (holder.node.getLink().getParams().get("mgc_href") == null) {
								// Последнее условие - мы рисуем всё кроме ссылок mgc_href

								if (holder.node.getLink().getParams().get("weather") != null
										&& !Objects.requireNonNull(holder.node.getLink().getParams().get("weather")).equals("false")) {
									holder.webAvailability.setVisibility(View.GONE);
								} else {
									// Reached when the weather parameter is absent or exactly
									// "false"; any other value hides the badge. A failure while
									// building the URL also hides the badge instead of ending the
									// bind.
									try {
										String url =
												FileStorage.buildUrl(Objects.requireNonNull(holder.node.getLink().
																													    getParams().get("href")).toString());
										holder.showLink(url);
									} catch (Exception e) {
										holder.webAvailability.setVisibility(View.GONE);
									}
								}
							} else {
								holder.webAvailability.setVisibility(View.GONE);
							}
						} else {
							holder.webAvailability.setVisibility(View.GONE);
						}
					} else {
						holder.webAvailability.setVisibility(View.GONE);
					}
				} else if (holder.node.getHref() != null && holder.node.getHref().get("href") != null ) {
					// Unlike the HREF path above, this call is not inside a try block.
					String url =
							FileStorage.buildUrl(Objects.requireNonNull(holder.node.getHref().get("href")).toString());
					holder.showLink(url);
				} else {
					holder.webAvailability.setVisibility(View.GONE);
				}
			} else if ( !(hotelMode && hotelsLoaded) && !(!hotelMode && citiesGrid) &&
					    noNetwork) {
				// The offline badge shows only when noNetwork is set and the mode's local flag is
				// off: hotelsLoaded in hotel mode, citiesGrid in city mode. Tiles whose images are
				// stored locally never get it.
				int height = activity.getResources().getDimensionPixelSize(R.dimen.wa_height);
				holder.webAvailability.setImageResource(R.drawable.network_off_white_msg);
				// Badge size is height·k tall and 1.5× that wide, with k 3 in portrait
				// and 4 otherwise. Example: wa_height 20 px, k 3 gives 90 × 60.
				int k = AGActionBarActivity.screenOrientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 4;
				// The params class must match the badge's parent: LinearLayout in variant 1,
				// FrameLayout otherwise. The new params start with zero margins, so the grid
				// margins are added afterwards, except in variant 1.
				if (pageVariant == 1) {
					LinearLayout.LayoutParams params =
							new LinearLayout.LayoutParams((int) (height * k * 1.5f), height * k);
					holder.webAvailability.setLayoutParams(params);
				} else {
					FrameLayout.LayoutParams params =
							new FrameLayout.LayoutParams((int) (height * k * 1.5f), height * k);
					holder.webAvailability.setLayoutParams(params);
				}
				ViewGroup.LayoutParams badgeParams =
						holder.webAvailability.getLayoutParams();
				if (badgeParams instanceof ViewGroup.MarginLayoutParams && pageVariant != 1) {
					ViewGroup.MarginLayoutParams badgeMargins =
							(ViewGroup.MarginLayoutParams) badgeParams;
					badgeMargins.leftMargin = AGActionBarActivity.gridMargin;
					badgeMargins.topMargin = AGActionBarActivity.gridMargin;
					holder.webAvailability.requestLayout();
				}

				holder.webAvailability.setVisibility(View.VISIBLE);
			} else {
				holder.webAvailability.setVisibility(View.GONE);
			}

			// Counts news ids not in the last-read set; for example, ids {a, b, c} with {a} read
			// gives a badge of 2. A count of zero hides the badge.
			if (holder.node.getType() != null && holder.node.getType().equals(IHotelNode.NODE_TYPE.NEWS.name())) {
				Set<String> lastIds = AppData.getInstance().getLastReadNews();
				int newCount = 0;
				for (String id : AppData.getInstance().getAllNewsNodesIds()) {
					if (!lastIds.contains(id)) {
						newCount++;
					}
				}
				if (newCount > 0) {
					holder.newsLayout.setVisibility(View.VISIBLE);
					holder.newsCount.setText("" + newCount);
				} else {
					holder.newsLayout.setVisibility(View.GONE);
				}
			} else {
				holder.newsLayout.setVisibility(View.GONE);
			}

			// The feedback icon needs a hotel id and a user database. Any rating that is non-empty
			// and not "0" counts as a given estimate; for example, {service: "0", food: "4"} shows
			// the green check, while all "0" or empty ratings show the question mark.
			if (PreferencesManager.instance.getHotelId() != null && holder.node.getType() != null &&
					holder.node.getType().equals(IHotelNode.NODE_TYPE.FEEDBACK.name()) &&
					UserDb.getInstance(activity) != null) {
				ObjectEstimation objectEstimation = UserDb.getInstance(activity).
						getObjectEstimation(PreferencesManager.instance.getHotelId());
				boolean estimationsAreEmpty = true;
				if (objectEstimation != null && objectEstimation.getEstimations() != null &&
						!objectEstimation.getEstimations().isEmpty()) {
					for (String key : objectEstimation.getEstimations().keySet()) {
						String ratingValue = objectEstimation.getEstimations().get(key);
						if (ratingValue != null && !ratingValue.isEmpty() &&
								!ratingValue.equals("0") ) {
							estimationsAreEmpty = false;
							break;
						}
					}
				}
				holder.feedback.setImageResource( estimationsAreEmpty ? R.drawable.question3 : R.drawable.check_green_small );
				holder.feedback.setVisibility( View.VISIBLE );

				// The first bind of a feedback tile for a hotel stores "1" under that hotel id and
				// saves the map; later binds find the entry and do not write again.
				HashMap<String, String> feedbackAvailabilityMap =
						(HashMap<String, String>) PreferencesManager.instance.getStringMap("feedbackAvailabilityMap");
				if (feedbackAvailabilityMap.get(PreferencesManager.instance.getHotelId()) == null) {
					feedbackAvailabilityMap.put(PreferencesManager.instance.getHotelId(), "1");
					PreferencesManager.instance.putStringMap(feedbackAvailabilityMap, "feedbackAvailabilityMap");
				}

			} else {
				holder.feedback.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * One card per item, headers and spacers included.
	 */
	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Codes: 98 for a header only when a WebView exists, 96 for a more-info node with non-blank
	 * text, 97 for the no-network node, and 95 for an emptyAuxiliaryItem only at the last
	 * position. Everything else, including a header with no WebView or an auxiliary item
	 * elsewhere, gets 99 and regular tile sizing.
	 */
	@Override
	public int getItemViewType(final int position) {

		if (items.get(position).node.getType() != null) {
			if (webView != null && items.get(position).node.getType().equals("header")) {
				return 98;
			}
			if (moreInfoText != null && !moreInfoText.trim().isEmpty() &&
				items.get(position).node.getType().equals("hotelNewsMoreInfoLink")) {
				return 96;
			}
			if (items.get(position).node.getType().equals("noNetworkItem")) {
				return 97;
			}
			if (position == items.size() - 1
					&& items.get(position).node.getType().equals("emptyAuxiliaryItem")) {
				return 95;
			}
		}
		return 99;
	}

	/**
	 * Every view type inflates the same layout; the type only changes sizing and setup in the
	 * ServiceViewHolder constructor.
	 */
	@Override
	@NonNull
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
		if (itemLayout == 0) {
			itemLayout = R.layout.poi_grid_item_mosaic;
		}

		View view =
				LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
		return new ServiceViewHolder(view, viewType);
	}

	/**
	 * Holds the views of one card and, on click, forwards the bound node to the hosting activity;
	 * it reads the outer adapter's sizes, pageVariant, isOnline and activity.
	 */
	public final class ServiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public Node node;
		/**
		 * Reference to the enclosing adapter instance that created this holder.
		 */
		public final HotelServicesAdapter adapter = HotelServicesAdapter.this;
		public final ImageView picture;
		public final TextView information;
		public CardView card;
		public final ImageView webAvailability;
		public final TextView title;
		public boolean noClick;
		public final FrameLayout webContainer;
		public final ImageView feedback;
		public final FrameLayout newsLayout;
		public final TextView newsCount;
		public final FrameLayout mainContent;
		public final RelativeLayout noNetworkLayout;
		public final TextView noNetworkText;
		public final TextView moreInfoLink;

		/**
		 * Finds the card's views once, then sets the card size for the view type; onBindViewHolder
		 * only changes margins, content and visibility later.
		 */
		public ServiceViewHolder(final View itemView, final int viewType) {
			super(itemView);

			card = itemView.findViewById(R.id.card_view_outer);
			webContainer = itemView.findViewById(R.id.web_container);
			title = itemView.findViewById(R.id.title);
			picture = itemView.findViewById(R.id.picture);

			information = itemView.findViewById(R.id.information);
			webAvailability = itemView.findViewById(R.id.webAvailability);
			feedback = itemView.findViewById(R.id.feedback);
			newsLayout = itemView.findViewById(R.id.newsFL);
			newsCount = itemView.findViewById(R.id.newNbrNewsText);

			mainContent = itemView.findViewById(R.id.mainContent);
			noNetworkText = itemView.findViewById(R.id.noNetworkItem);
			noNetworkLayout = itemView.findViewById(R.id.noNetworkItem_RL);

			moreInfoLink = itemView.findViewById(R.id.hotelNewsMoreInfoLink_TV);


			if (viewType == 99) {
				ViewGroup.LayoutParams params = card.getLayoutParams();
				params.width = (int) sizes.width;
				if (pageVariant == 1) {
					card.getLayoutParams().height = (int) (sizes.width);
				} else if (pageVariant == 2) {
					card.getLayoutParams().height = (int) (sizes.width * 0.24f);
					if (viewMode == 2) {
						if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							card.getLayoutParams().height = (int) (sizes.width * 0.18f);
						} else {
							card.getLayoutParams().height = (int) (sizes.width * 0.22f);
						}
					}
				} else if (pageVariant == 3) {
					card.getLayoutParams().height = (int) (sizes.width * 1.2f);
					title.getLayoutParams().height = (int) (sizes.width * 0.4f);
				} else if (pageVariant == 4) {
					card.getLayoutParams().height = (int) (sizes.width);
				} else {
					card.getLayoutParams().height = (int) (sizes.width * 0.6f);
				}
			} else if (viewType == 98) {
				// The header spans the screen less the side margins. Example at 1080 px with
				// gridMargin 16: 1048 by default, 1016 when pageVariant > 1, and in variant 1 the
				// full width plus 2 dp, which covers the 2 dp right margin set on bind.
				DisplayMetrics displayMetrics =
						activity.getResources().getDisplayMetrics();
				int widthPixels = displayMetrics.widthPixels;
				int width = widthPixels - 2 * AGActionBarActivity.gridMargin;
				if (pageVariant == 1) {
					width = widthPixels + (int) (displayMetrics.density * 2);
				} else if (pageVariant > 1) {
					width = widthPixels - 2 * 2 * AGActionBarActivity.gridMargin;
				}
				FrameLayout.LayoutParams params =
						new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
				card.setLayoutParams(params);
			} else if (viewType == 97) {
				// Sizes the notice like the header, but exactly screen-wide in variant 1. Setting
				// noNetwork here means creating the holder, not binding it, switches regular tiles
				// to offline handling for the rest of the adapter's life.
				int widthPixels =
						activity.getResources().getDisplayMetrics().widthPixels;
				int width = widthPixels - 2 * AGActionBarActivity.gridMargin;
				if (pageVariant == 1) {
					width = widthPixels;
				} else if (pageVariant > 1) {
					width = widthPixels - 2 * 2 * AGActionBarActivity.gridMargin;
				}
				FrameLayout.LayoutParams params =
						new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
				card.setLayoutParams(params);
				noNetwork = true;
			} else if (viewType == 96) {
				// The more-info card is transparent, full width, with its content hidden; its
				// click listener is set only here, because onBindViewHolder sets none for this
				// type.
				card.setBackgroundColor(
						AGApplication.context.getResources().getColor(R.color.color_transparent)
				);
				mainContent.setVisibility(View.GONE);
				FrameLayout.LayoutParams params =
						new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				card.setLayoutParams(params);

				card.setClickable(true);
				card.setFocusable(true);
				card.setOnClickListener(this);
			} else if (viewType == 95) {
				// The trailing spacer has no corner radius and no content; its height is half the
				// grid margin in variant 0 and twice it for variants above 1. Variant 1 keeps the
				// inflated params.
				card.setBackgroundColor(AGApplication.context.getResources().getColor(R.color.color_transparent));
				card.setRadius(0.0f);
				mainContent.setVisibility(View.GONE);
				FrameLayout.LayoutParams params;
				// Height examples with gridMargin 16: variant 0 gives 8 px, variants 2–4 give 32
				// px.
				if (pageVariant == 0) {
					params =
							new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AGActionBarActivity.gridMargin / 2);
				} else if (pageVariant > 1) {
					params =
							new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AGActionBarActivity.gridMargin * 2);
				} else {
					return;
				}
				card.setLayoutParams(params);
			}
		}

		/**
		 * For the more-info node the link text turns violet to mark it as visited before the click
		 * is passed on. The card's context must be a HotelInfoServicesActivity, since it receives
		 * the node id and type.
		 */
		@Override
		public void onClick(final View view) {

			if (noClick) {
				return;
			}
			if (node != null) {
				if (node.getId() != null && node.getId().equals("hotelNewsMoreInfoLink")) {
					if ( moreInfoLink != null ) {
						moreInfoLink.setTextColor(activity.getResources().getColor(R.color.color_violet));
						moreInfoLink.invalidate();
					}
				}
			}

			((HotelInfoServicesActivity) view.getContext()).onServiceClick(view, node.getId(), node.getType());

		}

		public final void showLink(final String url) {
			// Shows the offline badge only for http or https URLs when the adapter was built
			// offline; other URLs hide it. The badge is sized and placed like the one in
			// onBindViewHolder, and the shadow_LL overlay is shown with it when present.
			if ((url.startsWith("https://")
				 || url.startsWith("http://")
				)
					&& !isOnline) {
				int height = activity.getResources().getDimensionPixelSize(R.dimen.wa_height);
				webAvailability.setImageResource(R.drawable.network_off_white_msg);
				int k = (AGActionBarActivity.screenOrientation == Configuration.ORIENTATION_PORTRAIT) ? 3 : 4;
				if (pageVariant == 1) {
					LinearLayout.LayoutParams params =
							new LinearLayout.LayoutParams((int) (height * k * 1.5f), height * k);
					webAvailability.setLayoutParams(params);
				} else {
					FrameLayout.LayoutParams params =
							new FrameLayout.LayoutParams((int) (height * k * 1.5f), height * k);
					webAvailability.setLayoutParams(params);
				}
				ViewGroup.LayoutParams badgeParams = webAvailability.getLayoutParams();
				if (badgeParams instanceof ViewGroup.MarginLayoutParams &&
						pageVariant != 1) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) badgeParams;
					params.leftMargin = AGActionBarActivity.gridMargin;
					params.topMargin = AGActionBarActivity.gridMargin;
					webAvailability.requestLayout();
				}
				webAvailability.setVisibility(View.VISIBLE);
				LinearLayout shadowLayout = itemView.findViewById(R.id.shadow_LL);
				if (shadowLayout != null) {
					shadowLayout.setVisibility(View.VISIBLE);
				}
			} else {
				webAvailability.setVisibility(View.GONE);
			}
		}
	}
}
