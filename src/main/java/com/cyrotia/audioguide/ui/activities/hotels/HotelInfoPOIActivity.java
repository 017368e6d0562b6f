/*
 * Shows one point of interest on a hotel-guide page: a header, short and long descriptions,
 * contact details, PDF attachments, an image and video strip, a row of icons and an audio or
 * text-to-speech player. onCreate resolves the poi from the intent's "poiId", builds a
 * PoiContentHolder over the layout and then calls bindPoi to fill its views.
 * onConfigurationChanged calls bindPoi again. The holder registers event-bus and player listeners,
 * and onDestroy removes them. The activity fields paused, scrollStep, scrollStarted and
 * scrollAnimator are shared between the timed scrolling of the image strip and touch scrolling of
 * the icon row. bindPoi sets hasLinks, and onStart reads it.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.callbacks.DrawableSupplier;
import callbacks.PoiActionHandler;
import dialogs.MenuDialog;
import eventbus.EventBus;
import eventbus.PlayerModeSwitcher;
import events.AudioStartedEvent;
import events.Event;
import events.EventListener;
import events.PlayPauseEvent;
import events.TtsStartedEvent;
import app.filter.InternalLinkMovementMethod;
import log.Logger;
import map.PoiItem;
import network.NetworkUtils;
import player.AudioPlayerManager;
import app.prefs.PreferencesManager;
import app.webrtc.ReleaseRunnable;
import app.webrtc.SignalingRunnable;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.ServiceListFragment;
import com.cyrotia.audioguide.ui.components.AudioPlayerView;
import com.cyrotia.audioguide.ui.components.ScrollableScrollView;
import com.cyrotia.audioguide.ui.components.TTSPlayerView;
import com.cyrotia.audioguide.ui.components.hotels.DetailsView;
import com.cyrotia.audioguide.ui.components.hotels.InfoView;
import com.cyrotia.audioguide.ui.components.hotels.LoadPartnerButtonView;
import com.cyrotia.audioguide.ui.components.hotels.PdfAttachmentsView;
import com.cyrotia.model.VideoFile;
import com.cyrotia.mtg.model.misc.NamedList;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.contact.Contact;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class HotelInfoPOIActivity extends AGActionBarActivity implements View.OnTouchListener, PoiActionHandler, DrawableSupplier {

    public static final int defaultFlag = 0;
    /**
     * Built in onCreate and set to null in onDestroy. onResume and the click handlers use it
     * without a null check.
     */
    public PoiContentHolder poiContent;
    public ImageView playButton;

    /**
     * True from ACTION_DOWN to ACTION_UP on an arrow, so repeated DOWN events do not start a
     * second animator.
     */
    public boolean scrollStarted;
    /**
     * Shared by the image-strip auto-scroll and the arrow scrolling. ACTION_UP in onTouch cancels
     * whichever animator is current.
     */
    public ObjectAnimator scrollAnimator;

    /**
     * onPause pauses playback only while this is false. onRestart sets it back to false.
     */
    public boolean restarted;

    public LinearLayout iconsPanel;
    /**
     * Estimated width of one icon including its margins. updateArrowVisibility multiplies it by
     * the icon count. It stays 0 when the icon row is not built.
     */
    public int iconItemWidth;

    public TextView headerView;
    public String activityTitle;

    public String poiId;

    /**
     * Set to true by bindPoi when a description, the info text or the contact's web field holds a
     * link-like match. It is never reset to false. onStart reads it.
     */
    public boolean hasLinks;

    public PoiItem poi;

    /**
     * Set by onPause and by any arrow touch, and cleared by onResume. While it is set,
     * startScrollAnimation returns before scheduling or animating.
     */
    public boolean paused = false;

    /**
     * Index of the next image child to scroll to. It wraps back to 0 after the last child.
     */
    public int scrollStep = 0;

    // auto-scrolls the image strip one item at a time and reschedules itself
    public final void startScrollAnimation() {
        if(paused) {
            return;
        }
        Handler h = new Handler(Looper.getMainLooper());
        // The delayed runnable is posted before the null checks below, so it is posted even when
        // the holder or the strip is missing. Step 0 waits 300 ms and later steps wait 7000 ms.
        h.postDelayed(new ReleaseRunnable(this, 4), scrollStep == 0 ? 300 : 7000);

        if(poiContent == null) {
            return;
        }

        HorizontalScrollView imagesScrollView = poiContent.imagesScrollView;
        if(imagesScrollView == null) {
            return;
        }
        ViewGroup imagesList = poiContent.imagesList;
        if(imagesList == null) {
            return;
        }
        // Past the last child, the strip animates back to scrollX 0. Example with 3 children:
        // steps 0, 1 and 2 scroll to each child's left edge. At step 3 it animates to 0,
        // scrollStep becomes 0 and then 1, so the next call goes to child 1.
        if(scrollStep >= imagesList.getChildCount()) {
            scrollAnimator = ObjectAnimator.ofInt(imagesScrollView, "scrollX", 0);
            scrollStep = 0;
        } else {
            scrollAnimator = ObjectAnimator.ofInt(imagesScrollView, "scrollX", imagesList.getChildAt(scrollStep).getLeft());
        }
        // The duration is checked after a possible reset. Both the very first step and the jump
        // back to the start take 200 ms; every other step takes 5000 ms.
        scrollAnimator.setDuration(scrollStep == 0 ? 200 : 5000);
        scrollAnimator.start();
        scrollStep++;
    }

    /**
     * A null view does nothing at all, not even opening the map. Otherwise the click animation
     * plays and the map opens at the same time.
     */
    public void showOnMapOrAnimation(View v) {
        if(v == null) {
            return;
        }

        v.startAnimation(clickAnimation);

        poiContent.openMap();
    }

    @Override
    public void showOnMap(View v) {
        poiContent.openMap();
    }

    /**
     * play1 and play2 behave the same. Both ignore the view and toggle playback through the
     * holder.
     */
    public void play1(View v) {
        poiContent.updatePlaybackUi();
    }

    public void play2(View v) {
        this.poiContent.updatePlaybackUi();
    }

    /**
     * Holds the views of one poi page and the listeners that keep the audio and TTS panels in step
     * with the player. It is created once in onCreate, filled by bindPoi (again after
     * configuration changes) and torn down in onDestroy.
     */
    public final class PoiContentHolder {

        public final PoiItem poi;
        public final String poiId;
        public final LayoutInflater inflater;
        // The page, for the listeners of its views
        public final HotelInfoPOIActivity activity = HotelInfoPOIActivity.this;

        public final ImageButton favoriteButton;
        public final TextView descriptionView;
        public final TextView longDescriptionView;
        public final ScrollableScrollView descriptionScrollView;
        /**
         * Not final, but only the constructor assigns it. startScrollAnimation reads both strip
         * fields through poiContent.
         */
        public HorizontalScrollView imagesScrollView;
        public LinearLayout imagesList;
        public final DetailsView detailsView;
        public final LoadPartnerButtonView partnerButtonView;
        public final PdfAttachmentsView pdfAttachmentsView;

        public final InfoView infoView;
        public final LinearLayout audioPanel;
        /**
         * When true, the image strip is hidden and bindPoi loads no images or video thumbnails.
         */
        public final boolean online;

        // AUDIO/TTS
        public final AudioPlayerView audioPlayer;
        public final TTSPlayerView ttsPlayer;
        public final ImageButton toggleTtsButton;

        /**
         * When recorded audio starts, the TTS player is hidden, the audio player is shown and the
         * toggle gets the human icon.
         */
        public final EventListener audioStartedListener = new EventListener() {
            @Override
            public final void onEvent(Event e) {
                ttsPlayer.setVisibility(View.GONE);
                audioPlayer.setVisibility(View.VISIBLE);
                toggleTtsButton.setImageResource(R.drawable.ic_human);
            }
        };

        /**
         * Mirror of the audio listener. When TTS starts, the audio player is hidden and the toggle
         * gets the robot icon.
         */
        public final EventListener ttsStartedListener = new EventListener() {
            @Override
            public final void onEvent(Event e) {
                audioPlayer.setVisibility(View.GONE);
                ttsPlayer.setVisibility(View.VISIBLE);
                toggleTtsButton.setImageResource(R.drawable.ic_robot);
            }
        };

        /**
         * Only ever makes the audio panel visible when playback is running. No listener here hides
         * it again.
         */
        public final AudioPlayerManager.PlaybackListener playbackListener = new AudioPlayerManager.PlaybackListener() {
            @Override
            public final void onPlaybackChanged() {
                if (AudioPlayerManager.instance.isPlaying())
                    audioPanel.setVisibility(View.VISIBLE);
            }
        };

        /**
         * Most views come from the passed layout, but the partner button and PDF view are looked
         * up on the whole activity. The favorite button, both description views, the image scroll
         * view and the toggle are used without null checks, so the layout must contain them. The
         * details view may be absent.
         */
        public PoiContentHolder(FragmentActivity context, LinearLayout scroll, String poiId, PoiItem poi) {
            inflater = LayoutInflater.from(context);
            this.poiId = poiId;
            this.poi = poi;

            favoriteButton = scroll.findViewById(R.id.favoriteButton);
            // A user favorite hides the star entirely. The icon is still set from the favorite
            // state, filled or outlined.
            if (FavoritesHelper.isUserFavorite(poiId)) {
                favoriteButton.setVisibility(View.GONE);
            }
            favoriteButton.setImageResource(
                    FavoritesHelper.isFavorite(poiId)
                            ? R.drawable.ic_star_24px_wrapper
                            : R.drawable.ic_star_border_24px_wrapper);

            descriptionView = scroll.findViewById(R.id.htmlDescription);
            longDescriptionView = scroll.findViewById(R.id.htmlLongDescription);
            imagesScrollView = scroll.findViewById(R.id.imageslScrollView);
            imagesList = scroll.findViewById(R.id.imagesList);
            // Color value 0 is fully transparent, so the page background shows behind both
            // descriptions.
            descriptionView.setBackgroundColor(0);
            longDescriptionView.setBackgroundColor(0);
            descriptionScrollView = scroll.findViewById(R.id.descriptionScrollView);
            detailsView = scroll.findViewById(R.id.details);
            if(detailsView != null) {
                detailsView.setContext(HotelInfoPOIActivity.this);
            }

            partnerButtonView = findViewById(R.id.loadPartner);

            pdfAttachmentsView = findViewById(R.id.pdfView);

            infoView = scroll.findViewById(R.id.info);

            audioPanel = scroll.findViewById(R.id.audioPanel);
            audioPlayer = scroll.findViewById(R.id.audioPlayer);
            ttsPlayer = scroll.findViewById(R.id.ttsPlayer);

            toggleTtsButton = scroll.findViewById(R.id.toggleTts);

            // The toggle asks the mode switcher for the other mode. The started-event listeners
            // above then swap the visible player and the icon.
            toggleTtsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (audioPlayer.isShown()) {
                        PlayerModeSwitcher.instance.switchToTts();
                    } else if (ttsPlayer.isShown()) {
                        PlayerModeSwitcher.instance.switchToAudio();
                    }
                }
            });

            imagesScrollView.setOnTouchListener(new ImagesTouchListener(this));

            // onDestroy unregisters these two listeners and removes the playback listener added
            // below.
            EventBus.getInstance().register(AudioStartedEvent.class, audioStartedListener);
            EventBus.getInstance().register(TtsStartedEvent.class, ttsStartedListener);

            AudioPlayerManager.instance.getListeners().add(playbackListener);

            boolean onlineTmp;

            // With network available the page is not online, so images show. Without network, the
            // citiesViewMode entry for the hotel city decides. "online" means online, any other
            // stored value means not online, and no entry means online. Example: no network, and
            // the entry for the city is absent, so the result is online and the strip is hidden.
            Map<String, String> map = PreferencesManager.instance.getStringMap("citiesViewMode");
            if (NetworkUtils.isNetworkAvailable()) {
                onlineTmp = false;
            } else {
                String cityId = PreferencesManager.instance.getHotelCityId();

                if (map.get(cityId) != null)
                    onlineTmp = (map.get(PreferencesManager.instance.getHotelCityId()).equals("online"));
                else
                    onlineTmp = true;
            }

            online = onlineTmp;
            if (online) {
                imagesScrollView.setVisibility(View.GONE);
            } else {
                imagesScrollView.setVisibility(View.VISIBLE);
            }

            // If audio is already playing when the page opens, the panel is shown at once instead
            // of waiting for the next playback change.
            if(AudioPlayerManager.instance.isPlaying())
                audioPanel.setVisibility(View.VISIBLE);

            // If reading the audio files throws, the exception is logged and the players keep the
            // visibility the layout gave them.
            try
            {
                // A poi without audio files gets the TTS player, and one with files gets the audio
                // player. The toggle is hidden in both cases, but the started-event listeners can
                // still swap the players later.
                if (this.poi.getAudioFiles() == null ||
                        this.poi.getAudioFiles().size() == 0) {
                    // TTS only
                    ttsPlayer.setVisibility(View.VISIBLE);
                    audioPlayer.setVisibility(View.GONE);
                    toggleTtsButton.setVisibility(View.GONE);
                } else {
                    // audio only
                    audioPlayer.setVisibility(View.VISIBLE);
                    ttsPlayer.setVisibility(View.GONE);
                    toggleTtsButton.setVisibility(View.GONE);
                    toggleTtsButton.setImageResource(R.drawable.ic_human);
                }
            } catch (Exception e)
            {
                Logger.error("HotelInfoPOIActivity", "Exception!!!", e);
            }

            // Both descriptions allow text selection and long-press so the user can copy from
            // them.
            descriptionView.setTextIsSelectable(true);
            descriptionView.setFocusable(true);
            descriptionView.setLongClickable(true);

            longDescriptionView.setTextIsSelectable(true);
            longDescriptionView.setFocusable(true);
            longDescriptionView.setLongClickable(true);
        }

        public static void bindPoi(PoiContentHolder holder, PoiItem poi) {
            // Stores the metrics in the inherited static field; every bare displayMetrics below
            // reads it.
            AGActionBarActivity.displayMetrics = holder.getOuter().getResources().getDisplayMetrics();

            holder.getOuter().titleView.setText(holder.getOuter().activityTitle);

            // Defaults are 22 sp text with 12 dp padding on the left, top and bottom and none on
            // the right. deviceType 2 uses 26 sp with 22/22/8/26 dp, and deviceType 1 uses 24 sp
            // with 14/14/6/14 dp. Example at density 2.0 with deviceType 0: 24 px padding on three
            // sides.
            int textSizeHeader = 22;
            holder.getOuter().headerView.setPadding((int)(12 * displayMetrics.density),
                    (int)(12 * displayMetrics.density), 0, (int)(12 * displayMetrics.density));

            if (AGActionBarActivity.deviceType == 2) // tablet
            {
                textSizeHeader = 26;
                holder.getOuter().headerView.setPadding((int)(22 * displayMetrics.density),
                        (int)(22 * displayMetrics.density), (int)(8 * displayMetrics.density), (int)(26 * displayMetrics.density));
            }
            else if (deviceType == 1) // tablet
            {
                textSizeHeader = 24;
                holder.getOuter().headerView.setPadding((int)(14 * displayMetrics.density),
                        (int)(14 * displayMetrics.density), (int)(6 * displayMetrics.density), (int)(14 * displayMetrics.density));
            }

            holder.getOuter().headerView.setTextSize(textSizeHeader);

            holder.getOuter().headerView.setText(poi.getName());
            // Runs after the header text is set, so updateHeader sees the new poi name.
            holder.getOuter().updateHeader();

            CharSequence descr = poi.getDescription();
            // An empty description hides the view and clears its text, so a rebind does not leave
            // the previous text visible.
            if (descr == null || descr.toString().isEmpty()) {
                holder.descriptionView.setVisibility(View.GONE);
                holder.descriptionView.setText("");
            } else {

                if (AGActionBarActivity.deviceType == 2) // tablet
                {
                    holder.descriptionView.setTextSize(22);
                    holder.descriptionView.setPadding((int)(24 * displayMetrics.density), (int)(20 * displayMetrics.density),
                            (int)(24 * displayMetrics.density), 0);
                }
                else if (AGActionBarActivity.deviceType == 1)
                {
                    holder.descriptionView.setTextSize(20);
                    holder.descriptionView.setPadding((int)(20 * displayMetrics.density), (int)(20 * displayMetrics.density),
                            (int)(20 * displayMetrics.density), 0);
                }

                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.descriptionView.setLinksClickable(true);
                holder.descriptionView.setMovementMethod(InternalLinkMovementMethod.getSharedInstance());

                // Both description views use the same movement-method instance. Its hotelItem and
                // pushId fields are reset each time before the text is set.
                InternalLinkMovementMethod.getSharedInstance().hotelItem = false;
                InternalLinkMovementMethod.getSharedInstance().pushId = null;

                holder.descriptionView.setText(descr);
                holder.descriptionView.setTextColor(Color.WHITE);
                holder.descriptionView.setLinkTextColor(
                        holder.getOuter().getResources().getColor(R.color.color_blue_true));
            }

            // The long description is parsed from HTML and trimmed. A null HTML field gives an
            // empty string, which hides the view.
            CharSequence longDescr = poi.getLongDescriptionHtml() == null ? "" : PoiItem.trimText(Html.fromHtml(poi.getLongDescriptionHtml()));
            if (longDescr == null || longDescr.toString().isEmpty()) {
                holder.longDescriptionView.setVisibility(View.GONE);
                holder.longDescriptionView.setText("");
            } else {

                if (AGActionBarActivity.deviceType == 2) // tablet
                {
                    holder.longDescriptionView.setTextSize(22);
                }
                else if (AGActionBarActivity.deviceType == 1)
                {
                    holder.longDescriptionView.setTextSize(20);
                }

                holder.longDescriptionView.setVisibility(View.VISIBLE);
                holder.longDescriptionView.setLinksClickable(true);
                holder.longDescriptionView.setMovementMethod(InternalLinkMovementMethod.getSharedInstance());

                InternalLinkMovementMethod.getSharedInstance().hotelItem = false;
                InternalLinkMovementMethod.getSharedInstance().pushId = null;

                holder.longDescriptionView.setText(longDescr);
                holder.longDescriptionView.setTextColor(Color.WHITE);
                holder.longDescriptionView.setLinkTextColor(
                        holder.getOuter().getResources().getColor(R.color.color_blue_true));
            }

            holder.showContact(poi.getContact());

            // Link detection only runs on API 23 and above. The first pattern matches http or
            // https addresses and stops before a space, comma, quote, bracket or parenthesis, and
            // never ends on a dot. The other two match words after "#" or "@". Example: "#pool"
            // matches. The checks stop at the first hit: the description, then the long
            // description, then a non-empty contact web field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] aPatterns = new String[]{"([Hh][tT][tT][pP][sS]?:\\/\\/[^ ,'\">\\]\\)]*[^\\. ,'\">\\]\\)])",
                        "#[\\w]+", "@[\\w]+"};

                String description = poi.getDescriptionHtml();

                if (description != null) {
                    for (String pattern : aPatterns) {
                        if (Pattern.compile(pattern).matcher(description).find()) {
                            holder.getOuter().hasLinks = true;
                            break;
                        }
                    }
                }

                if (!holder.getOuter().hasLinks) {
                    String longDescription = poi.getLongDescriptionHtml();
                    if (longDescription != null) {
                        for (String pattern : aPatterns) {
                            if (Pattern.compile(pattern).matcher(longDescription).find()) {
                                holder.getOuter().hasLinks = true;
                                break;
                            }
                        }
                    }
                }

                if (!holder.getOuter().hasLinks && poi.getContact() != null && poi.getContact().getWeb() != null) {

                    if (!poi.getContact().getWeb().isEmpty())
                        holder.getOuter().hasLinks = true;
                }
            }

            holder.showAttachments(poi.poi.getAttachments());

            // In online mode these lists stay empty, so the strip gets no items.
            List<Drawable[]> images = new ArrayList<>();
            List<Drawable> videoThumbnails = new LinkedList<>();
            List<String> imagesNames = new ArrayList<>();

            if (!holder.online) {
                // get images-thumbnails
                images = AppData.getInstance().getImages(poi, AppData.ImageFilter.MOBILE, Integer.MAX_VALUE);
                imagesNames = AppData.getInstance().getImageInfos(poi);
                // get videothumbnails
                for (VideoFile videoFile : poi.getVideos()) {
                    videoThumbnails.add(AppData.getInstance().getVideoThumbnail(videoFile.getThumbnail()));
                }
            }

            PoiImageClickListener clickListener = new PoiImageClickListener(holder, poi);

            // Old children are removed and the strip scrolled to the start first, so a rebind
            // replaces items instead of appending them.
            holder.clearImages();

            holder.imagesScrollView.scrollTo(0, 0);

            // One counter numbers both the images and the videos, and each picture view gets it as
            // its tag.
            int i = 0;

            if (images != null) {
                for (Drawable[] drawables : images) {

                    final View imageView = holder.inflater.inflate(R.layout.poi_image_list_item, null);

                    TextView imageInfoView = imageView.findViewById(R.id.information);

                    String imageInfoName = imagesNames.get(i);

                    // Only images with a stored name get a visible info label, which opens that
                    // name when clicked.
                    if (imageInfoView != null && imageInfoName != null) {
                        imageInfoView.setVisibility(View.VISIBLE);
                        PoiClickOpenListener poiClickOpenListener = new PoiClickOpenListener(holder, imageInfoName);
                        imageInfoView.setOnClickListener(poiClickOpenListener);
                    }

                    ImageView imgView = imageView.findViewById(R.id.picture);

                    // Special case for deviceType 0 in portrait with exactly one image and no
                    // videos. The scroll view, list, frame and picture all take the full screen
                    // width, and the picture is center-cropped. Example: widthPixels 1080 makes
                    // each of them 1080 px wide.
                    if ((AGActionBarActivity.deviceType == 0) && (images.size() == 1) &&
                            (videoThumbnails.isEmpty()) &&
                            (holder.getOuter().getResources().getConfiguration().orientation ==
                                    Configuration.ORIENTATION_PORTRAIT)) // mobile
                    {
                        LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(displayMetrics.widthPixels,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        holder.imagesScrollView.setLayoutParams(scrollViewParams);

                        FrameLayout.LayoutParams fullWidthParams = new FrameLayout.LayoutParams(displayMetrics.widthPixels,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        holder.imagesList.setLayoutParams(fullWidthParams);

                        LinearLayout.LayoutParams pictureFrameParams = new LinearLayout.LayoutParams(
                                displayMetrics.widthPixels,
                                LinearLayout.LayoutParams.WRAP_CONTENT);

                        FrameLayout pictureFrame = imageView.findViewById(R.id.pictureFL);
                        pictureFrame.setPadding(0, 0, 0, 0);
                        pictureFrame.setLayoutParams(pictureFrameParams);

                        // The picture gets its own new params object instead of sharing the
                        // list's.
                        fullWidthParams = new FrameLayout.LayoutParams(displayMetrics.widthPixels,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imgView.setLayoutParams(fullWidthParams);

                    }

                    // Each entry holds one drawable per filter, indexed by the filter's ordinal.
                    imgView.setImageDrawable(drawables[AppData.ImageFilter.MOBILE.ordinal()]);

                    // View.setForeground exists only from API 23, so the ripple is added only
                    // there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        imgView.setClickable(true);
                        imgView.setFocusable(true);
                        imgView.setForeground(
                                AGApplication.context.getResources().getDrawable(R.drawable.ripple_effect_4, null));
                    }

                    // The position is captured before the tag increments the counter, so the
                    // listener and the tag both get the same index.
                    int position = i;

                    imgView.setTag(i++);
                    imgView.setOnClickListener(new ImageClickListener(holder, position));

                    imageView.findViewById(R.id.videoIcon).setVisibility(View.GONE);
                    holder.imagesList.addView(imageView);
                }
                images.clear();
            }

            // video thumbnails continue the numbering after the images
            for (Drawable videoThumbnail : videoThumbnails) {
                final View imageView = holder.inflater.inflate(R.layout.poi_image_list_item, null);
                ImageView imgView = imageView.findViewById(R.id.picture);
                imgView.setImageDrawable(videoThumbnail);
                imgView.setTag(i++);
                imgView.setOnClickListener(clickListener);
                imageView.findViewById(R.id.videoIcon).setVisibility(View.VISIBLE);
                holder.imagesList.addView(imageView);
            }
            videoThumbnails.clear();

            // Blank or whitespace-only info counts as none.
            boolean info = poi.getInfo() != null && !poi.getInfo().trim().isEmpty();

            if (info) {
                holder.infoView.setVisibility(View.VISIBLE);

                // The text is parsed as HTML when it contains a paired tag or a line break. "<br
                // />" is first rewritten to "<br/>" so both spellings count. Anything else is set
                // as plain text. From API 24 the legacy parsing mode flag is passed.
                Pattern pattern = Pattern.compile("<\\s*.+[^>]*>(.*?)<\\s*/\\s*.+>");

                String in = poi.getInfo().trim().replace("<br />", "<br/>");
                if (pattern.matcher(in).find() || in.contains("<br/>"))
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        holder.infoView.setInfo(Html.fromHtml(in, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        holder.infoView.setInfo(Html.fromHtml(in));
                    }
                else
                    holder.infoView.setInfo(in);

                // The same three link patterns as for the descriptions are applied to the info
                // text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] aPatterns = new String[]{"([Hh][tT][tT][pP][sS]?:\\/\\/[^ ,'\">\\]\\)]*[^\\. ,'\">\\]\\)])",
                            "#[\\w]+", "@[\\w]+"};

                    for (String linkPattern : aPatterns) {
                        if (Pattern.compile(linkPattern).matcher(in).find()) {
                            holder.getOuter().hasLinks = true;
                            break;
                        }
                    }
                }

            } else {
                holder.infoView.setVisibility(View.GONE);
                holder.infoView.setInfo("");
            }

            // Done last, after all content is replaced, so the page opens at its top.
            holder.descriptionScrollView.scrollTo(0, 0);
        }

        /**
         * Posts a PlayPauseEvent for this poi, then mirrors the player state on menu item 2 and
         * the play button. When the player is neither playing nor paused nor stopped, it returns
         * and leaves both icons as they were.
         */
        public final void updatePlaybackUi() {
            // The player hears the event at once, so its state below is already the new one.
            EventBus.getInstance().post(new PlayPauseEvent(poiId));

            if(AudioPlayerManager.instance.isPlaying()) {
                if(menuDialog != null) {
                    menuDialog.setItemIcon(2, R.drawable.pause_128_grey);
                    // The menu list is refreshed by both notifying the adapter and setting it
                    // again.
                    menuDialog.adapter.notifyDataSetChanged();
                    menuDialog.listView.setAdapter(menuDialog.adapter);
                }
                playButton.setImageResource(R.drawable.ic_pause_24px_wrapper);
            } else { // playStopped/playPaused
                if(!(AudioPlayerManager.instance.isPaused() || AudioPlayerManager.instance.isStopped())) {
                    return;
                }
                if(menuDialog != null) {
                    menuDialog.setItemIcon(2, R.drawable.play_128_grey);
                    menuDialog.adapter.notifyDataSetChanged();
                    menuDialog.listView.setAdapter(menuDialog.adapter);
                }
                playButton.setImageResource(R.drawable.ic_play_arrow_24px_wrapper);
            }
        }

        private HotelInfoPOIActivity getOuter() {
            return HotelInfoPOIActivity.this;
        }

        /**
         * Without network, a stored hotel city must have the citiesViewMode value "100" or a toast
         * is shown and nothing opens. With no city stored, the map opens anyway. The intent passes
         * route id 0 and the poi id, plus search_item only when the activity's searchItem is set.
         */
        public final void openMap() {
            if(!NetworkUtils.isNetworkAvailable()) {
                String city = PreferencesManager.instance.getHotelCityId();
                Map<String, String> map = PreferencesManager.instance.getStringMap("citiesViewMode");
                if(city != null) {
                    if(map.get(city) == null || !map.get(city).equals("100")) {
                        AGActionBarActivity.showToast(getResources().getString(R.string.network_unavailable));
                        return;
                    }
                }
            }
            Intent intent = new Intent(getOuter(), FastMapActivity.class);
            Bundle b = new Bundle();
            b.putInt("key_route_id", 0);
            if(getOuter().searchItem) {
                b.putBoolean("search_item", true);
            }
            b.putString("poiId", poiId);
            intent.putExtras(b);

            startActivity(intent);
        }

        /**
         * Every child must contain a picture view, since it is used without a null check.
         * Drawables are detached from each picture before the children are removed.
         */
        public final void clearImages() {
            for (int i = 0; i < imagesList.getChildCount(); i++) {
                View view = imagesList.getChildAt(i);
                ImageView img = view.findViewById(R.id.picture);
                img.setImageDrawable(null);
                img.destroyDrawingCache();
            }
            imagesList.removeAllViews();
        }

        /**
         * The attachment view is keyed by the activity's poi id, not the holder's.
         */
        public final void showAttachments(List<NamedList> attachments) {
            if (attachments == null || attachments.isEmpty()) {
                pdfAttachmentsView.setVisibility(View.GONE);
            } else {
                pdfAttachmentsView.setVisibility(View.VISIBLE);
                pdfAttachmentsView.setAttachments(attachments, getOuter().poi.getId());
            }
        }

        /**
         * The details view is shown only when a contact exists, and any missing view is skipped.
         * The partner button is hidden without a contact, but with one its visibility is left to
         * setInfo.
         */
        public final void showContact(Contact contact) {
            if (contact != null && detailsView != null) {
                detailsView.setVisibility(View.VISIBLE);
                detailsView.setInfo(contact);
            } else {
                if (detailsView != null)
                    detailsView.setVisibility(View.GONE);
            }

            if (contact != null && partnerButtonView != null) {
                partnerButtonView.setInfo(contact);
            } else {
                if (partnerButtonView != null)
                    partnerButtonView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hotel_poi);

        // Looked up before the poi is known. It is hidden below when the poi has no location.
        CardView buttonShowOnMapCV = findViewById(R.id.buttonShowOnMapCV);

        // get argument
        Bundle bundle = getIntent().getExtras();
        // Without extras there is no poi id, so the page closes.
        if (bundle == null) {
            finish();
            return;
        }

        poiId = bundle.getString("poiId");
        activityTitle = bundle.getString("activityTitle");

        // When the id is not in the loaded data, the databases are searched and the first match is
        // wrapped; with no match the page closes.
        poi = AppData.getInstance().getPoiById(poiId);
        if(poi == null) {
            List<String> poiIds = Collections.singletonList(poiId);

            List<Poi> poiList = GlobalSearchHelper.getFromDbsByIds(poiIds);
            if (!poiList.isEmpty()) {
                poi = new PoiItem(poiList.get(0));
            }
        }
        if (poi == null) {
            finish();
            return;
        }

        if(buttonShowOnMapCV != null && poi != null &&
                !poi.hasLocation()) {
            buttonShowOnMapCV.setVisibility(View.GONE);
        }

        LinearLayout layout = findViewById(R.id.poi_layout);
        poiContent = new PoiContentHolder(this, layout, poiId, poi);

        playButton = findViewById(R.id.audioPlay);

        headerView = findViewById(R.id.textHeader);

        // Audio is offered only for the audio view type and never when the current language is
        // "ar". Without audio, the play button is hidden when it exists.
        hasAudioPlayer = true;

        PoiViewType poiViewType = poi.getViewType();
        audioAvailable = poiViewType != null && poiViewType.equals(PoiViewType.audio);

        if (PreferencesManager.instance.getCurrentLanguage().equals("ar"))
            audioAvailable = false;

        if (playButton != null && !audioAvailable)
            playButton.setVisibility(View.GONE);

        showPlay = AppData.getInstance().isShowPlay();

        // On first creation, the service list fragment is added when a non-empty cache file exists
        // or the network is available. After recreation, the retained fragment is found again by
        // its tag "777" and gets this activity as callback. Any exception in that lookup is
        // ignored.
        if(savedInstanceState == null) {
            // services list from the cached file or from the network
            File servicesCacheFile = new File(NetworkUtils.getCacheDir() + File.separator + "servicesCache.json");

            if ((servicesCacheFile.exists() && servicesCacheFile.length() != 0) || NetworkUtils.isNetworkAvailable()) {
                servicesFragment = new ServiceListFragment();
                servicesFragment.callback = this;
                servicesFragment.setRetainInstance(true);
                servicesFragment.cacheFile = servicesCacheFile;

                FragmentManager fragmentManager = getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.serviceListContainer, servicesFragment, "777");
                fragmentTransaction.commit();
            } else {
                // no file and no network
                servicesAvailable = false;
            }
        }
        else
        {
            // get existing fragment
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                servicesFragment = (ServiceListFragment) fragmentManager.findFragmentByTag("777");
                if (servicesFragment != null) {
                    servicesFragment.callback = this;
                }
            } catch (Exception e) {}
        }

        currentActivity = this;

        // A missing or blank title falls back to the poi name.
        if(activityTitle == null || activityTitle.trim().isEmpty()) {
            activityTitle = poi.getName();
        }

        setupActionBar(activityTitle);

        // Must come after headerView is found and the title is resolved, because bindPoi reads
        // both.
        PoiContentHolder.bindPoi(poiContent, poi);

        // Same online decision as in the holder. Network means not online. Without network, an
        // "online" entry means online and no entry means online. The icon row is built only when
        // not online.
        Map<String, String> map = PreferencesManager.instance.getStringMap("citiesViewMode");
        boolean online = true;
        if (!NetworkUtils.isNetworkAvailable()) {
            String cityId = PreferencesManager.instance.getHotelCityId();

            if (map.get(cityId) != null)
                online = (map.get(PreferencesManager.instance.getHotelCityId()).equals("online"));
        } else {
            online = false;
        }

        RelativeLayout llPanelWrapper = findViewById(R.id.iconsLLPanelWrapper);
        if (!online) {
            llPanelWrapper.setVisibility(View.VISIBLE);
        } else {
            llPanelWrapper.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams lp;

        if (!online) {
            iconsPanel = findViewById(R.id.iconsLLPanel);
            iconsPanel.removeAllViews();

            // For deviceType 0, an icon is a third of the slider height and has size/8 margin on
            // each side. Example: 300 px gives 100 px icons, 12 px margins and a 124 px item
            // width. For other devices, an icon is half the height: 300 px gives 150 px icons,
            // marginLR 25, 12 px on each side and an estimated item width of 175.
            int marginLR;
            if (AGActionBarActivity.deviceType == 0) {
                int size = (int)(AGApplication.context.getResources().getDimension(R.dimen.slider_image_height) / 3);
                marginLR = size / 8;
                lp = new LinearLayout.LayoutParams(size, size);
                lp.leftMargin = marginLR;
                lp.rightMargin = marginLR;
                iconItemWidth = size + 2 * marginLR;
            } else {
                int size = (int)(AGApplication.context.getResources().getDimension(R.dimen.slider_image_height) / 2);
                marginLR = size / 6;
                lp = new LinearLayout.LayoutParams(size, size);
                lp.leftMargin = marginLR / 2;
                lp.rightMargin = marginLR / 2;
                iconItemWidth = size + marginLR;
            }

            RelativeLayout wrap = findViewById(R.id.iconsLLPanelWrapper);
            LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The wrapper's top margin is twice the horizontal icon margin.
            wrapParams.topMargin = 2 * marginLR;
            wrap.setLayoutParams(wrapParams);

            List<View> iconViews = createIconViews(poi, lp);
            for (int i = 0; i < iconViews.size(); i++) {
                View view = iconViews.get(i);
                iconsPanel.addView(view);
            }

            // Arrows are shown or hidden before their touch handlers are attached. Both handlers
            // go to this activity's onTouch.
            updateArrowVisibility();
            ImageView leftArrowView = findViewById(R.id.iconsLLPanelLeftArrow);
            ImageView rightArrowView = findViewById(R.id.iconsLLPanelRightArrow);
            leftArrowView.setOnTouchListener(this);
            rightArrowView.setOnTouchListener(this);
        }

        setupNavigation();
        updatePlayButton();
    }

    /**
     * Only reflects whether the player is playing; the paused and stopped states both show the
     * play icon.
     */
    public final void updatePlayButton() {
        if(AudioPlayerManager.instance.isPlaying()) {
            playButton.setImageResource(R.drawable.ic_pause_24px_wrapper);
        } else {
            playButton.setImageResource(R.drawable.ic_play_arrow_24px_wrapper);
        }
    }

    /**
     * The row width is estimated as iconItemWidth times the icon count and compared with the
     * screen width minus 40 dp. Example: 1080 px at density 3 leaves 960 px, and 8 icons of 124 px
     * need 992, so the arrows show. If the row was never built, iconItemWidth is 0 and the arrows
     * stay hidden. It returns the available width.
     */
    public final int updateArrowVisibility() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int iconsPanelWidth = iconItemWidth * poi.getIcons().size();
        int screenWidth = dm.widthPixels - (int)(40 * dm.density);
        ImageView leftArrowView = findViewById(R.id.iconsLLPanelLeftArrow);
        ImageView rightArrowView = findViewById(R.id.iconsLLPanelRightArrow);

        if (screenWidth > iconsPanelWidth)
        {
            leftArrowView.setVisibility(View.GONE);
            rightArrowView.setVisibility(View.GONE);
        } else
        {
            leftArrowView.setVisibility(View.VISIBLE);
            rightArrowView.setVisibility(View.VISIBLE);
        }

        return screenWidth;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if(iconsPanel != null) {
            iconsPanel.removeAllViews();
        }

        // Listeners are removed before the players are released and the images cleared. The holder
        // is then set to null.
        if(poiContent != null) {

            EventBus.getInstance().unregister(TtsStartedEvent.class, poiContent.ttsStartedListener);
            EventBus.getInstance().unregister(AudioStartedEvent.class, poiContent.audioStartedListener);

            AudioPlayerManager.instance.getListeners().remove(poiContent.playbackListener);
            poiContent.audioPlayer.release();
            poiContent.ttsPlayer.release();

            poiContent.clearImages();

            poiContent = null;
        }

        // Playback stops whenever this page is destroyed, including destruction for a
        // configuration change.
        AudioPlayerManager.instance.stop();

        if (this.poiId != null) {
            // Stored as "poi:" followed by the id, for example "poi:42".
            PreferencesManager.instance.setLastPageId("poi:" + poiId);
        }

        releaseResources();
    }

    @Override
    public final void onBackPressed() {
        // A visible service list is closed first. Only when it is not visible does back leave the
        // page with the reverse slide animation.
        FrameLayout fl = findViewById(R.id.serviceListContainer);
        if (servicesFragment != null && servicesFragment.getView() != null && servicesFragment.getView().getVisibility() == View.VISIBLE && fl != null) {
            hideServiceList();
        }
        else {
            super.onBackPressed();
            overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Posts a PlayPauseEvent without a poi id, only while playing, when restarted is false and
        // when the settings ask for audio to pause. Setting paused then stops further auto-scroll
        // steps.
        if (AudioPlayerManager.instance.isPlaying() && !restarted)
            if (NetworkUtils.settings.shouldPauseAudio())
                EventBus.getInstance().post(new PlayPauseEvent());

        paused = true;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Contact and attachments are refreshed on every resume. This assumes onCreate built the
        // holder.
        poiContent.showContact(poi.getContact());
        poiContent.showAttachments(poi.poi.getAttachments());

        paused = false;
        Handler h = new Handler(Looper.getMainLooper());
        // Clears the pause flag and posts a runnable immediately on the main thread.
        h.post(new SignalingRunnable(this, 6));
    }

    @Override
    public final void onStart() {

        super.onStart();

        // bindPoi, run in onCreate, has already set hasLinks by the time onStart runs.
        // linksActivated keeps activateLinks to a single call per instance.
        if (!linksActivated && hasLinks) {
            activateLinks(); // LINKS ARE ACTIVE
            linksActivated = true;
        }

    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        restarted = false;
    }

    /**
     * Flips the stored favorite state of the holder's poi, swaps the star icon and shows a long
     * toast with the poi name.
     */
    public void toggleFavorite(View favoriteButton) {
        if(FavoritesHelper.isFavorite(poiContent.poi.getId())) {
            FavoritesHelper.removeFavorite(poiContent.poi.getId());
            poiContent.favoriteButton.setImageResource(R.drawable.ic_star_border_24px_wrapper);
            Toast.makeText(poiContent.getOuter(), poiContent.getOuter().poi.getName() + " " +
                    poiContent.getOuter().getString(R.string.favorites_toast_text_removed), Toast.LENGTH_LONG).show();
        } else {
            FavoritesHelper.addFavorite(poiContent.poi.getId());
            poiContent.favoriteButton.setImageResource(R.drawable.ic_star_24px_wrapper);

            Toast.makeText(poiContent.getOuter(), poiContent.getOuter().poi.getName() + " " +
                    poiContent.getOuter().getString(R.string.favorites_toast_text), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final Drawable getIcon() {
        // Returns null when the background view is missing or backgrounds are off. Otherwise the
        // view is made fully opaque and a custom background, if any, wins.
        ImageView background = findViewById(R.id.activityBackground);
        if (background == null || !backgroundEnabled) return null;
        background.setAlpha(1.0f);
        Drawable customBackground = getCustomBackground();
        if (customBackground != null) return customBackground;

        // With a destination, the first image comes from its photos. Otherwise the stored destination
        // image is used.
        String destinationImage = null;
        if (AppData.getInstance().getDestination() != null &&
                AppData.getInstance().getDestination().photos != null) {
            String [] photos = AppData.getInstance().getDestination().photos;
            if (photos != null && photos.length > 0)
                destinationImage = photos[0];
        } else {
            destinationImage = PreferencesManager.instance.getDestinationImage();
        }

        Drawable backgroundImage = null;

        // The literal string "null" is treated as no image.
        if (destinationImage != null && !destinationImage.isEmpty() &&
                !destinationImage.equals("null")) {
            // Every "mobile" in the name becomes "tablet". Example: "x_mobile.jpg" becomes
            // "x_tablet.jpg".
            destinationImage = destinationImage.replace("mobile", "tablet");

            backgroundImage = AppData.getInstance().getBackgroundImageByName(destinationImage,
                null, null,true,
                true, true,
                false);
        }

        if (backgroundImage != null) return backgroundImage;

        // Fallback grey with alpha 0xBB, about 73% opaque.
        return new ColorDrawable(0xBB606060);
    }

    /**
     * Attached to the two arrow views. Any touch sets paused, which stops the image-strip
     * auto-scroll until the next onResume. On DOWN, the tag "ipla" animates toward scrollX -3000
     * and "ipra" toward 3000 plus the content width (or plain 3000 if that lookup throws), both
     * over 3000 ms. UP cancels the animator. It always returns true, so the arrows consume every
     * event.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        HorizontalScrollView sv = findViewById(R.id.iconsHorScrollView);
        paused = true;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if(!scrollStarted) {
                    // A DOWN event needs a non-null tag on the touched view.
                    if(v.getTag().equals("ipla")) {
                        scrollAnimator = ObjectAnimator.ofInt(sv, "scrollX", -3000);
                        scrollAnimator.setDuration(3000);
                        scrollAnimator.start();
                    } else if(v.getTag().equals("ipra")) {
                        try {
                            scrollAnimator = ObjectAnimator.ofInt(sv, "scrollX", 3000 + sv.getChildAt(0).getWidth());

                        } catch(Exception ex) {
                            scrollAnimator = ObjectAnimator.ofInt(sv, "scrollX", 3000);
                        }
                        scrollAnimator.setDuration(3000);
                        scrollAnimator.start();
                    }
                    scrollStarted = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if(scrollAnimator != null) {
                    scrollAnimator.cancel();
                    scrollAnimator = null;
                }
                v.invalidate();
                scrollStarted = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Rebinding reapplies the per-device sizes and the single-image layout, which depends on
     * orientation. An open menu dialog is dismissed. Arrow visibility and the play icon are then
     * recomputed for the new screen.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        setupActionBar(null);

        if (poi != null) PoiContentHolder.bindPoi(poiContent, poi);

        if (menuDialog != null) {
            menuDialog.dialog.dismiss();
        }

        updateArrowVisibility();
        updatePlayButton();
    }
}
