/*
 * Shows one chat user's message history in pages of up to 100 messages, where voice messages can
 * be played, videos and images opened, and a download offered for media that is not yet stored
 * locally. onCreate checks the userId extra and builds the title, onStart loads the first page,
 * and loadMessages builds a new adapter for each page, adding arrow rows whose clicks load the
 * previous or next page. Row clicks pass a two-second debounce in the adapter and another in
 * openMedia before media is opened. One MediaPlayer and the playbackState snapshot serve every
 * row, and shownImageUrl tracks the zoomed image across back presses and saved state.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.stfalcon.chatkit.sample.common.data.model.User;
import com.stfalcon.chatkit.sample.utils.FormatUtils;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.adapters.hotels.TouchImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import dialogs.DialogFactory;
import log.Logger;
import network.NetworkUtils;

public class MessagesHistoryActivity extends ChatCommonParentActivity {
    private final static String TAG = "MessagesHistoryActivity";

    /**
     * Replaced by a new instance on every page load, so a reference to it is only valid until the
     * next loadMessages call that finds messages.
     */
    public MessagesAdapter adapter;

    /**
     * Static and assigned in onCreate; the static handleItemClick and the adapter rely on it
     * having been set before they run.
     */
    public static ChatDB chatDb;

    public ImageView playButton;
    /**
     * Creation times of the first and last real message on the shown page, taken before arrow rows
     * are added; they bound the queries for the previous and next page, and a value of 0 blocks
     * that direction.
     */
    public volatile long firstMessageTime;
    public volatile long lastMessageTime;
    /**
     * Read once in onCreate and passed as the last argument of every page query, so all pages of
     * this screen use the same value.
     */
    public long latestMessageDate;

    public RecyclerView recyclerView;

    public BaseChatUser currentUser;


    public String userId;

    /**
     * Non-null only while zoomImage shows an image, so that onSaveInstanceState can store it and
     * onRestoreInstanceState can show it again.
     */
    public String shownImageUrl;
    public TouchImageView zoomImage;

    /**
     * Set to this in onCreate; playVoice hands it to MediaPlayer.setDataSource as the Context.
     */
    public MessagesHistoryActivity context;
    public MediaPlayer mediaPlayer;
    /**
     * Time of the last accepted openMedia call; kept on the activity, so it survives the adapter
     * being rebuilt for each page, unlike the adapter's own lastClickTime.
     */
    public long lastMediaClickTime;

    /**
     * Counts how many next-page steps lie between the shown page and the first page; it decides
     * whether a previous-page arrow is shown. Being static, it is shared by every instance of this
     * activity and reset to 0 by each first-page load.
     */
    public static final AtomicInteger pageDepth = new AtomicInteger(0);
    /**
     * Read by handleItemClick, openMedia and playVoice to decide whether a click stops, starts or
     * is refused; onCreate sets an initial snapshot, so get() is not null afterwards.
     */
    public final AtomicReference<PlaybackState> playbackState = new AtomicReference<>();

    // All of the player's fields, passed atomically as one snapshot
    public static final class PlaybackState {
        /**
         * Null means no voice message is playing; otherwise it holds the URL that playVoice last
         * started.
         */
        public final String playingUrl;
        public PlaybackState(String playingUrl) {
            this.playingUrl = playingUrl;
        }
    }


    /**
     * Finishes at once when the userId extra is missing, when that user is not in the database, or
     * when it matches the user returned for a null id, which is compared as the current user;
     * otherwise it sets up the views and the player and builds the title.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages_history_layout);
        // The application field is inherited; filling it from the application instance keeps later
        // code from seeing null.
        if (application == null) {
            application = AGApplication.instance;
        }

        // Assigning the static here makes the database available to handleItemClick, which has no
        // instance of its own to set it.
        chatDb = ChatDB.getInstance();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userId = extras.getString("userId", null);
        }
        if (userId == null) {
            finish();
            return;
        }

        BaseChatUser user = chatDb.getChatUserById(userId);
        if (user == null) {
            finish();
            return;
        }
        // This user may be null, in which case the self-check is skipped; playVoice and
        // updatePlayButton later read currentUser.id without a null check.
        currentUser = chatDb.getChatUserById(null);
        if (currentUser != null && currentUser.id.equals(userId)) {
            finish();
            return;
        }

        // Both inherited flags are switched off for this screen before the first page is loaded in
        // onStart.
        context = this;
        menuEnabled = false;
        drawerEnabled = false;
        // Taken once here so every page query of this screen receives the same value.
        latestMessageDate = chatDb.getLatestDateInMessagesBySenderId(userId);

        recyclerView = findViewById(R.id.recyclerView);
        zoomImage = findViewById(R.id.zoomInfoImage);

        // Starts with a null URL so that no row counts as playing until playVoice sets one.
        playbackState.set(new PlaybackState(null));
        this.mediaPlayer = new MediaPlayer();

        // A blank title falls back to roomId, then to "status, thumbnail" when both are set, then
        // to thumbnail alone, then to status alone; for example, status "Guest" and thumbnail "12"
        // give "Guest, 12".
        String userName = user.title;
        if (userName == null || userName.trim().isEmpty()) {
            if (user.roomId != null && !user.roomId.isEmpty()) {
                userName = user.roomId;
            } else {
                String thumbnail = user.thumbnail;
                if (thumbnail != null && !thumbnail.isEmpty() && user.status != null && !user.status.isEmpty()) {
                    userName = user.status + ", " + user.thumbnail;
                } else if (thumbnail != null && !thumbnail.isEmpty()) {
                    userName = user.thumbnail;
                } else if (user.status != null && !user.status.isEmpty()) {
                    userName = user.status;
                }
            }
        }

        // When every fallback is blank, the not-defined name is placed into the same title format
        // string instead of an empty name.
        userName = (userName != null && !userName.trim().isEmpty())
                ? getString(R.string.chat_messages_history_for_user_2, userName)
                : getString(R.string.chat_messages_history_for_user_2, getString(R.string.chat_user_name_not_defined));

        setActionBarTitle(userName);
    }

    /**
     * Shows the image that was zoomed before the state was saved; if loading fails, the zoom view
     * is hidden and shownImageUrl is cleared, so nothing is saved for it again.
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key is written by onSaveInstanceState only when the image was visible, so null means
        // nothing was zoomed.
        String savedImageUrl = savedInstanceState.getString("shownImageUrl");
        if (savedImageUrl != null) {
            try {
                Glide.with(this).load(savedImageUrl).into(zoomImage);
                zoomImage.setVisibility(View.VISIBLE);
                shownImageUrl = savedImageUrl;
            } catch (Exception ex) {
                showToast(getResources().getString(R.string.something_went_wrong));
                Logger.error(TAG, "Exception!!!", ex);
                zoomImage.setVisibility(View.GONE);
                shownImageUrl = null;
            }
        }
    }

    /**
     * While an image is zoomed, back only hides it and clears shownImageUrl; the activity is left
     * only on a back press with no image shown.
     */
    @Override
    public final void onBackPressed() {
        if (zoomImage.getVisibility() == View.VISIBLE) {
            zoomImage.setVisibility(View.GONE);
            zoomImage.invalidate();
            shownImageUrl = null;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Releases the shared player and sets the field to null, so the null check guards against
     * releasing it twice.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Saves the URL only while zoomImage is visible, so a hidden image is not shown again after
     * restore.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (shownImageUrl != null && zoomImage.getVisibility() == View.VISIBLE) {
            outState.putString("shownImageUrl", shownImageUrl);
        }
    }


    /**
     * Runs on every start, so returning to this screen always reloads the first page and resets
     * pageDepth, whichever page was shown before.
     */
    @Override
    public final void onStart() {
        super.onStart();
        loadMessages(0);
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * mediaType must not be null. Values other than "VIDEO" and "AUDIO" only hide the spinner, and
     * for audio v must be a ViewGroup.
     */
    public static void handleItemClick(final MessagesHistoryActivity messagesActivity, ProgressBar spinner, final String mediaType, Activity activity, String url, View v, String msgId) {
        // The spinner is hidden first for every media type, including the types that are otherwise
        // ignored.
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
        // Video opens in SlideShowChatActivity with the URL as the "videoUrl" extra; no playback
        // state changes.
        if (mediaType.equals("VIDEO")) {
            Intent intent = new Intent(activity, SlideShowChatActivity.class);
            intent.putExtra("videoUrl", url);
            messagesActivity.startActivity(intent);
        } else if (mediaType.equals("AUDIO")) {

            // The play button is searched in v, so that the stop or play icon lands on the row
            // that was clicked.
            try {
                messagesActivity.findPlayButton((ViewGroup) v);
                if (messagesActivity.playButton != null) {
                    String senderId = chatDb.getSenderIdByMessageId(msgId);
                    // Clicking the URL that is playing stops it and restores the play icon; any
                    // other URL is handed to playVoice, which resets the player and starts the new
                    // source.
                    if (messagesActivity.playbackState.get().playingUrl != null && url.equals(messagesActivity.playbackState.get().playingUrl)) { // we clicked on the current audio being played
                        messagesActivity.updatePlayButton(messagesActivity.playButton, senderId);
                        messagesActivity.mediaPlayer.stop();
                    } else { // we clicked on the audio which is not currently being played
                        messagesActivity.playVoice(url, messagesActivity.playButton, senderId);
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, "Exception!!!", e);
                showToast(messagesActivity.getString(R.string.something_went_wrong));
            }
        }
    }

    /**
     * Step 0 loads the first page, 1 the previous page and 2 the next page. Each query asks for
     * 100 messages; a 101st result only signals that a next page exists and is removed. The page
     * is then wrapped with arrow rows and shown through a new adapter.
     */
    public final void loadMessages(int step) {
        ArrayList<ChatMessage> loadedMessages = null;

            boolean showPreviousArrow = false;
            boolean showNextArrow = false;
            // A reset to the first page also sets pageDepth to 0, so no previous-page arrow is
            // shown.
            if (step == 0) {
                pageDepth.set(0);
                loadedMessages = chatDb.getMessagesBySenderId(userId, 100, 0L, 0L, latestMessageDate);
                int messagesCount = loadedMessages.size();
                // For example, 101 results mean more messages follow: 100 are kept and a "next"
                // arrow row is appended, giving 101 rows.
                if (messagesCount == 101) {
                    showNextArrow = true;
                    loadedMessages.remove(messagesCount - 1);
                }
            } else if (step == 1 && firstMessageTime > 0) {
                /* go to the previous page */
                if (pageDepth.decrementAndGet() > 0) {
                    showPreviousArrow = true;
                }
                // Going back always leaves a page ahead, so the next arrow is forced; the previous
                // arrow stays only if depth is still above 0, for example 2 becoming 1, but not 1
                // becoming 0.
                showNextArrow = true;

                // Bounded by firstMessageTime and reversed, so the first and last entries swap
                // before firstMessageTime and lastMessageTime are taken from them.
                loadedMessages = chatDb.getMessagesBySenderId(userId, 100, firstMessageTime, 0L, latestMessageDate);
                Collections.reverse(loadedMessages);
            } else if (step == 2 && lastMessageTime > 0) {
                /* go to the next page */
                pageDepth.incrementAndGet();
                showPreviousArrow = true;
                // Bounded by lastMessageTime; the previous arrow is forced because depth has just
                // been incremented to at least 1.
                loadedMessages = chatDb.getMessagesBySenderId(userId, 100, 0L, lastMessageTime, latestMessageDate);
                int messagesCount = loadedMessages.size();
                if (messagesCount == 101) {
                    showNextArrow = true;
                    loadedMessages.remove(messagesCount - 1);
                }
            }

            // When the query yields nothing, or the step did not match because its time is still
            // 0, the shown list and both time bounds stay as they were.
            if (loadedMessages != null && !loadedMessages.isEmpty()) {

                // Taken before arrow rows are added, so the bounds always come from real messages.
                lastMessageTime = loadedMessages.get(loadedMessages.size() - 1).getCreatedAt().getTime();
                firstMessageTime = loadedMessages.get(0).getCreatedAt().getTime();

                // The arrow rows carry the ids "prev" and "next"; bind draws them as arrows, and
                // onClick maps them back to steps 1 and 2 through the card tag.
                if (showPreviousArrow) {
                    User noUser = new User("", "", "", true);
                    // fake message, recognized by its id in onBindViewHolder
                    ChatMessage upArrowMessage = new ChatMessage("prev", noUser);
                    loadedMessages.add(0, upArrowMessage);
                }

                if (showNextArrow) {
                    User noUser = new User("", "", "", true);
                    // fake message, recognized by its id in onBindViewHolder
                    ChatMessage arrowMessage = new ChatMessage("next", noUser);
                    loadedMessages.add(arrowMessage);
                }


                // Clearing the old adapter's list also empties the list the previous page was
                // built on.
                if (adapter != null && adapter.messages != null) {
                    adapter.messages.clear();
                }
                // A new adapter also re-reads the hotel count and starts with a new click
                // debounce.
                adapter = new MessagesAdapter(this, loadedMessages, displayMode);
                LinearLayoutManager layoutManager = new GridLayoutManager(this, 1);

                layoutManager.setSmoothScrollbarEnabled(false);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);

            }

    }

    /**
     * Depth-first search of v for an ImageView whose toString() text contains "a_play_button". The
     * return ends only the current level, so an outer loop can keep searching and later matches
     * overwrite playButton; when nothing matches, playButton keeps its previous value.
     */
    public final void findPlayButton(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v;
            for (int x = 0; x < viewGroup.getChildCount(); x++) {
                View view = viewGroup.getChildAt(x);
                if (view instanceof ImageView && view.toString().contains("a_play_button")) {
                    playButton = (ImageView) view;
                    return;
                }
                // Do nothing here except recursive call ...
                if (view instanceof ViewGroup) {
                    // Recursion into nested groups is needed because the play button can sit
                    // several layouts below the clicked card.
                    findPlayButton(view);
                }
            }
        }
    }

    /**
     * Plays url on the shared player, records it in playbackState and shows a stop icon, white
     * when senderId is the current user's id and black otherwise. senderId and currentUser must be
     * non-null. On any failure it shows a toast, restores the play icon and stops the player.
     */
    public final void playVoice(final String url, final ImageView button, final String senderId) {
        try {
            Uri audioUri = Uri.parse(url);
            // Reset media player in order to be able to use it for a new source code.
            mediaPlayer.reset();
            // reset() has just run, so the stream type and data source are set on an idle player,
            // which setDataSource requires.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(context, audioUri);
            // prepare() is synchronous, so the calling thread waits until the source is ready
            // before start() runs.
            mediaPlayer.prepare();
            mediaPlayer.start();

            // Recorded only after start() succeeds, so a failed source never counts as playing.
            playbackState.set(new PlaybackState(url));

            if (senderId.equals(currentUser.id)) {
                button.setImageResource(com.stfalcon.chatkit.R.drawable.chat_stop_white);
            } else {
                button.setImageResource(com.stfalcon.chatkit.R.drawable.chat_stop_black);
            }

            // When the clip finishes on its own, the icon goes back to play and playbackState is
            // cleared, so the next click starts playback again instead of stopping it.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    updatePlayButton(button, senderId);
                }
            });
        } catch (Exception e) {
            showToast(getResources().getString(R.string.something_went_wrong));
            Logger.error(TAG, "Exception!!!", e);
            updatePlayButton(button, senderId);
            mediaPlayer.stop();
        }
    }

    /**
     * Clears playbackState and restores the play icon in the same white or black scheme as
     * playVoice; when either argument is null, nothing changes, including the playback state.
     */
    public final void updatePlayButton(ImageView playButton, String senderId) {
        if (playButton != null && senderId != null) {
            playbackState.set(new PlaybackState(null));
            if (senderId.equals(currentUser.id)) {
                playButton.setImageResource(com.stfalcon.chatkit.R.drawable.chat_play_white);
            } else {
                playButton.setImageResource(com.stfalcon.chatkit.R.drawable.chat_play_black);
            }
        }
    }

    /**
     * Shows the spinner inside v, then runs a MediaDownloadTask on a new HandlerThread so the
     * download does not block the calling thread. v must be non-null; any Exception or Error is
     * only logged.
     */
    public static void startDownload(final MessagesHistoryActivity messagesActivity, View v, String filePath, String mediaId, String publicKey, String secretKey, String mediaType) {
        try {
            ProgressBar spinner;
            {
                Objects.requireNonNull(v);
                spinner = v.findViewById(com.stfalcon.chatkit.R.id.spinner);
                if (spinner != null) {
                    spinner.setVisibility(View.VISIBLE);
                }
            }
            // The random prefix gives each download thread its own name.
            String threadPrefix = AppData.getInstance().getRandomString();

            HandlerThread handlerThread = new HandlerThread(threadPrefix + "_downloadFile");
            handlerThread.start();

            Handler fileDownloadHandler = new Handler(handlerThread.getLooper());
            // The thread is passed to the task together with its handler; this method never quits
            // it.
            fileDownloadHandler.post(new MediaDownloadTask(messagesActivity, filePath, mediaId, publicKey, secretKey, messagesActivity, spinner, mediaType, v, handlerThread, 1));

        } catch (Exception | Error e) {
            Logger.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * Binds one page of messages plus its arrow rows; rows are looked up by the id stored as the
     * card tag, and clicks go through onClick to paging or to openMedia.
     */
    public final class MessagesAdapter extends RecyclerView.Adapter {

        public final List<ChatMessage> messages;
        public final Integer itemLayoutRes;
        /**
         * Dates are shown as day.month.year hours:minutes, for example 05.03.2024 14:30.
         */
        public SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMAN);
        public final DisplayMetrics displayMetrics;
        public final Activity activity;
        public final int spacingMode;
        public int hotelsCount;
        /**
         * Maps message id to message for every row of the page, including the "prev" and "next"
         * rows, so a card tag can be turned back into its message.
         */
        public HashMap messagesById;
        public long lastClickTime;

        /**
         * spacing picks the vertical gap between cards: 0, 1 and 2 give 8, 28 and 34 dp, and any
         * other value gives no gap.
         */
        public MessagesAdapter(Activity activity, final List<ChatMessage> messages, int spacing) {
            super();
            this.activity = activity;
            this.messages = messages;
            itemLayoutRes = R.layout.item_chat_message_history;
            displayMetrics = activity.getResources().getDisplayMetrics();
            this.spacingMode = spacing;
            // The hotel count is read once per adapter; bind adds the hotel name to chat names
            // only when it is above 1.
            this.hotelsCount = chatDb.getHotelsNbr();

            // messagesById is null in a new adapter, so this always creates an empty map before
            // filling it.
            if (this.messagesById == null) {
                this.messagesById = new HashMap();
            }
            this.messagesById.clear();
            // A duplicate id keeps only the last message with that id, which is the one a click on
            // any of those cards opens.
            for (ChatMessage message : messages) {
                this.messagesById.put(message.getId(), message);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(itemLayoutRes, parent, false);
            return new MessageViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((MessageViewHolder) holder).bind(position);
        }

        @Override
        public final int getItemCount() {
            return messages.size();
        }

        /**
         * Every row uses the same layout; arrow rows are told apart in bind by message id, not by
         * view type.
         */
        @Override
        public final int getItemViewType(int position) {
            return 0;
        }

        /**
         * Holds the views of one row; rows are recycled, so bind sets every visibility, colour and
         * click setting it uses instead of relying on defaults.
         */
        public final class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView chatNameText, typeText, messageText, dateText, audioDurationText, videoDurationText;
            public ImageView photoIcon;
            public CardView cardView;
            public LinearLayout cellLayout, wrapperLayout, audioLayout, videoLayout, arrowUpLayout, arrowDownLayout;
            public View divider;

            public MessageViewHolder(final View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.cell);
                cellLayout = itemView.findViewById(R.id.cell_LL);
                dateText = itemView.findViewById(R.id.date_TV);
                audioDurationText = itemView.findViewById(R.id.a_duration_TV);
                videoDurationText = itemView.findViewById(R.id.v_duration_TV);
                typeText = itemView.findViewById(R.id.type_TV);
                chatNameText = itemView.findViewById(R.id.chat_name_TV);
                divider = itemView.findViewById(R.id.line);
                messageText = itemView.findViewById(R.id.text_TV);
                wrapperLayout = itemView.findViewById(R.id.wrapper_LL);
                audioLayout = itemView.findViewById(R.id.audio_LL);
                videoLayout = itemView.findViewById(R.id.video_LL);
                photoIcon = itemView.findViewById(R.id.photo_camera_IV);
                arrowUpLayout = itemView.findViewById(R.id.arrowUpLL);
                arrowDownLayout = itemView.findViewById(R.id.arrowDownLL);
            }

            /**
             * Draws row position as an arrow row or a message row. Any exception is logged and the
             * row keeps whatever had been set before the failure.
             */
            private void bind(int position) {
                try {

                    // The id is stored as the card tag so that onClick can tell arrow rows from
                    // messages and find the message in messagesById.
                    ChatMessage message = messages.get(position);
                    cardView.setClickable(true);
                    cardView.setFocusable(true);
                    cardView.setTag(message.getId());

                    // Both arrows are hidden first because this holder may have shown an arrow row
                    // before.
                    arrowUpLayout.setVisibility(View.GONE);
                    arrowDownLayout.setVisibility(View.GONE);
                    // An arrow row hides the message cell and draws a clear, flat card; its click
                    // loads the next or previous page.
                    if (message.getId().equals("next")) {
                        cellLayout.setVisibility(View.GONE);
                        arrowDownLayout.setVisibility(View.VISIBLE);
                        cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.color_transparent));
                        cardView.setCardElevation(0);
                        cardView.setOnClickListener(this);
                        return;
                    } else if (message.getId().equals("prev")) {
                        cellLayout.setVisibility(View.GONE);
                        arrowUpLayout.setVisibility(View.VISIBLE);
                        cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.color_transparent));
                        cardView.setCardElevation(0);
                        cardView.setOnClickListener(this);
                        return;
                    }
                    // A message row shows its content on the card as the layout draws it.
                    cellLayout.setVisibility(View.VISIBLE);
                    // Background and elevation are restored because a recycled holder may have
                    // drawn an arrow row last.
                    cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.cardview_light_background));
                    cardView.setCardElevation(activity.getResources().getDimension(R.dimen.cardview_default_elevation));


                    // With density 2.0, mode 0 gives 16 px, mode 1 gives 56 px and mode 2 gives 68
                    // px. The top margin is applied only at position 0, so on a page that starts
                    // with a "prev" row the first message gets none.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
                    int spacing = 0;
                    if (spacingMode == 0) {
                        spacing = (int) (8 * displayMetrics.density);
                    } else if (spacingMode == 1) {
                        spacing = (int) (28 * displayMetrics.density);
                    } else if (spacingMode == 2) {
                        spacing = (int) (34 * displayMetrics.density);
                    }
                    params.bottomMargin = spacing;
                    if (position == 0) {
                        params.topMargin = spacing;
                    } else {
                        params.topMargin = 0;
                    }
                    cardView.requestLayout();


                    Date createdAt = message.getCreatedAt();
                    String date = dateFormat.format(createdAt);


                    dateText.setText(date);

                    // Every content view is hidden first; the branch below turns on only the views
                    // for this message's type.
                    messageText.setVisibility(View.GONE);
                    typeText.setVisibility(View.GONE);
                    wrapperLayout.setVisibility(View.GONE);
                    audioLayout.setVisibility(View.GONE);
                    videoLayout.setVisibility(View.GONE);
                    photoIcon.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);


                    // Voice is checked first, then video, then image; a message with several media
                    // shows only the first type found, while a message with none is shown as text.
                    if (message.getVoice() != null) {
                        wrapperLayout.setVisibility(View.VISIBLE);
                        audioLayout.setVisibility(View.VISIBLE);
                        audioDurationText.setText(message.getVoice().getDuration() + " s");
                        cardView.setOnClickListener(this);
                    } else if (message.getVideo() != null) {
                        wrapperLayout.setVisibility(View.VISIBLE);
                        videoLayout.setVisibility(View.VISIBLE);
                        videoDurationText.setText(FormatUtils.getSizeStringInMb(message.getVideo().getDuration()));
                        cardView.setOnClickListener(this);
                    } else if (message.getImageUrl() != null) {
                        wrapperLayout.setVisibility(View.VISIBLE);
                        photoIcon.setVisibility(View.VISIBLE);
                        cardView.setOnClickListener(this);
                    } else {
                        // Text rows are made not clickable, so a listener left on a recycled card
                        // does not react.
                        typeText.setVisibility(View.VISIBLE);
                        typeText.setText("TEXT");
                        divider.setVisibility(View.VISIBLE);
                        messageText.setVisibility(View.VISIBLE);
                        messageText.setText(message.getText());
                        cardView.setClickable(false);
                        cardView.setFocusable(false);
                    }


                    // A null chat room makes the next lines throw; the exception is logged and the
                    // row keeps the chat name it had before.
                    ChatRoom chatRoom = message.chatRoom;

                    String chatName = activity.getResources().getString(R.string.chat) + ": ";
                    // For example, with two hotels the label becomes "Chat: " plus the hotel name,
                    // " - " and the room name; with one hotel the hotel name is left out.
                    if (hotelsCount > 1) {
                        chatName += chatDb.getChatHotelById(chatRoom.hotelId).name + " - ";
                    }
                    chatName += chatRoom.name;

                    chatNameText.setText(chatName);

                } catch (Exception e) {
                    Logger.error(TAG, "Exception!!!", e);
                }
            }

            @Override
            public final void onClick(View v) {
                // Only tagged views are handled; the card tag is the message id or "prev" or
                // "next".
                if (v != null && v.getTag() != null) {
                    ChatMessage message;
                    long time = System.currentTimeMillis();
                    // Clicks within 2000 ms of the last accepted click on this adapter are
                    // dropped. The time is kept per adapter, so it starts at 0 on each new page.
                    if (time - lastClickTime >= 2000) {
                        lastClickTime = time;
                        if (v.getTag().equals("next")) {
                            loadMessages(2);
                        } else if (v.getTag().equals("prev")) {
                            loadMessages(1);
                        } else {
                            // The tag is looked up in the page's map; openMedia then reads the
                            // message, so the tag must belong to a message of this page.
                            message = (ChatMessage) messagesById.get(v.getTag().toString());
                            openMedia(message, v);
                        }
                    }
                }
            }
        }


        /**
         * Opens the media of a clicked message. Video, voice and image are checked one after
         * another, so a message with several of them goes through each check. A second 2000 ms
         * debounce on the activity field applies, except before the first accepted call.
         */
        private void openMedia(ChatMessage message, View view) {

            // This debounce survives the adapter being rebuilt for a new page, unlike
            // lastClickTime in onClick.
            long time = System.currentTimeMillis();
            if (time - lastMediaClickTime < 2000 && lastMediaClickTime != 0L) {
                return;
            } else {
                lastMediaClickTime = time;
            }

            String msgId = message.getId();
            // Order of checks: a local file plays at once; without a network only a toast is
            // shown; when a file at the path plus "_" exists, the loading message is shown;
            // otherwise, when the message has a chat room, a download dialog opens.
            if (message.getVideoUrl() != null) {
                try {
                    String videoUrl = message.getVideoUrl();

                    // The URL is tested as a local file path; a video already on the device opens
                    // in SlideShowChatActivity without a download.
                    if (new File(videoUrl).exists()) {
                        Intent intent = new Intent(MessagesHistoryActivity.this, SlideShowChatActivity.class);
                        intent.putExtra("videoUrl", videoUrl);
                        MessagesHistoryActivity.this.startActivity(intent);
                    } else if (!NetworkUtils.instance.isNetworkAvailable()) {
                        String toastText = MessagesHistoryActivity.this.getString(R.string.hotel_info_network_unavaliable);
                        showToast(toastText);

                    } else if (new File(videoUrl + "_").exists()) {
                        String toastText = MessagesHistoryActivity.this.getString(R.string.hotel_info_loading_information);
                        showToast(toastText);

                    } else if (message.chatRoom != null) {
                        // Yes starts a VideoDownloadClickListener for this message and view;
                        // touches outside the dialog do not close it, so only the buttons end it.
                        Dialog alert = DialogFactory.DialogBuilder.INSTANCE
                                .createDialog(
                                        MessagesHistoryActivity.this,
                                        MessagesHistoryActivity.this.getString(R.string.chat_video_title),
                                        MessagesHistoryActivity.this.getString(R.string.chat_video_download),
                                        MessagesHistoryActivity.this.getString(android.R.string.yes),
                                        MessagesHistoryActivity.this.getString(android.R.string.cancel),
                                        new VideoDownloadClickListener(MessagesHistoryActivity.this, message, view, videoUrl, msgId),
                                        new IgnoreDialogListener(),
                                        R.layout.alert_dialog
                                );
                        alert.setCanceledOnTouchOutside(false);
                        alert.show();
                    }

                } catch (Exception e) {
                    MessagesHistoryActivity.this.showToast(MessagesHistoryActivity.this.getResources().getString(R.string.something_went_wrong));
                    Logger.error(MessagesHistoryActivity.TAG, "Exception!!!", e);
                }

            }
            // A voice message is refused while another URL is playing; the same URL toggles
            // playback off, and an idle player starts it.
            if (message.getVoiceUrl() != null) {
                try {
                    String voiceUrl = message.getVoiceUrl();

                    // Only one voice message plays at a time: a click on a different message while
                    // one plays shows a toast and does nothing else.
                    if (playbackState.get().playingUrl != null && !voiceUrl.equals(playbackState.get().playingUrl)) {
                        String toastText = MessagesHistoryActivity.this.getString(R.string.chat_stop_previous_voice);
                        showToast(toastText);
                        return;

                    } else {
                        String senderId;
                        if (new File(voiceUrl).exists()) {
                            // view is the clicked card; its play button is found so playVoice or
                            // updatePlayButton can change that row's icon.
                            MessagesHistoryActivity.this.findPlayButton((ViewGroup) view);
                            if (MessagesHistoryActivity.this.playButton != null) {
                                senderId = MessagesHistoryActivity.chatDb.getSenderIdByMessageId(message.getId());
                                // Same URL as the one playing: stop it, restore the play icon and
                                // end here.
                                if (playbackState.get().playingUrl != null && voiceUrl.equals(playbackState.get().playingUrl)) { // we clicked on the current audio being played
                                    MessagesHistoryActivity.this.updatePlayButton(MessagesHistoryActivity.this.playButton, senderId);
                                    MessagesHistoryActivity.this.mediaPlayer.stop();
                                    return;
                                } else { // we clicked on the audio which is not currently being played
                                    MessagesHistoryActivity.this.playVoice(voiceUrl, MessagesHistoryActivity.this.playButton, senderId);
                                }
                            }
                        } else if (!NetworkUtils.instance.isNetworkAvailable()) {
                            String toastText = MessagesHistoryActivity.this.getString(R.string.hotel_info_network_unavaliable);
                            showToast(toastText);

                        } else if (new File(voiceUrl + "_").exists()) {
                            String toastText = MessagesHistoryActivity.this.getString(R.string.hotel_info_loading_information);
                            showToast(toastText);

                        } else if (message.chatRoom != null) {
                            // The audio dialog follows the video dialog, but Yes runs an
                            // AudioDownloadClickListener and Cancel a NoOpDialogListener.
                            Dialog alert = DialogFactory.DialogBuilder.INSTANCE
                                    .createDialog(
                                            MessagesHistoryActivity.this,
                                            MessagesHistoryActivity.this.getString(R.string.chat_audio_title),
                                            MessagesHistoryActivity.this.getString(R.string.chat_audio_download),
                                            MessagesHistoryActivity.this.getString(android.R.string.yes),
                                            MessagesHistoryActivity.this.getString(android.R.string.cancel),
                                            new AudioDownloadClickListener(MessagesHistoryActivity.this, message, view, voiceUrl, msgId),
                                            new NoOpDialogListener(),
                                            R.layout.alert_dialog
                                    );
                            alert.setCanceledOnTouchOutside(false);
                            alert.show();
                        }
                    }
                } catch (Exception e) {
                    MessagesHistoryActivity.this.showToast(MessagesHistoryActivity.this.getResources().getString(R.string.something_went_wrong));
                    Logger.error(MessagesHistoryActivity.TAG, "Exception!!!", e);
                }

            }

            // The image is shown full screen in zoomImage, and shownImageUrl is set, which
            // onBackPressed and onSaveInstanceState read; if loading throws, the view is hidden
            // and the URL cleared.
            if (message.getImageUrl() != null) {
                try {
                    String imageUrl = message.getImageUrl();
                    Glide.with(MessagesHistoryActivity.this).load(imageUrl).into(MessagesHistoryActivity.this.zoomImage);
                    MessagesHistoryActivity.this.zoomImage.setVisibility(View.VISIBLE);
                    MessagesHistoryActivity.this.shownImageUrl = imageUrl;
                } catch (Exception e) {
                    MessagesHistoryActivity.this.showToast(MessagesHistoryActivity.this.getResources().getString(R.string.something_went_wrong));
                    Logger.error(MessagesHistoryActivity.TAG, "Exception!!!", e);
                    MessagesHistoryActivity.this.zoomImage.setVisibility(View.GONE);
                    MessagesHistoryActivity.this.shownImageUrl = null;
                }

            }
        }

    }
}
