/*
 * Shows the detail page for one point of interest, resolving its id from the intent first through
 * the in-memory data and then through the search databases, and closing at once if neither has it.
 * onCreate builds the whole page once: the header, the favourite star, an HTML description, a
 * strip of images and video thumbnails, an icon slider with arrows, the details and PDF views, and
 * a grid of the offers and banners that belong to this poi together with their coupons. onResume
 * rebuilds the coupons, refreshes the detail views and starts the image auto-scroll, which stops
 * for good once onPause or a touch sets userScrolling; the arrow touch handler and the auto-scroll
 * share scrollAnimator. The load-partner action resets the shared AppData map state, writes the
 * partner's hotel settings and a partner record into PreferencesManager, starts a sync and
 * replaces the whole task with the hotel entry screen.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.OffersAdapter;
import eventbus.EventBus;
import app.callbacks.DrawableSupplier;
import callbacks.PoiActionHandler;
import app.callbacks.UiTask;
import events.Event;
import events.EventListener;
import events.PartnerStatusEvent;
import app.filter.InternalLinkMovementMethod;
import log.Logger;
import network.NetworkUtils;
import offers.CouponHelper;
import offers.Offer;
import offers.OfferRepository;
import map.PoiItem;
import app.prefs.PreferencesManager;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.ServiceListFragment;
import com.cyrotia.audioguide.ui.activities.chat.ChatPreloadRunnable;
import com.cyrotia.audioguide.ui.components.hotels.CouponView;
import com.cyrotia.audioguide.ui.components.hotels.DetailsView;
import com.cyrotia.audioguide.ui.components.hotels.LoadPartnerButtonView;
import com.cyrotia.audioguide.ui.components.hotels.PdfAttachmentsView;
import com.cyrotia.audioguide.workers.SubscribeWorkerHotelSystemMessages;
import com.cyrotia.model.VideoFile;
import com.cyrotia.model.ads.AdsAction;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.mobile.Poi;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Besides being an activity, this class is its own touch listener for the icon-slider arrows, the
 * selection callback for the service list and the offers, and the supplier of the page background
 * drawable.
 */
public class HotelInfoPOIBusinessActivity extends AGActionBarActivity implements View.OnTouchListener, ItemSelectionCallback, PoiActionHandler, DrawableSupplier {

    public static final int INITIAL_STATE = 0;

    public CouponView couponView;
    /**
     * Raw list that onCreate fills with the ad offer's coupons and then every matching offer's
     * coupons; onResume clears it and fills it again.
     */
    public ArrayList coupons = new ArrayList<>();
    public PoiItem poi = null;
    public DetailsView detailsView;
    public LoadPartnerButtonView partnerButtonView;
    public PdfAttachmentsView pdfAttachmentsView;
    public String poiId;
    public String activityTitle = "";
    public int iconSize;
    public FrameLayout webContainer;
    public TextView descriptionView;
    /**
     * Offers of type SPE or BNR linked to this poi, either by poiId or through getPoiIds; stays
     * null when onCreate finishes early because no poi was found.
     */
    public ArrayList<Offer> offers;
    // The ad that opened this screen, if any
    public Offer adOffer;
    public RecyclerView bannersRecyclerView;
    public LinearLayout iconsPanel;
    public LinearLayout imagesList;
    public ImageButton favoriteButton;

    /**
     * Set to true in onStart and to false just before the load-partner action leaves, so onDestroy
     * records this page as the last one only when the page closes any other way.
     */
    public boolean shouldClearPoiState;
    /**
     * True from an arrow ACTION_DOWN until its ACTION_UP, so further down events are swallowed
     * instead of starting a second animation.
     */
    public boolean scrollAnimating;
    /**
     * Shared by startImageScroll and onTouch; whichever of them runs last owns it, and ACTION_UP
     * cancels whatever it holds at that moment.
     */
    public ObjectAnimator scrollAnimator;
    public boolean hasLinks;

    /**
     * Fires on every PartnerStatusEvent after onCreate registers it: redraws the details and dims
     * the partner button to half opacity while the network is down.
     */
    public final EventListener poiUpdateListener = new EventListener() {
        @Override
        public final void onEvent(Event event) {
            PartnerStatusEvent partnerEvent = (PartnerStatusEvent) event;
            detailsView.refresh();
            partnerButtonView.button.setAlpha(NetworkUtils.isNetworkAvailable() ? 1.0F : 0.5F);
        }
    };

    public boolean special = false;
    /**
     * Once true, startImageScroll returns before posting its next step, which ends the auto-scroll
     * loop; onResume is the only place that sets it back to false.
     */
    public boolean userScrolling = false;
    /**
     * Index of the next child of imagesList to scroll to; startImageScroll wraps it back to 0
     * after the last child.
     */
    public int scrollStep = 0;


    /**
     * Builds the page in one pass; the order matters because poi must be resolved before anything
     * reads it, and everything after the offers lookup is skipped when this poi has no offers.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LayoutInflater inflater = LayoutInflater.from(this);

        setContentView(R.layout.activity_hotel_info_poi_business);
        // 'Show on the map' card view
        CardView buttonShowOnMap = findViewById(R.id.buttonShowOnMapCV);
        couponView = findViewById(R.id.couponsView);

        TextView textHeader = findViewById(R.id.textHeader);

        // Load partner button
        CardView downloadHotelButton = findViewById(R.id.downloadHotelButtonCV);
        TextView downloadHotelButtonText  = findViewById(R.id.downloadHotelButtonTV);
        favoriteButton = findViewById(R.id.favoriteButton);
        favoriteButton.setVisibility(View.VISIBLE);

        // Without extras poi stays null and the activity finishes below before any view is filled.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            poiId = extras.getString("poiId");
            activityTitle = extras.getString("activityTitle");
            // Looks in the in-memory data first, then falls back to the search databases. The page
            // closes below if neither has the id.
            poi = AppData.getInstance().getPoiById(poiId);

            // Falls back to the first result of a database lookup by id; an empty result leaves
            // poi null.
            if (poi == null) {
                List<Poi> poiList = GlobalSearchHelper.getFromDbsByIds(Collections.singletonList(poiId));
                if (!poiList.isEmpty()) {
                    poi = new PoiItem(poiList.get(0));
                }
            }

            // A poi without a location gets no "show on the map" card.
            if (poi != null && !poi.hasLocation()) {
                buttonShowOnMap.setVisibility(View.GONE);
            }

            special = extras.getBoolean("special");

            // When opened from an ad, that offer's coupons seed the coupon list before the poi's
            // own offers add theirs.
            String offerId = extras.getString("adId");
            if (offerId != null) {
                adOffer = OfferRepository.getInstance().findById(offerId);
                if (adOffer != null) {
                    coupons = (ArrayList) CouponHelper.getInstance().getCoupons(adOffer);
                }
            }
        }
        // Every later step dereferences poi, so the page closes here rather than showing empty
        // views.
        if (poi == null) {
            finish();
            return;
        }

        showPlay = AppData.getInstance().isShowPlay();

        // A fresh start creates the service list fragment; after recreation the retained fragment
        // is found again by its "777" tag and only its callback is reattached, since it would
        // otherwise point to the destroyed activity.
        if (savedInstanceState == null) {
            File file = new File(NetworkUtils.getDataPath() + File.separator + "servicesCache.json");
            // The && binds tighter than ||, so the fragment is created when the cache file exists
            // and is non-empty, or whenever the network is available; otherwise services are
            // marked unavailable.
            if (file.exists() && file.length() != 0 || NetworkUtils.isNetworkAvailable()) {

                servicesFragment = new ServiceListFragment();
                servicesFragment.callback = this;
                // Retaining the instance keeps the fragment across configuration changes, which is
                // why the restore branch looks it up instead of adding a new one.
                servicesFragment.setRetainInstance(true);
                servicesFragment.cacheFile = file;
                FragmentManager fragmentManager = getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.serviceListContainer, servicesFragment, "777");
                fragmentTransaction.commit();
            } else {
                servicesAvailable = false;
            }
        } else {
            // Any failure while looking up or casting the restored fragment is swallowed, leaving
            // servicesFragment as it was.
            try {
                servicesFragment = (ServiceListFragment) getSupportFragmentManager().findFragmentByTag("777");
                if (servicesFragment != null) {
                    servicesFragment.callback = this;
                }
            } catch (Exception e) {
            }
        }

        setupActionBar(activityTitle);

        // Favorite button
        if (FavoritesHelper.isFavorite(poiId))
            favoriteButton.setImageResource(R.drawable.ic_star_24px_wrapper);
        else
            favoriteButton.setImageResource(R.drawable.ic_star_border_24px_wrapper);
        // Each click toggles the favourite: the star icon follows the new state and the toast
        // names the poi; the state is read back from FavoritesHelper on every click, not cached
        // here.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FavoritesHelper.isFavorite(poiId)) {
                    FavoritesHelper.removeFavorite(poiId);
                    favoriteButton.setImageResource(R.drawable.ic_star_border_24px_wrapper);
                    Toast toast = Toast.makeText(
                            HotelInfoPOIBusinessActivity.this, poi.getName()+" "+getString(R.string.favorites_toast_text_removed),
                            Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(
                            HotelInfoPOIBusinessActivity.this, poi.getName()+" "+getString(R.string.favorites_toast_text),
                            Toast.LENGTH_LONG);
                    toast.show();
                    FavoritesHelper.addFavorite(poiId);
                    favoriteButton.setImageResource(R.drawable.ic_star_24px_wrapper);
                }
            }
        });

        // "Load partner" button
        if (downloadHotelButton != null)
            downloadHotelButton.setVisibility(View.GONE);

        // Adjust view sizes
        String description = "";
        // Header padding and text size step up with deviceType: 16/12 dp and 22 sp by default,
        // 18/14 dp and 24 sp for deviceType 1, 20 dp sides with 22 top and 26 bottom and 26 sp for
        // deviceType 2.
        if (poi != null) {
            textHeader.setPadding(
                    (int)(16 * screenMetrics.density),
                    (int)(12 * screenMetrics.density),
                    (int)(16 * screenMetrics.density),
                    (int)(12 * screenMetrics.density));
            int textHeaderSize = 22;

            if (deviceType == 2) {
                textHeaderSize = 26;
                textHeader.setPadding(
                        (int)(20 * screenMetrics.density),
                        (int)(22 * screenMetrics.density),
                        (int)(20 * screenMetrics.density),
                        (int)(26 * screenMetrics.density));
            } else if (deviceType == 1) {
                textHeaderSize = 24;
                textHeader.setPadding(
                        (int)(18 * screenMetrics.density),
                        (int)(14 * screenMetrics.density),
                        (int)(18 * screenMetrics.density),
                        (int)(14 * screenMetrics.density));
            }
            textHeader.setTextSize(textHeaderSize);

            textHeader.setText(poi.getName());

            description = poi.getDescription();

            // Check 'Load partner' button
            if (NetworkUtils.isNetworkAvailable() && downloadHotelButton != null &&
                    downloadHotelButtonText != null &&
                    poi.getPartner() != null &&
                    poi.getPartner().getHotelId() != null &&
                    (PreferencesManager.instance.getHotelId() == null ||
                    !PreferencesManager.instance.getHotelId().equals(poi.getPartner().getHotelId()))) {

                // Shown only when online, the poi has a partner with a hotel id, and that id
                // differs from the stored hotel id, so the hotel already loaded never offers
                // itself again.
                downloadHotelButton.setVisibility(View.VISIBLE);
                // In landscape the width is based on heightPixels, the shorter side; for example
                // deviceType 0 in portrait at 1080 px and density 3 gives 1080 - 40 * 3 = 960 px,
                // while deviceType 2 takes half and deviceType 1 takes 60 percent of the side.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (deviceType == 0) {
                        ViewGroup.LayoutParams layoutParams = downloadHotelButton.getLayoutParams();
                        layoutParams.width = (int)(screenMetrics.heightPixels - screenMetrics.density * 40);
                    } else if (deviceType == 2) {
                        ViewGroup.LayoutParams layoutParams = downloadHotelButton.getLayoutParams();
                        layoutParams.width = (int)((float)screenMetrics.heightPixels * 0.5f);
                    }  else if (deviceType == 1) {
                        ViewGroup.LayoutParams layoutParams = downloadHotelButton.getLayoutParams();
                        layoutParams.width = (int)((float)screenMetrics.heightPixels * 0.6f);
                    }
                } else {
                    if (deviceType == 0) {
                        ViewGroup.LayoutParams layoutParams = downloadHotelButton.getLayoutParams();
                        layoutParams.width = (int)(screenMetrics.widthPixels - screenMetrics.density * 40);
                    } else if (deviceType == 2) {
                        ViewGroup.LayoutParams layoutParams = downloadHotelButton.getLayoutParams();
                        layoutParams.width = (int)((float)screenMetrics.widthPixels * 0.5f);
                    }  else if (deviceType == 1) {
                        ViewGroup.LayoutParams layoutParams = downloadHotelButton.getLayoutParams();
                        layoutParams.width = (int)((float)screenMetrics.widthPixels * 0.6f);
                    }
                }

                // Button text grows with deviceType: 14 sp with 16/12 dp padding, 17 sp with 18/14
                // dp, 20 sp with 20/16 dp.
                int downloadHotelButtonTextTextSize = 14;
                if (deviceType == 2) {
                    downloadHotelButtonTextTextSize = 20;
                    downloadHotelButtonText.setPadding((int)(20 * screenMetrics.density), (int)(16 * screenMetrics.density),
                            (int)(20 * screenMetrics.density), (int)(16 * screenMetrics.density));
                } else if (deviceType == 1) {
                    downloadHotelButtonTextTextSize = 17;
                    downloadHotelButtonText.setPadding((int)(18 * screenMetrics.density), (int)(14 * screenMetrics.density),
                            (int)(18 * screenMetrics.density), (int)(14 * screenMetrics.density));
                } else if (deviceType == 0) {
                    downloadHotelButtonTextTextSize = 14;
                    downloadHotelButtonText.setPadding((int)(16 * screenMetrics.density), (int)(12 * screenMetrics.density),
                            (int)(16 * screenMetrics.density), (int)(12 * screenMetrics.density));
                }

                downloadHotelButtonText.setTextSize(downloadHotelButtonTextTextSize);
            }
        }

        // Adjust description and fill it with HTML content
        webContainer = findViewById(R.id.web_container);
        // The description is a TextView created in code and added to web_container; onDestroy
        // removes it from the container again.
        descriptionView = new TextView(this);
        descriptionView.setTextColor(getResources().getColor(R.color.color_white_true));
        descriptionView.setLinkTextColor(getResources().getColor(R.color.color_blue_true));
        // Selectable and long-clickable text lets the user copy parts of the description.
        descriptionView.setTextIsSelectable(true);
        descriptionView.setFocusable(true);
        descriptionView.setLongClickable(true);
        webContainer.addView(descriptionView);

        iconsPanel = findViewById(R.id.iconsLLPanel);
        LinearLayout offersContainer = findViewById(R.id.hotelInfoBusinessOffersLayout);
        bannersRecyclerView = findViewById(R.id.hotelInfoBannersRecyclerView);
        detailsView = findViewById(R.id.details);
        if (detailsView != null) {
            detailsView.setContext(this);
        }
        partnerButtonView = findViewById(R.id.loadPartner);
        pdfAttachmentsView = findViewById(R.id.pdfView);

        // Layout for Banners & Special offers
        CheckBox showBannersCheckbox = findViewById(R.id.hotelInfoDropdownCheckBox);
        HorizontalScrollView imagesScrollView = findViewById(R.id.imageslScrollView);

        imagesList = findViewById(R.id.imagesList);

        // Any touch on the image strip marks the user as scrolling, which stops the auto-scroll;
        // returning false lets the scroll view still handle the gesture.
        imagesScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                userScrolling = true;
                return false;
            }
        });

        // The banner grid follows the checkbox both at start and on every later change.
        bannersRecyclerView.setVisibility(showBannersCheckbox.isChecked() ? View.VISIBLE : View.GONE);
        showBannersCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bannersRecyclerView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // Services show for every poi type except 5, and for type 5 only when the "special" extra
        // was set.
        showServices = (poi.getType() != 5 || (poi.getType() == 5 && special));

        Map<String, String> data = PreferencesManager.instance.getStringMap("citiesViewMode");
        // True only when the network is unavailable and the stored view mode for the hotel city is
        // missing or "online"; in that case images, videos and the icon slider are all left out.
        boolean isOnlineMode =
                !NetworkUtils.isNetworkAvailable() && (data.get(PreferencesManager.instance.getHotelCityId()) == null || data.get(PreferencesManager.instance.getHotelCityId()).equals("online"));

        if (isOnlineMode) {
            imagesScrollView.setVisibility(View.GONE);
        } else {
            imagesScrollView.setVisibility(View.VISIBLE);
        }

        LinkedList<Drawable> videoList = new LinkedList<>();
        List<Drawable[]> images = new ArrayList<>();
        if (!isOnlineMode) {
            // Each entry is an array of drawables indexed by ImageFilter ordinal;
            // Integer.MAX_VALUE asks for every image of the poi.
            images = AppData.getInstance().getImages(poi, AppData.ImageFilter.MOBILE, Integer.MAX_VALUE);
            for (VideoFile videoFile : poi.getVideos()) {
                videoList.add(AppData.getInstance().getVideoThumbnail(videoFile.getThumbnail()));
            }
        }

        // One listener serves every video thumbnail; each thumbnail is told apart by its tag.
        MultiClickListener clickListener = new MultiClickListener(this, 0);
        // Squash the layout
        for (int i = 0; i < this.imagesList.getChildCount(); i++) {
            // Drops the drawables of any previous children before removing them, so old bitmaps
            // are no longer held by the views.
            View child = this.imagesList.getChildAt(i);
            ImageView imageView = child.findViewById(R.id.picture);
            imageView.setImageDrawable(null);
            imageView.destroyDrawingCache();
        }

        this.imagesList.removeAllViews();
        imagesScrollView.scrollTo(0,0);

        // Tags run on across images and videos: with 3 images and 2 videos the images get 0 to 2
        // and the thumbnails 3 and 4.
        int imageTagId = 0;

        // Layout for images
        if (images != null) {
            for (Drawable[] drawable : images) {
                View imageView = inflater.inflate(R.layout.poi_image_list_item, null);
                ImageView picture = imageView.findViewById(R.id.picture);

                // On deviceType 0 in portrait, a lone image with no videos is stretched to the
                // full screen width with FIT_XY and no padding instead of sitting in the scrolling
                // strip.
                if (deviceType == 0 && images.size() == 1 && videoList.isEmpty() &&
                        getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    imagesScrollView.setLayoutParams(new LinearLayout.LayoutParams(screenMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));

                    FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(screenMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                    this.imagesList.setLayoutParams(scrollParams);

                    LinearLayout.LayoutParams pictureLayoutParams = new LinearLayout.LayoutParams(screenMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                    FrameLayout pictureFrameLayout = imageView.findViewById(R.id.pictureFL);
                    pictureFrameLayout.setPadding(0, 0, 0, 0);
                    pictureFrameLayout.setLayoutParams(pictureLayoutParams);

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);

                    picture.setScaleType(ImageView.ScaleType.FIT_XY);
                    picture.setLayoutParams(layoutParams);
                }

                // Picks the MOBILE variant out of the per-filter drawable array.
                picture.setImageDrawable(drawable[AppData.ImageFilter.MOBILE.ordinal()]);

                // Image ripple
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The ripple foreground needs API 23, hence the version check around it.
                    picture.setClickable(true);
                    picture.setFocusable(true);
                    picture.setForeground(AGApplication.instance.getResources().getDrawable(com.stfalcon.chatkit.R.drawable.ripple_effect_4, null));
                }

                // Images open through their own listener with their index, unlike video
                // thumbnails, which share clickListener.
                final int imageIndex = imageTagId;
                picture.setTag(imageTagId++);
                picture.setOnClickListener(new PoiImageOpenListener(this, imageIndex));
                View playImageView = imageView.findViewById(R.id.videoIcon);
                playImageView.setVisibility(View.GONE);
                this.imagesList.addView(imageView);
            }
        }

        // Layout for video thumbnails
        for (Drawable drawable : videoList) {
            // Thumbnails reuse the image item layout but show the play icon.
            View imageView = inflater.inflate(R.layout.poi_image_list_item, null);
            ImageView picture = imageView.findViewById(R.id.picture);
            picture.setImageDrawable(drawable);
            picture.setTag(imageTagId++);
            picture.setOnClickListener(clickListener);
            View playImageView = imageView.findViewById(R.id.videoIcon);
            playImageView.setVisibility(View.VISIBLE);
            this.imagesList.addView(imageView);
        }

        // Only the temporary lists are cleared; the views keep their drawables.
        videoList.clear();
        if (images != null) {
            images.clear();
        }

        // Re-layout the description once it has been measured
        descriptionView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                    public void onGlobalLayout() {
                        // A height of 0 means the text is not measured yet, so the listener stays
                        // registered until a real layout happens.
                        int h = descriptionView.getMeasuredHeight();
                        if (h > 0) {
                            // Removed right away so the re-layout below runs once and does not
                            // trigger itself again through the layout changes it makes.
                            descriptionView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            Activity activity = (Activity) descriptionView.getContext();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Setting height 0 and hiding, then restoring WRAP_CONTENT and
                                    // showing, forces the text view to measure again at its final
                                    // size.
                                    descriptionView.setLayoutParams(new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT, 0));
                                    descriptionView.setVisibility(View.GONE);
                                    descriptionView.setLayoutParams(new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                    descriptionView.setVisibility(View.VISIBLE);
                                }
                            });

                        }
                    }
                }

        );

        // Build description from HTML source
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Sizes in dp; both sides above 500 dp gives 20 sp text, anything smaller gives 16 sp.
        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;

        if (description != null && !description.isEmpty()) {
            if (dpWidth > 500 && dpHeight > 500) {
                descriptionView.setTextSize(20);
            } else {
                descriptionView.setTextSize(16);
            }

            // The description is wrapped in a minimal html and body before Html.fromHtml turns it
            // into spans.
            String fixedDescription = "<html><body style='margin:0;padding:0;background-color:transparent' >" +
                    description + "</body></html>";

            Spanned hyperlinks = null;
            // FROM_HTML_MODE_LEGACY on API 24 and up keeps the same result as the one-argument
            // call used on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                hyperlinks = Html.fromHtml(fixedDescription, Html.FROM_HTML_MODE_LEGACY);
            } else {
                hyperlinks = Html.fromHtml(fixedDescription);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Searches the raw description, not the spans; the link pattern stops at a space,
                // comma, quote, >, ] or ) and cannot end on a dot, so a sentence-ending period is
                // left out of the match.
                final String TEXT_LINK_REGEX = "([Hh][tT][tT][pP][sS]?:\\/\\/[^ ,'\">\\]\\)]*[^\\. ,'\">\\]\\)])";
                final String HASH_TAG_REGEX = "#[\\w]+";
                final String AT_TAG_REGEX = "@[\\w]+";

                final String[] REGEX_STRINGS = new String[]{TEXT_LINK_REGEX,
                        HASH_TAG_REGEX, AT_TAG_REGEX};

                // The first pattern with a match is enough to set hasLinks, so the loop stops
                // there.
                for (String mReg : REGEX_STRINGS) {
                    Pattern pattern = Pattern.compile(mReg);

                    Matcher matcher = pattern.matcher(description);
                    if (matcher.find()) {
                        hasLinks = true;
                        break;
                    }
                }
            }

            descriptionView.setLinksClickable(true);
            descriptionView.setMovementMethod(InternalLinkMovementMethod.getSharedInstance());
            // The movement method is a shared instance, so its hotelItem and pushId are reset here
            // to keep values set by another screen from applying to this description.
            InternalLinkMovementMethod.getSharedInstance().hotelItem = false;
            InternalLinkMovementMethod.getSharedInstance().pushId = null;
            descriptionView.setText(hyperlinks);
        }

        // Layout for icons slider
        RelativeLayout iconsPanelWrapper = findViewById(R.id.iconsLLPanelWrapper);

        // The icon slider is built only outside online mode; otherwise its wrapper is hidden.
        if (!isOnlineMode) {
            iconsPanelWrapper.setVisibility(View.VISIBLE);
            iconsPanel.removeAllViews();
            iconsPanel.removeAllViewsInLayout();
            LinearLayout.LayoutParams iconsLayoutParams = null;
            int marginAroundSingleIcon = 0;
            // deviceType 0 uses a third of the slider image height per icon and an eighth of that
            // as margin on each side: with a 240 px height, icons are 80 px, margins 10 px and
            // iconSize 100 px.
            if (deviceType == 0) {
                final float viewScale = 3f;
                final float marginScale = 8f;
                float imageHeight = AGApplication.instance.getResources().getDimension(R.dimen.slider_image_height);
                int iconHeight = (int) (imageHeight / viewScale);
                iconsLayoutParams = new LinearLayout.LayoutParams(iconHeight, iconHeight);
                marginAroundSingleIcon = iconHeight / (int) marginScale;
                iconsLayoutParams.leftMargin = marginAroundSingleIcon;
                iconsLayoutParams.rightMargin = marginAroundSingleIcon;
                iconSize = iconsLayoutParams.width + marginAroundSingleIcon * 2;

            } else {
                // Other device types use half the height and a sixth of it as total margin, split
                // in two: with 240 px, icons are 120 px, margins 10 px per side and iconSize 140
                // px.
                final float viewScale = 2f;
                final float marginScale = 6f;
                float imageHeight = AGApplication.instance.getResources().getDimension(R.dimen.slider_image_height);
                int iconHeight = (int) (imageHeight / viewScale);

                iconsLayoutParams = new LinearLayout.LayoutParams(iconHeight, iconHeight);
                marginAroundSingleIcon = iconHeight / (int) marginScale;
                iconsLayoutParams.leftMargin = marginAroundSingleIcon / 2;
                iconsLayoutParams.rightMargin = marginAroundSingleIcon / 2;

                iconSize = iconsLayoutParams.width + marginAroundSingleIcon;
            }

            // iconsPanelWrapper needs top and bottom margins taken from origin single icon layout params
            iconsPanelWrapper = findViewById(R.id.iconsLLPanelWrapper);
            // The wrapper gets twice the icon margin on top and one margin below.
            LinearLayout.LayoutParams
                    layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = marginAroundSingleIcon * 2;
                layoutParams.bottomMargin = marginAroundSingleIcon;
            iconsPanelWrapper.setLayoutParams(layoutParams);

            // Each returned element is added as a View in list order.
            List<?> iconViews = createIconViews(poi, iconsLayoutParams);
            for (int i = 0; i < iconViews.size(); ++i) {
                iconsPanel.addView((View) iconViews.get(i));
            }

            final int numIcons = iconViews.size();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Two icon slots are reserved for the arrows: on a 1080 px screen with iconSize 100,
            // 880 px remain, so 8 icons (800 px) are centred without arrows while 9 icons (900 px)
            // show both arrows.
            final int WIDTH_WITHOUT_ARROWS = metrics.widthPixels - iconSize * 2;

            ImageView leftArrow = findViewById(R.id.iconsLLPanelLeftArrow);
            ImageView rightArrow = findViewById(R.id.iconsLLPanelRightArrow);

            FrameLayout.LayoutParams scrollViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            if (WIDTH_WITHOUT_ARROWS > numIcons * iconSize) {
                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.GONE);

                scrollViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            } else {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);

                // Layout params for left arrow
                RelativeLayout.LayoutParams arrowLayoutLeft = new RelativeLayout.LayoutParams(iconSize - iconsLayoutParams.leftMargin * 2, iconSize - iconsLayoutParams.leftMargin * 2);
                    arrowLayoutLeft.setMargins(iconsLayoutParams.leftMargin, iconsLayoutParams.topMargin, iconsLayoutParams.rightMargin, iconsLayoutParams.bottomMargin);
                // The arrows are as large as one icon, iconSize minus both side margins; the right
                // arrow first gets these params and then its own set aligned to the parent end.
                leftArrow.setLayoutParams(arrowLayoutLeft);
                rightArrow.setLayoutParams(arrowLayoutLeft);

                // Right arrow
                RelativeLayout.LayoutParams arrowLayoutRight = new RelativeLayout.LayoutParams(iconSize - iconsLayoutParams.leftMargin * 2, iconSize - iconsLayoutParams.leftMargin * 2);
                    arrowLayoutRight.setMargins(iconsLayoutParams.leftMargin, iconsLayoutParams.topMargin, iconsLayoutParams.rightMargin, iconsLayoutParams.bottomMargin);
                    arrowLayoutRight.addRule(RelativeLayout.ALIGN_PARENT_END);
                // Without ALIGN_PARENT_END both arrows would sit at the start of the wrapper.
                rightArrow.setLayoutParams(arrowLayoutRight);

                scrollViewLayoutParams.gravity = Gravity.END;
            }

            iconsPanel.setLayoutParams(scrollViewLayoutParams);
        } else {
            iconsPanelWrapper.setVisibility(View.GONE);
        }

        // initServices runs only when showServices allows it.
        if (showServices) {
            initServices();
        }

        // Arrows scroll the icons panel
        ImageView leftArrow = findViewById(R.id.iconsLLPanelLeftArrow);
        // Both arrows get the touch listener even when they are hidden or the slider is not built.
        ImageView rightArrow = findViewById(R.id.iconsLLPanelRightArrow);
        leftArrow.setOnTouchListener(this);
        rightArrow.setOnTouchListener(this);


        // For type 5 without "special", e-mail and web are removed from the details before they
        // reach the views; otherwise a non-empty web address also counts as a link.
        if (poi.getDetails() != null && poi.getType() == 5 && !special) {
            poi.getDetails().setEmail(null);
            poi.getDetails().setWeb(null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && poi.getDetails() != null &&
                poi.getDetails().getWeb() != null &&
                !poi.getDetails().getWeb().isEmpty()) {
            hasLinks = true;
        }

        // The same three views are refilled on each onResume.
        detailsView.setInfo(poi.getDetails());
        partnerButtonView.setInfo(poi.getDetails());
        pdfAttachmentsView.setAttachments(poi.source.getAttachments(), poi.getId());
        // Registered here for the life of the activity; the listener touches detailsView and
        // partnerButtonView on every event.
        EventBus.getInstance().register(PartnerStatusEvent.class, poiUpdateListener);

        // Setup offers card
        int gridLayoutSpanCount = 2;

        // Columns grow with the width in dp: 2 up to 500, 3 above 500, 4 above 900 and 5 above
        // 1300, so 960 dp gives 4 columns.
        if (dpWidth > 500) {
            gridLayoutSpanCount = 3;
        }

        if (dpWidth > 900) {
            gridLayoutSpanCount = 4;
        }

        if (dpWidth > 1300) {
            gridLayoutSpanCount = 5;
        }

        // OfferRepository.getInstance is called only so the static offers list is set up before it
        // is read.
        offers = new ArrayList<>();
        // Special offers and banners that belong to this POI
        OfferRepository.getInstance();
        ArrayList<Offer> poiOffers = new ArrayList<>();
        // Keeps only types SPE and BNR whose poiId is this poi or whose poiIds list contains it.
        for (Offer offer : OfferRepository.offers) {
            String type = offer.type;
            if (type != null && (type.equals("SPE") || offer.type.equals("BNR"))
                    && (offer.poiId.equals(poiId) || offer.getPoiIds().contains(poiId))) {
                poiOffers.add(offer);
            }
        }
        offers.addAll(poiOffers);

        // With no offers the method ends here, so the padding, the offers grid, the offer coupons
        // and the type-5 hiding below never run.
        if (offers.isEmpty()) {
            offersContainer.setVisibility(View.GONE);
            return;
        }

        // Fix padding
        imagesScrollView.setPadding(0, AGActionBarActivity.defaultPadding, 0, 0);
        // The padding is applied only when offers exist.
        bannersRecyclerView.setPadding(AGActionBarActivity.defaultPadding, 0, 0, 0);

        // Every shown offer gets viewType 9 before the adapter reads it.
        for (Offer offer : offers) {
            offer.viewType = 9;
        }

        bannersRecyclerView.setLayoutManager(new GridLayoutManager(this, gridLayoutSpanCount));
        OffersAdapter offersAdapter = new OffersAdapter(offers);
        bannersRecyclerView.setAdapter(offersAdapter);

        // Added after any ad coupons from onCreate's start; onResume later rebuilds the list.
        for (Offer advertisingItem : offers ) {
            coupons.addAll(CouponHelper.getInstance().getCoupons(advertisingItem));
        }
        couponView.setCoupons(coupons);

        // For type 5 without "special", all media, the description, banners, offers and icons are
        // hidden, leaving the details.
        if (poi.getType() == 5 && !special) {
            imagesScrollView.setVisibility(View.GONE);
            webContainer.setVisibility(View.GONE);
            bannersRecyclerView.setVisibility(View.GONE);
            offersContainer.setVisibility(View.GONE);
            iconsPanelWrapper.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Removes the description view from its container before the activity's own release steps
        // run.
        if (webContainer != null && descriptionView != null) {
            webContainer.removeAllViews();
        }

        // Records this page as "poi:" plus the id; the load-partner path clears
        // shouldClearPoiState first, so the last page id it set to null stays null.
        if (shouldClearPoiState && poiId != null) {
            // Cleanup poi state
            String poiStateId = "poi:" + poiId;
            PreferencesManager.instance.setLastPageId(poiStateId);
        }

        // releaseResources runs after the container is emptied and the page id is stored.
        releaseResources();
    }

    /**
     * Click handler of the load-partner button: stores the partner as the current hotel, starts
     * its sync and restarts the app on the hotel entry screen.
     */
    public void onDownloadHotelButtonPressed(View view) {
        // Offline, only a toast is shown and nothing is changed.
        if (!NetworkUtils.isNetworkAvailable()) {
            AGActionBarActivity.showToast(getResources().getString(R.string.network_unavailable));
            return;
        }

        // An empty or missing partner hotel id ends the method before any state is reset.
        if (poi == null || poi.getPartner() == null ||
                poi.getPartner().getHotelId() == null ||
                poi.getPartner().getHotelId().isEmpty()) {
            return;
        }

        // Clear Map filters
        AppData.getInstance().setContainer(null);
        // All cached map and destination state in AppData is cleared and its update cycle stopped,
        // so nothing from the previous destination leaks into the new hotel.
        AppData.getInstance().setDestination(null);
        AppData.getInstance().setListOfAllPossibleFilterMenuItems(null);
        AppData.getInstance().setMapOfNodeFilters(null);
        AppData.getInstance().setMapFilter(null);
        AppData.getInstance().setTimeOfLastCheckOfDbTimestamp(0);
        AppData.getInstance().setTimeOfLastCycle(0);
        AppData.getInstance().setCurrentSubdestinationId(null);
        PreferencesManager.instance.setLastPageId(null);
        AppData.getInstance().clearAppDataUpdateHandler();
        AppData.getInstance().stopAppDataUpdate();

        // The hotel id is stored first because the lookups and the partner record below read it
        // back from preferences.
        PreferencesManager.instance.setHotelId(poi.getPartner().getHotelId());

         // A failure to schedule the system-message worker is swallowed and the load goes on.
         try {
             FirebaseService.scheduleWorker(SubscribeWorkerHotelSystemMessages.class);
         } catch (Exception ex) {
             ex.toString();
         }

        // Store hotel language
        if (poi.getPartner().getHotelLanguage() != null && !poi.getPartner().getHotelLanguage().toString().isEmpty()) {
            // Without a hotel language "en" is stored.
            PreferencesManager.instance.setHotelLanguage(poi.getPartner().getHotelLanguage().toString());
        } else {
            PreferencesManager.instance.setHotelLanguage("en");
        }

        // Store hotel password
        if (poi.getPartner().getHotelPassword() != null && !poi.getPartner().getHotelPassword().isEmpty()) {
            // Without a partner password a fixed default is stored.
            PreferencesManager.instance.setHotelPassword(poi.getPartner().getHotelPassword());
        } else {
            PreferencesManager.instance.setHotelPassword("000");
        }

        PreferencesManager.instance.setHotelName(poi.getPartner().getHotelName());
        PreferencesManager.instance.setHotelImage(poi.getPartner().getHotelImage());
        PreferencesManager.instance.setHotelCityId(PreferencesManager.instance.getHotelCityId());

        // Create new partner instance and add to the preferences
        Map<String, String> cacheMap = PreferencesManager.instance.getStringMap("partnersData");
        // Fields 7 and 8 of any existing record for this hotel are kept; a record with fewer than
        // nine "@@" parts throws, is logged, and the defaults "halfpage" and "cover" stay.
        String hotel = PreferencesManager.instance.getHotelId();
        String partnerInfo = cacheMap.get(hotel);

        String partnerImageQuality = "halfpage";
        String partnerImageType = "cover";
        if (partnerInfo != null) {
            try {
                String[] partnerData = partnerInfo.split("@@");
                partnerImageQuality = partnerData[7];
                partnerImageType = partnerData[8];
            } catch (Exception e) {
                Logger.error("HotelInfoPOIBusinessActivity", "Exception!!!", e);
            }
        }

        String partnerPassword = PreferencesManager.instance.getHotelPassword();
        String partnerName = PreferencesManager.instance.getHotelName();
        String hotelPassword = PreferencesManager.instance.preferences.getString("hotel_password", "");
        String partnerLanguage = PreferencesManager.instance.getHotelLanguage();
        long partnerDownloadTime = System.currentTimeMillis();
        String partnerCity = PreferencesManager.instance.getHotelCityId();
        String partnerCountry = PreferencesManager.instance.getCountryId();
        cacheMap = PreferencesManager.instance.getStringMap("partnersData");
        hotel = PreferencesManager.instance.getHotelId();
        // Nine "@@"-joined fields in a fixed order: partner password, name, raw hotel_password
        // preference, language, download time in ms, city, country, image quality and image type;
        // the split above depends on this order.
        partnerInfo = partnerPassword + "@@" + partnerName + "@@" + hotelPassword + "@@" + partnerLanguage + "@@" + partnerDownloadTime + "@@" + partnerCity + "@@" + partnerCountry + "@@" + partnerImageQuality + "@@" + partnerImageType;
        cacheMap.put(hotel, partnerInfo);

        // Remove this partner from removedPartners cache
        Map<String, String> removedPartnersMap = PreferencesManager.instance.getStringMap("removedPartners");
        // A hotel that was removed earlier and is now loaded again is dropped from
        // "removedPartners".
        String downloadedHotelId = PreferencesManager.instance.getHotelId();
        removedPartnersMap.remove(downloadedHotelId);
        PreferencesManager.instance.putStringMap(removedPartnersMap, "removedPartners");

        // The updated record map is written only after the removed list has been saved.
        PreferencesManager.instance.putStringMap(cacheMap, "partnersData");

        // Saving current hotel
        String lastDownloadedHotelId = PreferencesManager.instance.getLastDownloadedHotelId();
        // Written only when it differs from the stored value.
        if (!poi.getPartner().getHotelId().equals(lastDownloadedHotelId)) {
            PreferencesManager.instance.setLastDownloadedHotelId(poi.getPartner().getHotelId());
        }

        // Setting default content URL
        String destinationLink = PreferencesManager.instance.getHotelId();
        // The content URL is built from the stored hotel id with a trailing slash.
        PreferencesManager.instance.setContentUrl("https://content.example/static/mtg/output//" + destinationLink + "/");

        // Marks the container as not updated and drops its hotel DAO so the new hotel's data is
        // read again.
        AppData.getInstance().setWasContainerUpdated(false);
        if (AppData.getInstance().getContainer() != null) {
            AppData.getInstance().getContainer().hotelDAO = null;
        }

        // Random lowercase name for the background thread
        String ALLOWED_CHARACTERS ="abcdefghijklmnopqrstuvwxyz";
        // Builds a 10-letter lowercase thread name; each letter is picked by scaling nextFloat, in
        // [0, 1), by 26, so the index stays 0 to 25.
        Random random = new Random();
        StringBuilder sb = new StringBuilder(10);
        for (int i = 0; i < 10; i++) {
            sb.append(ALLOWED_CHARACTERS.charAt((int)(random.nextFloat() * ALLOWED_CHARACTERS.length())));
        }
        String threadName = sb.toString();

        // The HandlerThread is started and its looper is taken before a Handler can post to it;
        // the runnable receives the thread itself.
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        Looper looper = thread.getLooper();
        Handler handler = new Handler(looper);
        handler.post(new ChatPreloadRunnable(thread, 1));
        // The sync state is set to 1 before startSync is called.
        FirebaseService.syncState.set(1);
        FirebaseService.startSync();

        PreferencesManager.instance.setDestinationInstalledTime(System.currentTimeMillis());

        // Cleared before finish so onDestroy does not record this page as the last one.
        shouldClearPoiState = false;
        // NEW_TASK with CLEAR_TASK removes every activity of the task, so back does not return to
        // this page; the two extras ask the next screen to start the full download.
        Intent i = new Intent(this, HotelInfoHotelAndCityEnterActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Bundle bundle = new Bundle();
        bundle.putBoolean("startGetFullCouchJson", true);
        bundle.putBoolean("hotelContentAutoStart", true);
        i.putExtras(bundle);

        // finish follows startActivity, and the zero transition skips the animation.
        startActivity(i);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Runs one step of the image auto-scroll and posts the next; a step at index 0 waits 300 ms
     * and animates in 200 ms, later steps wait 7000 ms and animate over 5000 ms.
     */
    public final void startImageScroll() {
        if (userScrolling) {
            return;
        }

        // The next step is posted before the view checks, so a missing strip still keeps the loop
        // scheduled until userScrolling becomes true.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new UiTask(this, 5), scrollStep == 0 ? 300 : 7000);

        HorizontalScrollView imagesScrollView = findViewById(R.id.imageslScrollView);
        if (imagesScrollView == null) {
            return;
        }

        if (imagesList == null) {
            return;
        }

        final int childCount = imagesList.getChildCount();
        // With 3 children, steps 0, 1 and 2 scroll to each child's left edge; at step 3 the strip
        // scrolls back to 0, scrollStep becomes 0 so that move takes 200 ms, and the increment
        // below leaves it at 1.
        if (scrollStep >= childCount) {
            scrollAnimator = ObjectAnimator.ofInt(imagesScrollView, "scrollX", 0);
            scrollStep = 0;
        } else {
            View view = imagesList.getChildAt(scrollStep);
            int x = view.getLeft();
            scrollAnimator = ObjectAnimator.ofInt(imagesScrollView, "scrollX", x);
        }

        // The duration is chosen after any wrap, so the return to the start is short.
        scrollAnimator.setDuration(scrollStep == 0 ? 200 : 5000);
        scrollAnimator.start();
        scrollStep++;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Rebuilt from the ad's offer and the offers, so repeated resumes do not duplicate coupons.
        coupons.clear();
        if (offers != null && couponView != null) {
            if (adOffer != null && !offers.contains(adOffer)) {
                coupons.addAll(CouponHelper.getInstance().getCoupons(adOffer));
            }
            for (Offer advertisingItem : offers ) {
                coupons.addAll(CouponHelper.getInstance().getCoupons(advertisingItem));
            }
            couponView.setCoupons(coupons);
        }

        // Refills the details, partner button and attachments from poi on each resume.
        detailsView.setInfo(poi.getDetails());
        partnerButtonView.setInfo(poi.getDetails());
        pdfAttachmentsView.setAttachments(poi.source.getAttachments(), poi.getId());
        // Clears the pause flag so the auto-scroll posted next can run again.
        userScrolling = false;

        // Posts the task without delay, so scrolling starts as soon as the page resumes.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new UiTask(this, 5));
    }

    @Override
    public final void onPause() {
        super.onPause();

        // To prevent call of startImageScroll()
        userScrolling = true;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Set on each start; only the load-partner path clears it again.
        shouldClearPoiState = true;

        // linksActivated keeps activateLinks to one call, even across later restarts.
        if (!linksActivated) {
            if (hasLinks) {
                activateLinks();
                linksActivated = true;
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Opens the map zoomed to this poi; search_item is added only when searchItem is set, and the
     * route id is always 0.
     */
    @Override
    public void showOnMap(View view) {
        // Offline, the map opens only when there is no hotel city or its stored view mode is
        // "100"; otherwise a network toast is shown instead.
        if (!NetworkUtils.isNetworkAvailable()) {
            String cityId = PreferencesManager.instance.getHotelCityId();

            Map<String, String> data = PreferencesManager.instance.getStringMap("citiesViewMode");
            if (cityId != null && (data.get(cityId) == null || !data.get(cityId).equals("100"))) {
                AGActionBarActivity.showToast(getResources().getString(R.string.network_unavailable));
                return;
            }
        }

        Intent mapIntent = new Intent(this, FastMapActivity.class);

        Bundle bundle = new Bundle();
        if (searchItem) {
            bundle.putBoolean("search_item", true);
        }

        bundle.putBoolean("zoomToPoi", true);
        bundle.putInt("key_route_id", 0);
        bundle.putString("poiId", poiId);
        mapIntent.putExtras(bundle);
        startActivity(mapIntent);
    }

    @Override
    public final void onBackPressed() {
        FrameLayout fl = findViewById(R.id.serviceListContainer);
        // Back first closes a visible service list; only with the list hidden, or with no fragment
        // or container, does the activity close with the back animation.
        if (servicesFragment != null &&
                servicesFragment.getView() != null && servicesFragment.getView().getVisibility() == View.VISIBLE && fl != null) {
            hideServiceList();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
        }
    }

    /**
     * Handles the icon-slider arrows: holding one starts a 3000 ms scroll far past the end in its
     * direction and releasing stops it, so the slider moves only while pressed.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // 3000 px past either edge is beyond any position the scroll view accepts, so the
        // animation keeps moving until release or the content edge.
        final int DELTA_OF_SCROLLING = 3000;
        final int DURATION_OF_ANIMATION = 3000;
        int action = event.getAction();

        // To prevent call of startImageScroll()
        userScrolling = true;

        // The same scroll view and animator field are used for both arrows.
        HorizontalScrollView sv = findViewById(R.id.iconsHorScrollView);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A second down while one animation runs is ignored so that it does not start a
                // new animator.
                if (scrollAnimating) {
                    return  true;
                }

                // Arrows are told apart by their tags "ipla" and "ipra"; any other tag starts
                // nothing but still sets scrollAnimating.
                if (v.getTag().equals("ipla")) {
                    scrollAnimator = ObjectAnimator.ofInt(sv, "scrollX", -DELTA_OF_SCROLLING);
                    scrollAnimator.setDuration(DURATION_OF_ANIMATION);
                    scrollAnimator.start();
                } else if (v.getTag().equals("ipra")) {

                    // Aims past the content width; if the scroll view has no child, the fixed 3000
                    // px target is used instead.
                    try {
                        scrollAnimator = ObjectAnimator.ofInt(sv, "scrollX", sv.getChildAt(0).getWidth() + DELTA_OF_SCROLLING);
                    } catch (Exception e) {
                        scrollAnimator = ObjectAnimator.ofInt(sv, "scrollX", DELTA_OF_SCROLLING);
                    }

                    scrollAnimator.setDuration(DURATION_OF_ANIMATION);
                    scrollAnimator.start();
                }
                scrollAnimating = true;
            }
            break;

            // Cancelling stops the scroll where it is; other actions such as ACTION_CANCEL leave
            // the animation running and scrollAnimating set.
            case MotionEvent.ACTION_UP: {
                if (scrollAnimator != null) {
                    scrollAnimator.cancel();
                    scrollAnimator = null;
                }

                v.invalidate();
                scrollAnimating = false;
            }
            break;
        }

        return true;
    }

    /**
     * Handles a tap on an offer or coupon item: ids that match any offer action open coupon
     * activation, other ids are looked up as offers and, if linked to this poi, the offers root
     * node is flagged and registered.
     */
    @Override
    public final void onItemSelected(View view, String itemId) {
        // Make sure the coupon and offer singletons exist
        CouponHelper.getInstance();

        // Gathers the action ids of every offer in the repository, not just this poi's, so a
        // coupon from any offer is recognised.
        ArrayList<String> actionIds = new ArrayList<>();
        OfferRepository.getInstance();
        for (Offer offer : OfferRepository.offers) {
            for (AdsAction action : offer.actions) {
                actionIds.add(action.getId());
            }
        }

        // For purpose of activating a coupon
        if (actionIds.contains(itemId)) {
            // The tapped id is passed on as "couponId" and the method stops there.
            HashMap<String, Object> parameters = new HashMap<>();
            parameters.put("couponId", itemId);
            openActivity(".hotels.HotelInfoCouponActivationActivity", parameters);
            return;
        }

        // Ids that are neither actions nor known offers do nothing.
        Offer selectedOffer = OfferRepository.getInstance().findById(itemId);

        if (selectedOffer == null) {
            return;
        }

        // Only offers linked to this poi, directly or through poiIds, go on to the root node step.
        String offerPoiId = selectedOffer.poiId;
        List<String> multipleIds = selectedOffer.getPoiIds();
        if (offerPoiId.equals(this.poiId) ||
                multipleIds.contains(this.poiId)) {

            // A missing or empty root node id, or a node not found in AppData, ends the method
            // quietly.
            String rootNodeId = AppData.getInstance().getOffersRootNodeId();

            if (rootNodeId == null || rootNodeId.isEmpty()) {
                return;
            }

            Node rootOffersNode = AppData.getInstance().getNodeById(rootNodeId);

            if (rootOffersNode == null) {
                return;
            }

            // Creates the params map when absent so the flag below can be stored.
            if (rootOffersNode.getParams() == null) {
                rootOffersNode.setParams(new HashMap<>());
            }

            rootOffersNode.getParams().put("isOffersNode", Boolean.TRUE);
            OfferRepository.getInstance().addOffersNode(rootOffersNode);
        }
    }


    /**
     * Returns the page background, trying in order the custom background, the destination image
     * and finally a flat grey; null when the background view is missing or backgrounds are
     * disabled.
     */
    @Override
    public final Drawable getIcon() {
        ImageView bg = findViewById(R.id.activityBackground);

        if (bg == null || !backgroundEnabled) {
            return null;
        }
        bg.setAlpha(1f);

        // A custom background wins and skips all destination lookups.
        Drawable bgImage = getCustomBackground();
        if (bgImage != null) {
            return bgImage;
        }

        String destinationImage = null;
        // With a destination that has photos, the first photo is used, and an empty photo array
        // leaves no image; the stored destination image is used only when there is no destination
        // or its photos are null.
        if (AppData.getInstance().getDestination() != null && AppData.getInstance().getDestination().photos != null) {
            String[] images = AppData.getInstance().getDestination().photos;
            if (images != null && images.length > 0) {
                destinationImage = images[0];
            }
        } else {
            destinationImage = PreferencesManager.instance.getDestinationImage();
        }

        // The literal "null" is treated like a missing name.
        if (destinationImage != null && !destinationImage.isEmpty() && !destinationImage.equals("null")) {
            // The tablet variant is requested by swapping "mobile" for "tablet" in the name.
            String imgName = destinationImage.replace("mobile", "tablet");
            bgImage = AppData.getInstance().getBackgroundImageByName(imgName, null, null, true, true, true, false);
        }

        if (bgImage != null) {
            return bgImage;
        }

        // ARGB 0xBB606060: mid grey at alpha 0xBB, about 73 percent opacity.
        return new ColorDrawable(0xBB606060);
    }

    /**
     * A null view does nothing; otherwise the shared click animation plays and the same map check
     * as showOnMap follows.
     */
    public void showOnMapOrAnimation(View view) {
        if (view == null) {
            return;
        }
        view.startAnimation(AGActionBarActivity.clickAnimation);
        showOnMap(view);
    }
}
