/*
 * Runs one chat room screen on top of the ChatKit message list. onCreate reads the room id from
 * the intent, loads the room and the current user from the local chat database, and wires one view
 * holder and its click listeners to each message type. onStart loads the first page, then either
 * starts the background poll loop or lets updateRoomStatusUi decide. Sending text or media first
 * writes a ChatEntry to the local database, adds it to the list when pendingTasks is zero, and
 * queues it on a one-thread executor for upload when the network is up. The voice message that is
 * playing is kept in an AtomicReference of PlaybackState, so the one shared MediaPlayer serves one
 * message at a time; onStop stops it and onDestroy releases it.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.stfalcon.chatkit.sample.common.data.model.User;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomIncomingImageMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomIncomingPdfMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomIncomingTextMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomOutcomingImageMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomOutcomingPdfMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomOutcomingTextMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomIncomingVideoMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomIncomingVoiceMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomOutcomingVideoMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomOutcomingVoiceMessageViewHolder;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.adapters.hotels.TouchImageView;
import com.cyrotia.audioguide.ui.components.hotels.EditPanelLight;
import com.cyrotia.model.WorkingMode;
import com.cyrotia.model.WorkingPeriod;
import com.cyrotia.model.chat.ChatRoomUser;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.callbacks.ActionClickListener;
import app.callbacks.ActionRunnable;
import callbacks.ActivateUserClickListener;
import app.callbacks.DialogActionListener;
import app.callbacks.SharedDialogActionListener;
import app.callbacks.DialogButtonListener;
import app.callbacks.SharedClickListener;
import app.callbacks.UiTask;
import dialogs.DialogFactory;
import holders.BooleanHolder;
import log.Logger;
import menu.LanguageMenu;
import menu.MenuItem;
import network.NetworkUtils;
import app.prefs.PreferencesManager;
import recorder.SoundRecorder;
import storage.FileStorage;
import app.webrtc.SignalingRunnable;
import app.webrtc.UiActionRunnable;

/**
 * This class represents chat room to interact in
 */

public class CustomHolderMessagesActivity extends BaseChatActivity
        implements MessagesListAdapter.OnMessageViewClickListener,
        MessageInput.InputListener,
        MessageInput.AttachmentsListener,
        MessageHolders.ContentChecker {

    private static final String TAG = "CustomHolderMessagesActivity";

    public MessagesList messagesList;
    /**
     * Volatile because the poll thread reads it on every tick while the UI thread writes it in
     * onStop, startMessagePolling and updateRoomStatusUi. Once true, the next tick quits its
     * HandlerThread instead of posting itself again.
     */
    public volatile boolean pollingStopped;
    public RelativeLayout spinnerLayout;
    public TextView spinnerText;
    public RelativeLayout shadowLayout;
    /**
     * Set to this in onCreate. It is used as the Context for FileProvider, intents and
     * MediaPlayer.setDataSource, including from anonymous menu callbacks.
     */
    public CustomHolderMessagesActivity hostActivity;
    /**
     * Holds the voice message that is playing now. A PlaybackState with all fields null means
     * nothing is playing. The state is replaced as a whole, never changed in place, so the url,
     * the button and the sender id read together always belong to the same message. onCreate sets
     * it before any click can arrive, so get() never returns null later.
     */
    public final AtomicReference<PlaybackState> playingState = new AtomicReference<>();

    /**
     * Static and volatile, so it holds one value for the whole process. onStart sets it true;
     * onStop and updateRoomStatusUi set it false, the latter when the current user is not an
     * active member of an active room.
     */
    public static volatile boolean isInForeground;

    /**
     * Non-null while the sound recorder overlay is open. showSoundRecorder returns early while it
     * is set, which prevents a second overlay. The recorder callbacks set it back to null when a
     * recording ends or is cancelled.
     */
    public CardView recorderCard;

    public Chronometer recordTimer;
    public ImageButton recordIndicator;
    public SoundRecorder soundRecorder;
    public MessageInput messageInput;

    /**
     * One player for every voice message in the room. It is created in onCreate, reset before each
     * new file in playAudio, and released and set to null in onDestroy.
     */
    public MediaPlayer mediaPlayer;
    public TouchImageView zoomImageView;
    /**
     * Image shown in the full-screen zoom view, or null when the zoom view is closed.
     * onSaveInstanceState stores it only while the zoom view is visible, and
     * onRestoreInstanceState reopens it.
     */
    public String shownImageUrl;
    /**
     * Requested on SDK levels below TIRAMISU. From TIRAMISU on, mediaPermissions is requested
     * instead.
     */
    public static String[] storagePermissions = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE};
    public static String[] mediaPermissions = new String[]{android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO};

    /**
     * Created on first use in sendMessagesToServer with a single thread, so uploads run one after
     * another in the order they are submitted. onDestroy shuts it down.
     */
    public ExecutorService messageExecutor;
    /**
     * Filled only in onStart and only for rooms of type 4, with the partner users of the room's
     * hotel.
     */
    public ArrayList<BaseChatUser> partnerUsers;
    /**
     * onStop sets it true. The next onStart then refreshes the user names map and redraws every
     * row, because names may have changed while the screen was hidden.
     */
    public boolean needsReload;
    /**
     * Read from the intent extra "ignoreStatusInvited". When true, a partner who is still invited
     * does not block sending in canUseChatRoom or canSendToRoom. A direct room created from the
     * user menu is opened with this flag set.
     */
    public boolean ignoreInvitedStatus;
    public ChatRoom chatRoom;
    public BaseChatUser currentUser;
    /**
     * Same instance as hostActivity. It serves as the Activity argument for permission requests
     * and runOnUiThread calls made from the inner classes.
     */
    public CustomHolderMessagesActivity rootActivity;
    /**
     * Last popup that was opened. Menu callbacks dismiss it through this field, so each new menu
     * replaces the reference to the previous one.
     */
    public LanguageMenu popupMenu;
    public TextView infoText;
    public LinearLayout infoLayout;
    public ImageView anchorView;
    public EditPanelLight editPanel;
    /**
     * All launchers are registered while the fields are initialised, before onCreate runs. The
     * activity result API requires registration before the activity is started. The listener
     * passed to each launcher receives that launcher's result.
     */
    public ActivityResultLauncher<Intent> cameraLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new MessageMenuClickListener(this, 0));
    public ActivityResultLauncher<Intent> imagePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ImageMenuClickListener(this, 0));
    public ActivityResultLauncher<Intent> videoPickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new PickerResultListener(this));
    public ActivityResultLauncher<Intent> videoRecordLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new VideoResultListener(this));
    public ActivityResultLauncher<Intent> pdfPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new PickerResultListener(this)
    );
    /**
     * Base name of the photo or video that is being captured. takePhoto and recordVideo set it,
     * and onAddAttachments clears it. Because it is static, it outlives this activity instance,
     * for example when the activity is recreated while the camera app is in front.
     */
    public static volatile String pendingCaptureName;
    /**
     * Time of the last accepted click on a message. onMessageViewClick uses it to ignore clicks
     * that come within 2000 ms of it.
     */
    public long lastMessageClickTime;

    /**
     * Builds the screen and the adapter. When the intent carries no roomId it finishes before any
     * database access.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_chat_layout);
        zoomImageView = findViewById(R.id.zoomInfoImage);
        anchorView = findViewById(R.id.anchor);
        editPanel = findViewById(R.id.editPanelLight);
        infoText = findViewById(R.id.info_TV);
        infoLayout = findViewById(R.id.info_LL);

        // Falls back to the application context when the shared static instance has not been set
        // yet.
        if (AGActionBarActivity.appInstance == null) {
            AGActionBarActivity.appInstance = AGApplication.appContext;
        }

        Bundle b = getIntent().getExtras();
        if (b != null) {
            roomId = b.getString("roomId", null);
            ignoreInvitedStatus = b.getBoolean("ignoreStatusInvited", false);
        }

        // A call to finish() inside onCreate sends the activity straight to onDestroy, so onStart
        // never runs for an intent without a room id.
        if (roomId == null) {
            finish();
            return;
        }

        spinnerLayout = findViewById(R.id.spinnerRL);
        spinnerText = findViewById(R.id.spinnerTV);

        shadowLayout = findViewById(R.id.shadowRL);
        messagesList = findViewById(R.id.messagesList);
        hostActivity = this;

        // Resets flags inherited from BaseChatActivity, so each new instance starts as not ready
        // and not synced.
        isDataReady = false;
        isSynced = false;
        partnerUsers = null;
        // Get current chat room and current user
        chatRoom = chatDb.getChatRoomById(roomId);
        currentUser = chatDb.getChatUserById(null);

        // An all-null state means "nothing playing". Setting it here is what lets
        // onAddAttachments, onStop and the click handler call playingState.get() without null
        // checks.
        PlaybackState state = new PlaybackState(null, null, null);
        playingState.set(state);
        mediaPlayer = new MediaPlayer();

        // Each payload carries the listeners its holder class attaches to the avatar and to the
        // three-dots message menu. Outgoing payloads set only the menu listener, and the outgoing
        // PDF config below is built without any payload.
        CustomIncomingTextMessageViewHolder.Payload incomingTextPayload = new CustomIncomingTextMessageViewHolder.Payload();
        incomingTextPayload.avatarClickListener = new ProfileClickListener(this);
        incomingTextPayload.msgThreeDotsClickListener = new PickerResultListener(this);
        CustomIncomingImageMessageViewHolder.Payload incomingImagePayload = new CustomIncomingImageMessageViewHolder.Payload();
        incomingImagePayload.avatarClickListener = new ProfileClickListener(this);
        incomingImagePayload.msgThreeDotsClickListener = new ProfileClickListener(this);
        CustomIncomingVoiceMessageViewHolder.Payload incomingVoicePayload = new CustomIncomingVoiceMessageViewHolder.Payload();
        incomingVoicePayload.avatarClickListener = new ProfileClickListener(this);
        incomingVoicePayload.msgThreeDotsClickListener = new ProfileClickListener(this);
        CustomIncomingVideoMessageViewHolder.Payload incomingVideoPayload = new CustomIncomingVideoMessageViewHolder.Payload();
        incomingVideoPayload.avatarClickListener = new AvatarClickListener(this);
        incomingVideoPayload.msgThreeDotsClickListener = new ProfileClickListener(this);
        CustomIncomingPdfMessageViewHolder.Payload incomingPdfPayload = new CustomIncomingPdfMessageViewHolder.Payload();
        incomingPdfPayload.avatarClickListener = new VideoResultListener(this);
        incomingPdfPayload.msgThreeDotsClickListener = new VideoResultListener(this);
        CustomOutcomingTextMessageViewHolder.Payload outgoingTextPayload = new CustomOutcomingTextMessageViewHolder.Payload();
        outgoingTextPayload.msgThreeDotsClickListener = new MessageMenuClickListener(this, 2);
        CustomOutcomingVideoMessageViewHolder.Payload outgoingVideoPayload = new CustomOutcomingVideoMessageViewHolder.Payload();
        outgoingVideoPayload.msgThreeDotsClickListener = new VideoResultListener(this);
        CustomOutcomingVoiceMessageViewHolder.Payload outgoingVoicePayload = new CustomOutcomingVoiceMessageViewHolder.Payload();
        outgoingVoicePayload.msgThreeDotsClickListener = new MessageMenuClickListener(this, 1);
        CustomOutcomingImageMessageViewHolder.Payload outgoingImagePayload = new CustomOutcomingImageMessageViewHolder.Payload();
        outgoingImagePayload.msgThreeDotsClickListener = new ImageMenuClickListener(this, 1);
        // set custom holders layouts
        messageHolders = new MessageHolders()
                .setIncomingTextConfig(
                        CustomIncomingTextMessageViewHolder.class,
                        R.layout.item_custom_incoming_text_message, incomingTextPayload)
                .setOutcomingTextConfig(
                        CustomOutcomingTextMessageViewHolder.class,
                        R.layout.item_custom_outcoming_text_message, outgoingTextPayload)
                .setIncomingImageConfig(
                        CustomIncomingImageMessageViewHolder.class,
                        R.layout.item_custom_incoming_image_message, incomingImagePayload)
                .setOutcomingImageConfig(
                        CustomOutcomingImageMessageViewHolder.class,
                        R.layout.item_custom_outcoming_image_message, outgoingImagePayload)
                .setIncomingVoiceConfig(
                        CustomIncomingVoiceMessageViewHolder.class,
                        R.layout.item_custom_incoming_voice_message, incomingVoicePayload)
                .setOutcomingVoiceConfig(
                        CustomOutcomingVoiceMessageViewHolder.class,
                        R.layout.item_custom_outcoming_voice_message, outgoingVoicePayload)
                .setIncomingPdfConfig(
                        CustomIncomingPdfMessageViewHolder.class,
                        R.layout.item_custom_incoming_pdf_message, incomingPdfPayload)
                .setOutcomingPdfConfig(
                        CustomOutcomingPdfMessageViewHolder.class,
                                R.layout.item_custom_outcoming_pdf_message)
                .setIncomingVideoConfig(
                        CustomIncomingVideoMessageViewHolder.class,
                        R.layout.item_custom_incoming_video_message, incomingVideoPayload)
                .setOutcomingVideoConfig(
                        CustomOutcomingVideoMessageViewHolder.class,
                        R.layout.item_custom_outcoming_video_message, outgoingVideoPayload);

            // These MessageHolders settings are static, so every holder reads the same screen
            // width, the same fallback name for users without one, and the same flag saying
            // whether the current user owns this room.
            MessageHolders.setScreenSize(screenWidth);
        MessageHolders.setNoName(getResources().getString(R.string.chat_user_name_not_defined));

        MessageHolders.setOwner(chatRoom.ownerId.equals(currentUser.id));
        // ChatKit compares each message's user id with the id passed here to choose between the
        // incoming and the outgoing holder.
        messagesAdapter = new MessagesListAdapter<>(currentUser.id, messageHolders, imageLoader);
        // Clicks on the bubble, the image and the two arrow layouts all reach onMessageViewClick.
        // That method tells them apart by the id name that appears in View.toString().
        messagesAdapter.registerViewClickListener(R.id.bubble, this);
        messagesAdapter.registerViewClickListener(com.stfalcon.chatkit.R.id.image, this);
        messagesAdapter.registerViewClickListener(R.id.arrowUpLL, this);
        messagesAdapter.registerViewClickListener(R.id.arrowDownLL, this);
        messagesAdapter.setLoadMoreListener(this);
        messagesList.setAdapter(messagesAdapter);

        messageInput = findViewById(R.id.input);
        // Without an input view, finishAffinity closes this activity together with the activities
        // below it in the task that share its affinity.
        if (messageInput == null) {
            finishAffinity();
            return;
        }
        messageInput.setInputListener(this);
        messageInput.setAttachmentsListener(this);

        // False here, so the first onStart after creation does not refresh names that were just
        // loaded.
        needsReload = false;
        rootActivity = this;
    }

    /**
     * Runs every time the screen comes back. It loads page 0 and then starts polling, either
     * directly or through updateRoomStatusUi. It also hides the input where needed, sets the
     * title, and refreshes rows after a stop.
     */
    @Override
    public final void onStart() {
        super.onStart();
        pollingStopped = false;
        isInForeground = true;
        loadMessages(0);

        // Polling starts right away only for public rooms and for rooms of type 1 or 3. For the
        // other rooms, updateRoomStatusUi(true) checks the room and the current member's status
        // first and starts polling only when they allow it.
        if (!chatRoom.publicFlag.equals("true") && chatRoom.roomType !=1 && chatRoom.roomType !=3) {
            updateRoomStatusUi(true);
        }
        else {
            startMessagePolling();
        }

        // For a type 3 room whose current user has no localPath, the input is hidden.
        // canSendToRoom refuses the same case with its "please login" toast.
        if (chatRoom.roomType == 3 && currentUser !=null && currentUser.localPath ==null) {
            messageInput.setVisibility(View.GONE);
            messageInput.invalidate();
        }

        String chatName = chatDb.calculateChatName(chatRoom.id);

        // For type 4 rooms the title depends on whether the current user is one of the hotel's
        // partner users. If yes, the "to user" title is used, otherwise the "to partner" title. If
        // the partner list is null, the name computed above is kept.
        if (chatRoom.roomType == 4) {
            partnerUsers = chatDb.getChatUserAsPartnerByHotelId(chatRoom.hotelId);
            if (partnerUsers !=null) {
                boolean me = false;
                Iterator<BaseChatUser> iterator = partnerUsers.iterator();
                // Stops at the first partner whose id equals the current user's id.
                while (iterator.hasNext()) {
                    BaseChatUser partner = iterator.next();
                    if (partner.id.equals(currentUser.id)) {
                        me =true;
                        break;
                    }
                }
                chatName = getString(me ? R.string.chat_title_direct_message_to_user : R.string.chat_title_direct_message_to_partner);
            }
        }
        setTitleText(chatName);

        // True only after an onStop, so a first start skips it. The names map that the holders
        // read is refilled before refreshAll redraws every row.
        if (needsReload && messagesAdapter !=null) {
            chatDb.fillOutUsersCustomNames(MessageHolders.getUserNamesMap());
            messagesAdapter.refreshAll();
        }
    }

    /**
     * ChatKit calls this when the send button is pressed. It returns true only after the text has
     * been stored, and MessageInput clears its text only when true is returned. Any exception
     * shows a toast and returns false, so the typed text stays.
     */
    @Override
    public final boolean onSubmit(CharSequence input) {
        try {
            if (input ==null)
                return false;
            // Checks the room and member state, and may show a toast whatever the argument.
            // canUseChatRoom runs later, after the blank-text check, so its toasts never appear
            // for empty input.
            if (!canSendToRoom(true))
                return false;

            // Surrounding whitespace is dropped. Input of only spaces, such as "   ", becomes
            // empty and is rejected below.
            String text = input.toString().trim();
            if (text.isEmpty())
                return false;

            if (!canUseChatRoom())
                return false;

            // Combines a random UUID with the current millisecond time and a "_" between them.
            String entryId = UUID.randomUUID() + "_" + System.currentTimeMillis();

            ChatEntry entry = new ChatEntry();
            entry.id = entryId;
            entry.roomId = roomId;
            entry.senderId = currentUser.id;
            entry.content = text;
            entry.type = "TEXT";
            entry.createdAt = entry.updatedAt = System.currentTimeMillis();
            entry.hotelId = chatRoom.hotelId;
            entry.removedFlag = "false";

            // The message is stored locally first. If the insert throws, the catch below shows a
            // toast and returns false, and nothing is shown or sent.
            chatDb.insertMessageOrThrow(entry);

            // The row is added only when pendingTasks is zero. Otherwise the entry is stored but
            // not added to the list here.
            if (pendingTasks.get() == 0) {
                User messageSender = new User(entry.senderId, "", "currently_not_used", true);
                Message message = new Message(entry.id, messageSender, null);
                message.setText(entry.content);
                messagesAdapter.addToStart(message, true);
            }
            // Offline, the entry stays only in the database and no upload is queued by this call.
            if (NetworkUtils.isNetworkAvailable()) {
                ArrayList<ChatEntry> entries = new ArrayList<>();
                entries.add(entry);
                sendMessagesToServer(entries);
            }
        } catch (Exception e) {
            AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
            Logger.error(TAG, "Exception!!!", e);
            return false;
        }

        return true;
    }

    /**
     * Clears any earlier capture name, makes sure the media folder exists, and stops a playing
     * voice message before opening the attachment menu at anchorView.
     */
    @Override
    public final void onAddAttachments() {
        try {
            pendingCaptureName = null;
            FileStorage.ensureDirectory(mediaDir);
            // The button is reset before the player is stopped. updatePlayButton also replaces
            // playingState with the idle state.
            if (playingState.get().audioUrl !=null) {
                updatePlayButton(playingState.get().playingView, playingState.get().senderId);
                mediaPlayer.stop();
            }

            itemMenu(anchorView);
        } catch (Exception e) {
            AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
            Logger.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * The camera app writes the full-size photo to mediaDir/<name>-original.jpg through a
     * FileProvider content URI. The authority, package name plus ".fileprovider", has to match a
     * provider declared by the app. deleteMediaFiles later removes files with the same
     * "-original.jpg" suffix.
     */
    private void takePhoto() {
        String captureName = pendingCaptureName = UUID.randomUUID().toString() + System.currentTimeMillis();
        File f = new File(mediaDir + File.separator + captureName + "-original.jpg");
        Uri outputUri = FileProvider.getUriForFile(hostActivity,
                AGApplication.instance.getPackageName() + ".fileprovider", f);
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        try {
            cameraLauncher.launch(captureIntent);
        } catch (Exception e) {
            AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
            Logger.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * The generated base name is passed to the video activity under the key
     * "justGeneratedRandomString". videoRecordLauncher hands the result to VideoResultListener.
     */
    private void recordVideo() {
        pendingCaptureName = UUID.randomUUID().toString() + System.currentTimeMillis();
        Intent capVideoIntent = new Intent(CustomHolderMessagesActivity.this, VideoWithSurfaceVwActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("justGeneratedRandomString", pendingCaptureName);
        capVideoIntent.putExtras(bundle);
        try {
            videoRecordLauncher.launch(capVideoIntent);
        } catch (Exception e) {
            AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
            Logger.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * Builds the attachment popup. Items 0 to 4 appear only when canSendToRoom(false) passes. Item
     * 5 (room settings) is always there. Item 6 (leave) appears for types 2 and 4 when the current
     * user has a room record whose status is not 1. Items 7 and 8 appear only for the owner of a
     * type 2 or 4 room and depend on the stored room status.
     */
    private void itemMenu(View view) {
        try {
            ImageView imageView = findViewById(R.id.attachmentButton);
            if (imageView !=null) {
                // While the menu is open, the attachment button shows the close icon.
                imageView.setImageResource(R.drawable.menu_close_icon);
            }
            imageView.invalidate();

            // Labels come from a ChatKit string array by position, and menu ids index it directly.
            // The array therefore needs at least nine entries for item 8.
            String[] menuItems = getResources().getStringArray(com.stfalcon.chatkit.R.array.view_types_dialog);
            LanguageMenu popup = new LanguageMenu(this, screenWidth, true, R.layout.layout_toolbar_grey_popup_menu,imageView);
            popupMenu = popup;
            int iconSize = screenWidth * 10 + 50;
            int itemColor =0;
            // Passing false only silences the inactive-room and inactive-user toasts. The other
            // refusals in canSendToRoom still show theirs.
            if (canSendToRoom(false)) {
                popup.addItem(0,menuItems[0],R.drawable.stack_of_photos_128,iconSize, iconSize,itemColor);
                popup.addItem(1,menuItems[1],R.drawable.stack_of_photos_128,iconSize, iconSize,itemColor);
                popup.addItem(2,menuItems[2],R.drawable.camera_128,iconSize, iconSize,itemColor);
                popup.addItem(3,menuItems[3],R.drawable.microphone_128,iconSize, iconSize,itemColor);
                popup.addItem(4,menuItems[4],R.drawable.video_128,iconSize, iconSize,itemColor);
            }
            popup.addItem(5,menuItems[5],R.drawable.chat_settings,iconSize, iconSize,itemColor);
            if ((chatRoom.roomType ==2 || chatRoom.roomType == 4)) {
                ChatRoomUser chatRoomUser = chatDb.getRoomUser(chatRoom.id, currentUser.id);
                if (chatRoomUser != null && chatRoomUser.getStatus() != 1) {
                    popup.addItem(6,menuItems[6],R.drawable.logout_48px,iconSize, iconSize,itemColor);
                }
            }
            if ((chatRoom.roomType ==2 || chatRoom.roomType == 4) && chatRoom.ownerId.equals(currentUser.id)) {
                // The room is read again, so the lock items reflect its current status rather
                // than the one loaded in onCreate.
                ChatRoom storedRoom = chatDb.getChatRoomById(roomId);
                if (storedRoom.status == 0 ) {
                    popup.addItem(7,menuItems[7],R.drawable.lock_48px,iconSize, iconSize,itemColor);
                }
                if (storedRoom.status == 1 ) {
                    popup.addItem(8,menuItems[8],R.drawable.lock_open_48px,iconSize, iconSize,itemColor);
                }

            }

            // Every case greys its item and dismisses the popup before acting. Each case returns
            // true, so the menu treats every click as handled.
            popup.itemClickCallback = new LanguageMenu.MenuItemClickCallback() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem, View v) {
                    Intent intent;
                    ActivityResultLauncher<Intent> launcher;
                    switch (menuItem.id) {
                        case 0:
                            menuItem.color = R.color.color_very_light_gray;
                            popupMenu.popupWindow.dismiss();
                            if (canUseChatRoom()) {
                                // Without permission, request code 12 asks for it.
                                // onRequestPermissionsResult then opens the image picker when the
                                // first result is granted. On TIRAMISU and later, the media
                                // permissions are requested instead of the storage one.
                                if (ContextCompat.checkSelfPermission(rootActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(rootActivity,
                                            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                                                    ? mediaPermissions
                                                    : storagePermissions, 12);
                                } else {
                                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                    intent.setType("image/*");
                                    try {
                                        launcher = imagePickerLauncher;
                                        launcher.launch(intent);
                                    } catch (Exception e) {
                                        AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
                                        Logger.error(TAG, "Exception!!!", e);
                                    }
                                }
                            }
                            return true;
                        case 1:
                            menuItem.color = R.color.color_very_light_gray;
                            popupMenu.popupWindow.dismiss();
                            if (canUseChatRoom()) {
                                // Same flow as case 0, but request code 11 leads to the video
                                // picker after the grant.
                                if (ContextCompat.checkSelfPermission(rootActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(rootActivity,
                                            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                                                    ? mediaPermissions
                                                    : storagePermissions, 11);
                                } else {
                                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                    intent.setType("video/*");
                                    try {
                                        launcher = videoPickerLauncher;
                                        launcher.launch(intent);
                                    } catch (Exception e) {
                                        AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
                                        Logger.error(TAG, "Exception!!!", e);
                                    }
                                }
                            }
                            return true;
                        case 2: // take photo
                            menuItem.color = R.color.color_very_light_gray;
                            popupMenu.popupWindow.dismiss();
                            if (canUseChatRoom()) {
                                // Takes the photo only on a device with a camera. From Marshmallow
                                // on, CAMERA is a runtime permission, and request code 4 resumes
                                // with launchCamera after the grant. Below Marshmallow, the
                                // permission was granted at install, so the camera opens directly.
                                if (NetworkUtils.instance.hasCamera()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                            launchCamera(CustomHolderMessagesActivity.this);
                                        } else {
                                            requestPermissions(new String[]{Manifest.permission.CAMERA}, 4);
                                        }
                                    } else {
                                        launchCamera(CustomHolderMessagesActivity.this);
                                    }
                                } else {
                                    AGActionBarActivity.showToast(getResources().getString(R.string.camera_unavaliable));
                                }
                            }
                            return true;
                        case 3: // record audio
                            menuItem.color = R.color.color_very_light_gray;
                            popupMenu.popupWindow.dismiss();
                            if (canUseChatRoom()) {
                                // When the microphone permission is not yet granted, a dialog
                                // explains the need and its listener takes over. When it is
                                // granted, the recorder overlay opens at once.
                                if (!requestPermissionsIfNeeded(new String[]{Manifest.permission.RECORD_AUDIO})) {
                                    Dialog dialog = DialogFactory.DialogBuilder.INSTANCE.createMessageDialog(CustomHolderMessagesActivity.this,
                                            "", getString(R.string.microphone_access),
                                            getString(android.R.string.yes),
                                            new RecordAudioPermissionClickListener(CustomHolderMessagesActivity.this)
                                            , R.layout.alert_dialog_planning);
                                    dialog.show();
                                } else {
                                    showSoundRecorder();
                                }
                            }
                            return true;
                        case 4: // record video
                        menuItem.color = R.color.color_very_light_gray;
                        popupMenu.popupWindow.dismiss();
                        if (canUseChatRoom()) {
                            // Same camera check as case 2, but request code 6 resumes with
                            // launchVideoRecorder after the grant.
                            if (NetworkUtils.instance.hasCamera()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                        launchVideoRecorder(CustomHolderMessagesActivity.this);
                                    } else {
                                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 6);
                                    }
                                } else {
                                    launchVideoRecorder(CustomHolderMessagesActivity.this);
                                }
                            } else {
                                AGActionBarActivity.showToast(getResources().getString(R.string.camera_unavaliable));
                            }
                        }
                        return true;
                        case 5:
                            menuItem.color = R.color.color_very_light_gray;
                            popupMenu.popupWindow.dismiss();
                            // Opens the settings screen of this room, identified by roomId.
                            Intent profileIntent = new Intent(hostActivity, ChatRoomProfileActivity.class);
                            profileIntent.putExtra("roomId", roomId);
                            startActivity(profileIntent);
                            return true;
                        case 6:
                            menuItem.color = R.color.color_very_light_gray;
                            popupMenu.popupWindow.dismiss();

                            // Picks the confirmation text. With exactly two members, chat_leave_2
                            // is used. Otherwise the owner gets chat_leave and anyone else
                            // chat_leave_3. For example, an owner in a three-member room sees
                            // chat_leave. The member count also goes to LeaveRoomClickListener.
                            int members = chatDb.getAllMembersNbr(chatRoom.id);
                            String bodyText = getString(R.string.chat_leave_3);
                            if (members ==2) {
                                bodyText = getString(R.string.chat_leave_2);
                            }
                            else if (chatRoom.ownerId.equals(currentUser.id)) {
                                bodyText = getString(R.string.chat_leave);
                            }

                            Dialog leaveDialog = DialogFactory.DialogBuilder.INSTANCE.createDialog(CustomHolderMessagesActivity.this,
                                    null,
                                    bodyText,
                                    getString(R.string.answer_yes),
                                    getString(R.string.answer_no),
                                    new LeaveRoomClickListener(CustomHolderMessagesActivity.this, members),
                                    DialogButtonListener.CHAT_BUTTON,
                                    R.layout.alert_dialog);
                            // The user has to answer yes or no, because a touch outside the dialog
                            // does not cancel it.
                            leaveDialog.setCanceledOnTouchOutside(false);
                            leaveDialog.show();
                            return true;
                        case 7:
                            menuItem.color = R.color.color_very_light_gray;
                            popupMenu.popupWindow.dismiss();
                            // Confirmation for item 7. The room status was 0 when the menu was
                            // built, and ActionClickListener runs on yes.
                            Dialog deactivateDialog = DialogFactory.DialogBuilder.INSTANCE.createDialog(CustomHolderMessagesActivity.this,
                                    null,
                                    getString(R.string.chat_deactivate),
                                    getString(R.string.answer_yes),
                                    getString(R.string.answer_no),
                                    new ActionClickListener(CustomHolderMessagesActivity.this, 1),
                                    SharedClickListener.chatCancelListener,
                                    R.layout.alert_dialog);
                            deactivateDialog.setCanceledOnTouchOutside(false);
                            deactivateDialog.show();
                            return true;
                        case 8:
                            menuItem.color = R.color.color_very_light_gray;
                            popupMenu.popupWindow.dismiss();
                            // Confirmation for item 8. The room status was 1 when the menu was
                            // built, and DialogActionListener runs on yes.
                            Dialog activateDialog = DialogFactory.DialogBuilder.INSTANCE.createDialog(CustomHolderMessagesActivity.this,
                                    null,
                                    getString(R.string.chat_activate),
                                    getString(R.string.answer_yes),
                                    getString(R.string.answer_no),
                                    new DialogActionListener(CustomHolderMessagesActivity.this, 1),
                                    SharedDialogActionListener.CHAT_ACTION,
                                    R.layout.alert_dialog);
                            activateDialog.setCanceledOnTouchOutside(false);
                            activateDialog.show();
                            return true;
                        default:
                            return true;
                    }
                }
            };
            // Passes the screen width and the current orientation, so the popup can size and place
            // itself next to the button.
            popup.show(view, screenWidth, getResources().getConfiguration().orientation);
        } catch (Exception e) {
            Logger.error(TAG, "Exception!!!", e);
            AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
        }
    }


    /**
     * Handles clicks registered in onCreate. A click is accepted only when at least 2000 ms have
     * passed since the last accepted one, and ignored clicks do not move that time. For example,
     * clicks at 10000, 11500 and 12000 ms are accepted, ignored and accepted. One accepted click
     * runs every branch whose own check matches.
     */
    @Override
    public final void onMessageViewClick(View view, final IMessage iMessage) {
        Message message = (Message)iMessage;
        long now = System.currentTimeMillis();
        if (now - lastMessageClickTime >= 2000 || lastMessageClickTime ==0) {
            lastMessageClickTime = now;
            String msgId = message.getId();
            // Video branch, for a bubble ViewGroup whose message has a video path. If the local
            // file exists, it plays. Otherwise, offline shows a toast. A file named path + "_"
            // means a download is already under way and gives a loading toast. With neither file,
            // the user is asked whether to download.
            if (message.getVideoUrl() !=null && (view instanceof ViewGroup) && view.toString().contains("bubble")) {
                try {
                    String videoFileName = message.getVideoUrl();
                    File videoFile = new File(videoFileName);
                    String msg;
                    if (videoFile.exists()) {
                        Intent intent = new Intent(this, SlideShowChatActivity.class);
                        intent.putExtra("videoUrl", videoFileName);
                        startActivity(intent);
                    } else {
                        if (!NetworkUtils.instance.isNetworkAvailable()) {
                            msg = getString(R.string.hotel_info_network_unavaliable);
                            AGActionBarActivity.showToast(msg);
                        } else {
                            File partialVideoFile = new File(videoFileName + "_");
                            if (!partialVideoFile.exists()) {
                                Dialog dialog = DialogFactory.DialogBuilder.INSTANCE.createDialog(this,
                                        getString(R.string.chat_video_title),
                                        getString(R.string.chat_video_download),
                                        getString(android.R.string.yes),
                                        getString(android.R.string.cancel),
                                        new VideoDownloadClickListener(this, view, videoFileName, msgId),
                                        new CancelDialogListener(),
                                        R.layout.alert_dialog);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                            }
                            else {
                                msg = getString(R.string.hotel_info_loading_information);
                                AGActionBarActivity.showToast(msg);
                            }
                        }
                    }
                } catch (Exception e) {
                    AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
                    Logger.error(TAG, "Exception!!!", e);
                }
            }

            if (message.getVoiceUrl() !=null && (view instanceof ViewGroup) && view.toString().contains("bubble")) {
                try {
                    String audioFileName = message.getVoiceUrl();
                    // Refuses to start a second voice message while another one plays. The user
                    // has to stop the first one, so one MediaPlayer is enough.
                    if (playingState.get().audioUrl != null && !audioFileName.equals(playingState.get().audioUrl)) {
                        String msg = getString(R.string.chat_stop_previous_voice);
                        AGActionBarActivity.showToast(msg);
                        return;
                    }
                    File audioFile = new File(audioFileName);
                    if (audioFile.exists()) {
                        ViewGroup viewGroup = (ViewGroup)view;
                        // Scans the bubble's children from last to first for the one whose id name
                        // contains "play_button". That ImageView becomes the button to toggle.
                        for (int i = viewGroup.getChildCount() -1; i >= 0; i--) {
                            View v = viewGroup.getChildAt(i);
                            if (v.toString().contains("play_button")) {
                                ImageView playingView = (ImageView)v;
                                String audioSenderId = chatDb.getSenderIdByMessageId(message.getId());
                                // Clicking the file that is already playing stops it and resets
                                // its button. Otherwise playAudio starts the file on this button.
                                if (playingState.get().audioUrl != null && audioFileName.equals(playingState.get().audioUrl)) {
                                    updatePlayButton(playingView, audioSenderId);
                                    mediaPlayer.stop();
                                    return;
                                }
                                playAudio(audioFileName, playingView, audioSenderId);
                                break;
                            }
                        }
                    } else {
                        String msg;
                        if (!NetworkUtils.instance.isNetworkAvailable()) {
                            msg = getString(R.string.hotel_info_network_unavaliable);
                            AGActionBarActivity.showToast(msg);
                        } else {
                            // Same download rule as for video. A file with a trailing "_" means a
                            // download is in progress, so no second download is offered.
                            File partialAudioFile = new File(audioFileName + "_");
                            if (!partialAudioFile.exists()) {
                                Dialog dialog = DialogFactory.DialogBuilder.INSTANCE.createDialog(this,
                                        getString(R.string.chat_audio_title),
                                        getString(R.string.chat_audio_download),
                                        getString(android.R.string.yes),
                                        getString(android.R.string.cancel),
                                        new AudioDownloadClickListener(this, view, audioFileName, msgId),
                                        new DismissDialogListener(),
                                        R.layout.alert_dialog);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                            }
                            else {
                                msg = getString(R.string.hotel_info_loading_information);
                                AGActionBarActivity.showToast(msg);
                            }
                        }
                    }
                } catch (Exception e) {
                    AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
                    Logger.error(TAG, "Exception!!!", e);
                }
            }
            // Loads the image into the full-screen zoom view with Glide and remembers its URL, so
            // it can be saved across recreation. onBackPressed closes the view again. If anything
            // fails, the view is hidden and the URL cleared.
            if (message.getImageUrl() !=null && (view!=null) && view.toString().contains("image")) {
                try {
                    String imageFileName = message.getImageUrl();
                    Glide.with(this).load(imageFileName).into(zoomImageView);
                    zoomImageView.setVisibility(View.VISIBLE);
                    shownImageUrl = imageFileName;
                } catch (Exception e) {
                    AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
                    Logger.error(TAG, "Exception!!!", e);
                    zoomImageView.setVisibility(View.GONE);
                    shownImageUrl = null;
                }
            }
            // The arrow layouts load other pages: 1 for arrowUpLL and 2 for arrowDownLL, while
            // onStart uses 0.
            if ((view instanceof LinearLayout) && view.toString().contains("arrowUpLL")) {
                loadMessages(1);
            }
            if ((view instanceof LinearLayout) && view.toString().contains("arrowDownLL")) {
                loadMessages(2);
            }
        }
    }

    /**
     * True only when type is 1 and the message has a voice with a non-empty URL. Every other value
     * of type reports no content.
     */
    @Override
    public final boolean hasContentFor(IMessage iMessage, byte type) {
        Message message = (Message)iMessage;
        return (type == 1 && message.getVoice() !=null &&
                message.getVoice().getUrl() !=null && !message.getVoice().getUrl().isEmpty());
    }

    /**
     * Back first closes the zoomed image, then the edit panel, and only then leaves the screen.
     * With both open, the first back closes only the image.
     */
    @Override
    public final void onBackPressed() {
        if (zoomImageView.getVisibility() == View.VISIBLE) {
            zoomImageView.setVisibility(View.GONE);
            zoomImageView.invalidate();
            shownImageUrl = null;
        } else if (editPanel !=null && editPanel.getVisibility() == View.VISIBLE) {
            cancel(null);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Releases the player, stops any recording with stop(true), and shuts down the upload
     * executor. shutdown lets tasks that were already submitted finish but refuses new ones.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (mediaPlayer !=null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (soundRecorder !=null) {
            soundRecorder.stop(true);
            soundRecorder = null;
        }
        if (messageExecutor !=null) {
            messageExecutor.shutdown();
        }
    }

    /**
     * Reopens the zoom view when the saved state holds the image URL. If loading fails, the view
     * stays hidden and the URL is cleared.
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        String url = savedInstanceState.getString("shownImageUrl");

        if (url != null) {
            try {
                Glide.with(this).load(url).into(zoomImageView);
                zoomImageView.setVisibility(View.VISIBLE);
                shownImageUrl = url;
            }
            catch (Exception e) {
                AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
                Logger.error(TAG, "Exception!!!", e);
                zoomImageView.setVisibility(View.GONE);
                shownImageUrl = null;
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The URL is saved only while the zoom view is visible. A closed zoom view therefore stays
        // closed after recreation.
        if (shownImageUrl !=null && zoomImageView.getVisibility() == View.VISIBLE)
            outState.putString("shownImageUrl", shownImageUrl);
    }

    /**
     * Tells the poll loop to stop on its next tick, clears the foreground flag, stops any
     * playback, and marks the list for a refresh on the next onStart.
     */
    @Override
    public final void onStop() {
        super.onStop();
        pollingStopped = true;
        isInForeground = false;

        // The stopped voice message no longer counts as playing.
        updatePlayButton(playingState.get().playingView, playingState.get().senderId);
        // The button is reset first. updatePlayButton returns at once when nothing is playing,
        // because the idle state holds null view and sender.
        if (mediaPlayer !=null)
            mediaPlayer.stop();

        needsReload = true;
    }

    /**
     * Each call starts a new HandlerThread. Its name contains a fresh random string that is also
     * stored as the last chat name in AppData. An older loop checks on each tick whether its own
     * thread name still contains that stored name. Once a newer call has replaced it, the older
     * loop quits, so only the newest loop keeps polling.
     */
    public final void startMessagePolling() {
        // Need current user to continue
        if (currentUser ==null)
            return;

        // Cleared here so that a loop started right after updateRoomStatusUi set the flag can
        // still run.
        pollingStopped = false;
        String loopName = AppData.getInstance().getRandomString();
        AppData.getInstance().setLastChatName(loopName);
        HandlerThread handlerThread = new HandlerThread(loopName + "_getMessagesFromServer");
        handlerThread.start();
        Handler localHandler = new Handler(handlerThread.getLooper());
        localHandler.post(new MessagePollingTask(localHandler, handlerThread));
    }

    /**
     * One tick per run(). Each tick either fetches or skips, then posts itself again 4000 ms
     * later. When polling is stopped or the thread is no longer the newest, the tick quits its
     * thread instead.
     */
    public final class MessagePollingTask implements Runnable {
        public final CustomHolderMessagesActivity outerActivity = CustomHolderMessagesActivity.this;
        /**
         * Request body. "language" is fixed when the task is built, and "from" is refreshed from
         * the preferences before every request.
         */
        public final HashMap requestParams = new HashMap();
        /**
         * Zero means no fetch has happened yet. That forces the first fetch whatever the push
         * counter and the interval.
         */
        public long lastFetchTime = 0;
        /**
         * Counts fetches in a row that changed nothing. A fetch that brings any change resets it.
         */
        public int emptyFetchCount = 0;
        public Handler handler;
        public HandlerThread pollThread;

        public MessagePollingTask(Handler handler, HandlerThread pollThread) {
            requestParams.put("language", PreferencesManager.instance.getCurrentLanguage());
            requestParams.put("from", PreferencesManager.instance.getChatLastDateGetMessages());
            this.handler = handler;
            this.pollThread = pollThread;
        }

        @Override
        public final void run() {
            // The name test uses contains, so a loop keeps running while its thread name includes
            // the last chat name stored in AppData.
            if (!pollingStopped && pollThread.getName().contains(AppData.getInstance().getLastChatName())) {
                try {
                    // fetch at most every 10 seconds, and only after a push or on the first run
                    if (NetworkUtils.isNetworkAvailable() && (FirebaseService.pushCounter > 0 || lastFetchTime == 0) &&
                            (lastFetchTime == 0 || System.currentTimeMillis() - lastFetchTime > 10000) && !pollingStopped) {
                        // The counter is captured before the request. A push that arrives while
                        // the request runs changes the counter, so it is not cleared below. Timing
                        // example: a fetch at 0 s with pushCounter 1 means the ticks at 4 s and 8
                        // s skip, because 10000 ms have not passed, and the tick at 12 s fetches.
                        long oldPushCounter = FirebaseService.pushCounter;
                        // Prepare and start request to the server
                        String chatToken = PreferencesManager.instance.getTokenForChat();
                        // Uses the chat token when one is stored, and falls back to the hotel
                        // token.
                        HttpRequestHelper.setToken((chatToken == null) ? HotelInfoPreferences.getToken() : chatToken);
                        requestParams.put("from", PreferencesManager.instance.getChatLastDateGetMessages());
                        ResponseData responseData = HttpRequestHelper.sendPostRequest("https://guide.example/rest/chat/getMessages", requestParams);
                        if (responseData != null) {
                            Map<String, Object> body = responseData.getBody();
                            if (body != null) {
                                // Read before processServerResponse stores the new data.
                                // getNotMyMessagesByRoomId can then select exactly the messages of
                                // others that are newer than this date.
                                long latestDate = chatDb.getLatestDateInMessagesByRoomId(roomId);
                                AtomicBoolean newMessageReceived = new AtomicBoolean(false);
                                AtomicBoolean changeInNonMessagesTables = new AtomicBoolean(false);
                                AtomicBoolean removedMessage = new AtomicBoolean(false);
                                ChatSetup.ChatFetcher.processServerResponse(body, newMessageReceived, changeInNonMessagesTables, removedMessage);
                                // The list changes only while pendingTasks is zero. A removal
                                // posts SignalingRunnable with code 5. New messages post
                                // ActionRunnable with code 2, and only when there is at least one
                                // new message from other users.
                                if ((newMessageReceived.get() || removedMessage.get()) && pendingTasks.get() == 0) {
                                    if (removedMessage.get()) {
                                        rootActivity.runOnUiThread(new SignalingRunnable(this, 5));
                                    } else {
                                        ArrayList<Message> messages = chatDb.getNotMyMessagesByRoomId(roomId, latestDate, currentUser.id);
                                        if (!messages.isEmpty()) {
                                            rootActivity.runOnUiThread(new ActionRunnable(this, messages, 2));
                                        }
                                    }
                                }

                                // Any change resets the empty count and clears the push counter,
                                // unless a new push arrived during the request. For example, a
                                // counter of 2 before and after is set to 0; a counter that went
                                // from 2 to 3 is kept, so the next allowed tick fetches again.
                                if (newMessageReceived.get() || changeInNonMessagesTables.get() || removedMessage.get()) {
                                    emptyFetchCount = 0;
                                    if (FirebaseService.pushCounter == oldPushCounter)
                                        FirebaseService.pushCounter = 0;
                                } else {
                                    // Fetches that bring nothing are counted. On the fourth one in
                                    // a row, the push counter is cleared if it did not change.
                                    // After that, no fetch happens until the next push.
                                    emptyFetchCount+=1;
                                    if (emptyFetchCount > 3) {
                                        if (FirebaseService.pushCounter == oldPushCounter) {
                                            FirebaseService.pushCounter = 0;
                                            emptyFetchCount = 0;
                                        }
                                    }
                                }

                                // For rooms of type 2 or 4, changes outside the messages tables
                                // post UiActionRunnable with code 6 to the UI thread.
                                if (changeInNonMessagesTables.get() && (chatRoom.roomType == 2 || chatRoom.roomType == 4)) {
                                    rootActivity.runOnUiThread(new UiActionRunnable(this,6));
                                }
                            }
                        }
                        // Also set when the response or its body was null, so an empty answer
                        // waits the full 10 seconds too. An exception skips this line, so the next
                        // tick, 4 s later, may try again.
                        lastFetchTime = System.currentTimeMillis();
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "Exception!!!", e);
                }
                // A failed request does not end the loop; it polls again on the next tick.
                handler.postDelayed(this, 4000);
            }
            else {
                // Quitting ends the looper, and with it the HandlerThread this task ran on.
                pollThread.quit();
            }
        }
    }

    /**
     * Returns false with a toast when the partner state of a two-member type 2 room blocks the
     * chat. For type 4 rooms whose current user has no localPath, it may show the out-of-hours
     * banner but still returns true. Every other room passes.
     */
    public final boolean canUseChatRoom() {
        boolean can = true;
        int membersNbr = chatDb.getAllMembersNbr(chatRoom.id);
        if (membersNbr ==2 && chatRoom.roomType == 2) {
            List<ChatRoomMember> members = chatDb.getAllChatUsersInChatRoom(chatRoom.id);
            // The member list is checked for exactly two entries as well as the count. The loop
            // skips the current user and tests only the other member.
            if (members.size() == 2) {
                for (ChatRoomMember chatUser : members) {
                    if (chatUser.getUserId().equals(currentUser.id))
                        continue;
                    String result = chatDb.getStateOfTwoPeopleChatRoom(chatRoom, currentUser.id, chatUser.getUserId());
                    // Each listed state blocks with its own toast. PERSON_STATUS_INVITED blocks
                    // only when ignoreInvitedStatus is false. Any result string not listed leaves
                    // the answer true.
                    switch (result) {
                        case "ME_STATUS_DEACTIVATED_BY_ADMIN":
                            can = false;
                            AGActionBarActivity.showToast(getResources().getString(R.string.chat_you_deactivated_by_admin));
                            break;
                        case "PERSON_STATUS_DEACTIVATED_BY_ADMIN":
                            can = false;
                            AGActionBarActivity.showToast(getResources().getString(R.string.chat_user_was_deactivated));
                            break;
                        case "PERSON_STATUS_REJECTED":
                            can = false;
                            AGActionBarActivity.showToast(getResources().getString(R.string.chat_user_rejected_your_invitation));
                            break;
                        case "PERSON_STATUS_INVITED":
                            if (!ignoreInvitedStatus) {
                                can = false;
                                AGActionBarActivity.showToast(getResources().getString(R.string.chat_user_still_invited));
                            }
                            break;
                        case "ME_STATUS_INACTIVE":
                            can = false;
                            AGActionBarActivity.showToast(getResources().getString(R.string.chat_you_inactive));
                            break;
                        case "PERSON_STATUS_INACTIVE":
                            can = false;
                            AGActionBarActivity.showToast(getResources().getString(R.string.chat_user_inactive));
                            break;
                        case "notOk":
                            can = false;
                            AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
                            break;
                    }
                }
            }
        }
        else if (chatRoom.roomType == 4  && currentUser.localPath ==null) {
            try {
                // Looks up the hotel's working hours by the room's hotelId. A missing map, hotel
                // entry or day schedule leaves the banner untouched.
                Map<String, WorkingMode> workingHoursMap =  AppData.getInstance().getMapOfWorkingHoursOfHotel();
                if (workingHoursMap !=null) {
                    WorkingMode workInfoForHotel = workingHoursMap.get(chatRoom.hotelId);
                    if (workInfoForHotel != null && workInfoForHotel.getDaysSchedule() !=null) {
                         // The banner is considered only when the hotel is not always open and has
                         // an out-of-hours text.
                         boolean showInfo = !workInfoForHotel.isAlways() && workInfoForHotel.getOutOfWorkInfoStr()!=null;
                        if (showInfo) {
                            // The current time is taken in UTC, so the schedule's from and to
                            // values are compared against UTC time of day.
                            ZonedDateTime time = ZonedDateTime.now(ZoneOffset.UTC);
                            // getValue gives 1 for Monday through 7 for Sunday, the keys of the
                            // schedule (ChatSetup stores "1" as Monday).
                            int index = time.getDayOfWeek().getValue();
                            if (workInfoForHotel.getDaysSchedule().get(index) !=null) {
                                // Seconds are ignored. Example: 14:30 UTC gives (60*30 + 3600*14)
                                // * 1000 = 52,200,000 ms, which counts as inside the period when
                                // from <= 52,200,000 <= to.
                                long hrs = time.getHour();
                                long mins = time.getMinute();
                                // time of day in milliseconds
                                long dayMillis = (60 * mins + 60 * 60 * hrs) * 1000;
                                WorkingPeriod workingPeriod = workInfoForHotel.getDaysSchedule().get(index);
                                if (workingPeriod != null) {
                                    // Both bounds are inclusive. A time exactly equal to from or
                                    // to counts as working time.
                                    boolean outOfWork = !(dayMillis >= workingPeriod.getFrom() && dayMillis <= workingPeriod.getTo());
                                    if (outOfWork) {
                                        String outOfWorkInfoStr = workInfoForHotel.getOutOfWorkInfoStr();
                                        // Shows the hotel's out-of-hours text in the info banner
                                        // and hides the lock icon. This branch never hides the
                                        // banner again.
                                        infoText.setText(outOfWorkInfoStr);
                                        infoLayout.setVisibility(View.VISIBLE);
                                        ImageView img = findViewById(R.id.lock_IV);
                                        if (img !=null)
                                            img.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                // Any failure while reading the schedule hides the info banner.
                Logger.error(TAG, "Exception!!!", e);
                infoLayout.setVisibility(View.GONE);
            }
        }
        return can;
    }

    // stores the recorded video as a message and sends it to the server
    public final void sendVideoFile(String fileName) {
        try {
            // createChatMessage stores the entry, with its size in KB as the duration, and throws
            // if the insert fails. The catch below then turns that into a toast.
            ChatEntry entry = createChatMessage(fileName, "VIDEO", ".mp4", 0);
            if (pendingTasks.get() == 0) {
                // Goes through runOnUiThread because the list has to change on the UI thread, even
                // when this method runs elsewhere.
                runOnUiThread(new ChatUpdateRunnable(this, entry, 0));
            }
            if (NetworkUtils.isNetworkAvailable()) {
                ArrayList<ChatEntry> entries = new ArrayList<>();
                entries.add(entry);
                sendMessagesToServer(entries);
            }
        } catch (Exception e) {
            String msg = getResources().getString(R.string.something_went_wrong);
            Logger.error(TAG, "Exception!!!", e);
            AGActionBarActivity.showToast(msg);
        }
    }

    /**
     * Stores a media entry whose id is the file's base name and whose content is that name plus
     * the extension. AUDIO keeps the given length as the duration. VIDEO keeps the file size in KB
     * instead, for example 5,242,880 bytes gives 5120. Other types leave the duration unset. The
     * entry is marked not removed and not yet sent.
     */
    public final ChatEntry createChatMessage(String videoFileOrVoiceName, String type, String extension, int length) {
        ChatEntry entry = new ChatEntry();
        entry.id = videoFileOrVoiceName;
        entry.roomId = roomId;
        entry.senderId = currentUser.id;
        entry.content = videoFileOrVoiceName + extension;
        entry.type = type;
        entry.createdAt = entry.updatedAt = System.currentTimeMillis();
        if (type.equals("AUDIO")) {
            entry.duration = length;
        }
        else if (type.equals("VIDEO")) {
            File file = new File(mediaDir + File.separator + videoFileOrVoiceName + extension);
            // File.length() returns 0 for a missing file, so a missing video is stored with
            // duration 0.
            int lengthInKByte = (int)(file.length() / 1024f);
            entry.duration = lengthInKByte;
        }
        entry.hotelId = chatRoom.hotelId;
        entry.removedFlag = "false";
        entry.mediaSent = "false";

        // Throws when the insert fails. Callers catch it and show a toast.
        chatDb.insertMessageOrThrow(entry);
        return entry;
    }

    /**
     * Builds the row from the stored entry. The path is mediaDir plus the stored file name, and
     * the KB size goes into the Video's second argument.
     */
    public final void addVideoMessage(ChatEntry entry) {
        User messageSender = new User(entry.senderId, "", "currently_not_used", true);
        Message message = new Message(entry.id, messageSender, null);
        message.setVideo(new Message.Video(mediaDir + File.separator + entry.content,entry.duration));
        messagesAdapter.addToStart(message, true);
    }

    /**
     * Static, with the activity passed in. It adds an image row whose path is mediaDir plus the
     * entry's file name.
     */
    public static void addImageMessage(CustomHolderMessagesActivity activity, ChatEntry entry) {
        User messageSender = new User(entry.senderId, "", "currently_not_used", true);
        Message message = new Message(entry.id, messageSender, null);
        message.setImage(new Message.Image(mediaDir + File.separator + entry.content));
        activity.messagesAdapter.addToStart(message, true);
    }

    /**
     * The pool is created on first use with one thread, so ChatSender tasks run strictly one after
     * another. showMessageMenu calls this with a null list. If the executor was already shut down,
     * the exception is only logged.
     */
    public final void sendMessagesToServer(List<ChatEntry> messages) {
        try {
            if (messageExecutor == null)
                messageExecutor = Executors.newFixedThreadPool(1);
            messageExecutor.submit(new ChatSetup.ChatSender(messages));
        } catch (Exception e) {
            Logger.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * Checks, in order: sole active member of a type 2 room, room inactive, current user not
     * active, then the partner's state in a two-member type 2 room, then a type 3 room whose user
     * has no localPath. The first matching case decides. showMessages only silences the
     * inactive-room and inactive-user toasts; the other refusals always show a toast.
     */
    public final boolean canSendToRoom(boolean showMessages) {
        boolean canSend = true;
        boolean isActive = chatDb.isUserActiveInRoom(chatRoom.id, currentUser.id);
        // Counts active and invited members of the room. The first branch compares it with 2.
        int numberOfActiveAndInvitedUsersInRoomWithHotelId = chatDb.getActiveAndInvitedMembersNbr(roomId);
        // the only active member of a private room cannot send
        if (numberOfActiveAndInvitedUsersInRoomWithHotelId < 2
                && chatRoom.roomType == 2
                && isActive) {
            canSend = false;
            String msg = getResources().getString(R.string.chat_you_are_only_active);
            AGActionBarActivity.showToast(msg);
        } else {
            if (chatDb.isRoomInactive(chatRoom.id)) {
                canSend = false;
                if (showMessages) {
                    AGActionBarActivity.showToast(getResources().getString(R.string.chat_is_deactivated_2));
                }
            } else if (!isActive) {
                canSend = false;
                if (showMessages) {
                    AGActionBarActivity.showToast(getResources().getString(R.string.chat_you_inactive));
                }
            }
            else if (chatRoom.roomType == 2) {
                boolean active = true;
                List<ChatRoomMember> chatRoomMembers = chatDb.getAllChatUsersInChatRoom(chatRoom.id);
                // Only the first member who is not the current user is checked, and the break
                // leaves after that one. Status 3 blocks. Status 2 blocks unless
                // ignoreInvitedStatus is set.
                if (chatRoomMembers.size() == 2) {
                    for (ChatRoomMember rm : chatRoomMembers) {
                        if (rm.getUserId().equals(currentUser.id)) {
                            continue;
                        }
                        if (rm.getStatus() == 3) {
                            active = false;
                            String msg = getResources().getString(R.string.chat_user_rejected_your_invitation);
                            AGActionBarActivity.showToast(msg);
                        }
                        else if (rm.getStatus() == 2) {
                            if (!ignoreInvitedStatus) {
                                active = false;
                                String msg = getResources().getString(R.string.chat_user_still_invited);
                                AGActionBarActivity.showToast(msg);
                            }
                        }
                        break;
                    }
                }
                if (!active) {
                    canSend = false;
                }
            }
            else if (chatRoom.roomType == 3 && currentUser !=null && currentUser.localPath ==null) {
                String msg = getResources().getString(R.string.chat_please_login);
                AGActionBarActivity.showToast(msg);
                canSend = false;
            }
        }

        return canSend;
    }

    /**
     * Content URIs ask the ContentResolver. Other URIs derive the type from the lower-cased file
     * extension, so ".../clip.MP4" becomes "mp4" and then "video/mp4". A URI without an extension,
     * or with an unknown one, gives null.
     */
    public final String getMimeType(Uri uri) {
        String type;
        if ("content".equals(uri.getScheme())) {
            type = AGApplication.instance.getContentResolver().getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return type;
    }

    /**
     * Builds the popup for a user's avatar. Null ids and ids starting with "room_" are ignored. An
     * unknown user, an inactive current user, or a target whose room status is 1 only gets a
     * toast.
     */
    public final void showUserMenu(ImageView view, String userId) {
        if (userId == null)
            return;
        if (userId.startsWith("room_"))
            return;

        try {
            BaseChatUser chatUser = chatDb.getChatUserById(userId);
            if (chatUser == null) {
                AGActionBarActivity.showToast(getResources().getString(R.string.object_not_found));
                return;
            }

            ChatRoomUser roomUser = null;
            // The room record of the target is loaded only for non-public rooms and for types 2
            // and 4. Otherwise it stays null, which later keeps the call items dependent on
            // publicFlag and hides the activate and deactivate items.
            if (chatRoom.publicFlag.equals("false") || chatRoom.roomType == 2 || chatRoom.roomType == 4) {
                roomUser = chatDb.getRoomUser(chatRoom.id, userId);
            }

            if (!chatDb.isUserActiveInRoom(chatRoom.id, currentUser.id)) {
                AGActionBarActivity.showToast(getResources().getString(R.string.chat_you_inactive));
                return;
            }

            if (roomUser != null && roomUser.getStatus() == 1) {
                AGActionBarActivity.showToast(getResources().getString(R.string.chat_user_inactive));
                return;
            }

            String userHotelId = chatUser.localPath;
            // When the target user's localPath equals the room's hotelId and the current user has
            // no localPath, only the profile and history items are offered.
            boolean hideActions = userHotelId != null && userHotelId.equals(chatRoom.hotelId) && currentUser.localPath == null;

            LanguageMenu popup = new LanguageMenu(this, screenWidth, true, R.layout.layout_toolbar_grey_popup_menu, view);
            popupMenu = popup;
            // The popup does not dismiss itself on a click. Every case dismisses it explicitly.
            popup.dismissOnClick = false;

            int iconSize = screenWidth * 10 + 50;
            int itemColor = 0;
            popup.addItem(0, getResources().getString(R.string.chat_user_profile), R.drawable.user_silhouette, iconSize, iconSize, itemColor);
            // Id 99 (message history) is handled apart from the switch, in the else branch of the
            // callback.
            popupMenu.addItem(99, getResources().getString(R.string.chat_messages_history_for_user), R.drawable.user_silhouette, iconSize, iconSize, itemColor);
            if (!hideActions) {
                // A direct message is not offered inside type 4 rooms.
                if (chatRoom.roomType != 4) {
                    popupMenu.addItem(1, getResources().getString(R.string.chat_send_direct), R.drawable.add_to_chat, iconSize, iconSize, itemColor);
                }
                ArrayList<ChatRoom> ownPrivateRooms = chatDb.getPrivateChatRoomsByHotelIdAndOwnerId(chatRoom.hotelId, currentUser.id);
                boolean canAddToRoom = false;
                if (!ownPrivateRooms.isEmpty()) {
                    String userRoomIds = chatDb.getRoomIdsUserActiveOrInvited(chatUser.id);
                    for (ChatRoom room : ownPrivateRooms) {
                        // userRoomIds is a single string, so membership is tested with contains on
                        // the room id. A room qualifies when it is unlocked (status 0) and does
                        // not occur in that string.
                        if (room.status == 0 && !userRoomIds.contains(room.id)) {
                            canAddToRoom = true;
                            break;
                        }
                    }
                }
                if (canAddToRoom) {
                    popupMenu.addItem(2, getResources().getString(R.string.chat_add_to_room), R.drawable.chat_2_128, iconSize, iconSize, itemColor);
                }
                ChatHotel chatHotel = chatDb.getChatHotelById(chatRoom.hotelId);
                // Calls need a known hotel, an active room, and either a public room or a target
                // whose room status is 0. Both call items then appear only when the hotel's
                // callsEnabled is the string "true".
                if (chatHotel != null && chatDb.isRoomActive(chatRoom.id)
                        && (chatRoom.publicFlag.equals("true") || roomUser != null && roomUser.getStatus() == 0)) {
                    String callsEnabled = chatHotel.callsEnabled;
                    if (callsEnabled != null && callsEnabled.equals("true")) {
                        popupMenu.addItem(3, getResources().getString(R.string.start_audio_call), R.drawable.ic_audio_call, iconSize, iconSize, itemColor);
                        popupMenu.addItem(4, getResources().getString(R.string.start_video_call), R.drawable.ic_video_call, iconSize, iconSize, itemColor);
                    }
                }
                // Only the owner of a type 2 room may deactivate a target with status 0 or
                // reactivate a target with status 4.
                if (chatRoom.roomType == 2 && chatRoom.ownerId.equals(currentUser.id)) {
                    if (roomUser != null && roomUser.getStatus() == 0) {
                        popupMenu.addItem(5, getResources().getString(R.string.chat_deactivate_user), R.drawable.lock_48px, iconSize, iconSize, itemColor);
                    } else if (roomUser != null && roomUser.getStatus() == 4) {
                        popupMenu.addItem(6, getResources().getString(R.string.chat_activate_user), R.drawable.lock_open_48px, iconSize, iconSize, itemColor);
                    }
                }
            }

            popupMenu.itemClickCallback = new LanguageMenu.MenuItemClickCallback() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem, View v) {
                    Intent intent;
                    // Cases 0 and 2, and id 99, only build an intent and fall through to the
                    // shared startActivity at the end. Every other case returns before that.
                    if (menuItem.id != 99) {
                        switch (menuItem.id) {
                            case 0:
                                menuItem.color = R.color.color_very_light_gray;
                                popupMenu.popupWindow.dismiss();
                                intent = new Intent(hostActivity, ChatUserProfileActivity.class);
                                intent.putExtra("chatUserId", userId);
                                intent.putExtra("chatRoomId", roomId);
                                intent.putExtra("hotelIdExtras", chatRoom.hotelId);
                                break;
                            case 1: {
                                menuItem.color = R.color.color_very_light_gray;
                                popupMenu.popupWindow.dismiss();
                                BooleanHolder newInvitation = new BooleanHolder();
                                // The result is a room id, null, or one of the status strings
                                // tested below. The callee fills newInvitation.value.
                                String directRoomId = chatDb.getChatRoomIdWithMeAndOneMember(currentUser.id,
                                        userId, chatRoom.hotelId, true, newInvitation);
                                // If the direct room is the one already open, only a toast asks
                                // the user to write here. It mentions the new invitation when
                                // newInvitation is set.
                                if (directRoomId != null && directRoomId.equals(chatRoom.id)) {
                                    String msg = getResources().getString(R.string.chat_please_write);
                                    AGActionBarActivity.showToast(newInvitation.value
                                            ? new StringBuilder().append(msg).append(". ")
                                                    .append(getResources().getString(R.string.chat_new_invitation))
                                                    .append(".").toString()
                                            : msg);
                                    return true;
                                }
                                // No direct room exists yet, so a new one is created. It is a
                                // non-public type 2 room with status 0, owned by the current user,
                                // with the two users as members and keyed with a fresh key pair.
                                if (directRoomId == null) {
                                    Map<String, String> cipherKeys = PreferencesManager.instance.getStringMap("cipherKeys");
                                    ChatRoom newRoom = null;
                                    try {
                                        String[] roomKeys = AppUtils.getChatKeyPair();
                                        // Index 0 of the key pair becomes the room's publicKey.
                                        // Index 1 goes to insertChatRoomByMyOwn and to the
                                        // "cipherKeys" map under the new room id.
                                        if (roomKeys != null && roomKeys.length == 2) {
                                            long now = System.currentTimeMillis();
                                            String newRoomId = UUID.randomUUID().toString();
                                            HashSet<String> members = new HashSet<>();
                                            members.add(currentUser.id);
                                            members.add(userId);
                                            newRoom = new ChatRoom();
                                            newRoom.id = newRoomId;
                                            newRoom.name = "";
                                            newRoom.publicFlag = "false";
                                            newRoom.roomType = 2;
                                            newRoom.createdAt = now;
                                            newRoom.ownerId = currentUser.id;
                                            newRoom.hotelId = chatRoom.hotelId;
                                            newRoom.removedFlag = "false";
                                            newRoom.status = 0;
                                            newRoom.publicKey = roomKeys[0];
                                            // A return value of 0 means the insert failed. The
                                            // partly written room is deleted, and nothing is
                                            // opened.
                                            if (chatDb.insertChatRoomByMyOwn(newRoom, members, roomKeys[1]) == 0) {
                                                AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
                                                chatDb.deleteRoom(newRoom.id);
                                                return true;
                                            }
                                            cipherKeys.put(newRoomId, roomKeys[1]);
                                            // The map is written back whole.
                                            PreferencesManager.instance.putStringMap(cipherKeys, "cipherKeys");
                                            Intent roomIntent = new Intent(CustomHolderMessagesActivity.this, CustomHolderMessagesActivity.class);
                                            roomIntent.putExtra("roomId", newRoomId);
                                            // The new room opens with ignoreStatusInvited set, so
                                            // the partner who was just invited does not block
                                            // sending there.
                                            roomIntent.putExtra("ignoreStatusInvited", true);
                                            startActivity(roomIntent);
                                            return true;
                                        }
                                        // Without a two-part key pair, nothing is created and an
                                        // error toast asks the user to try again.
                                        AGActionBarActivity.showToast(getString(R.string.error_try_again));
                                        return true;
                                    } catch (Exception e) {
                                        AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
                                        Logger.error(TAG, "Exception!!!", e);
                                        // If an exception happens after the room object was built,
                                        // the room is deleted from the database again.
                                        if (newRoom != null) {
                                            chatDb.deleteRoom(newRoom.id);
                                        }
                                        return true;
                                    }
                                }
                                int messageRes;
                                // STATUS_INVITED, STATUS_REJECTED and STATUS_DEACTIVATED_BY_ADMIN
                                // each end in a message dialog. Any other string is a room id that
                                // is opened, without the ignore flag.
                                if (directRoomId.equals("STATUS_INVITED")) {
                                    messageRes = R.string.chat_user_still_not_accept;
                                } else if (directRoomId.equals("STATUS_REJECTED")) {
                                    messageRes = R.string.chat_user_rejected_your_invitation;
                                } else if (!directRoomId.equals("STATUS_DEACTIVATED_BY_ADMIN")) {
                                    if (newInvitation.value) {
                                        AGActionBarActivity.showToast(getResources().getString(R.string.chat_new_invitation));
                                    }
                                    Intent roomIntent = new Intent(CustomHolderMessagesActivity.this, CustomHolderMessagesActivity.class);
                                    roomIntent.putExtra("roomId", directRoomId);
                                    startActivity(roomIntent);
                                    return true;
                                } else {
                                    messageRes = R.string.chat_you_deactivated_by_admin;
                                }
                                showMessageDialog(getResources().getString(messageRes));
                                return true;
                            }
                            case 2:
                                menuItem.color = R.color.color_very_light_gray;
                                popupMenu.popupWindow.dismiss();
                                menuItem.color = R.color.color_very_light_gray;
                                popupMenu.popupWindow.dismiss();
                                // Opens the rooms list with this user and room, so the user can be
                                // added to another room.
                                intent = new Intent(rootActivity, ChatRoomsListActivity.class);
                                intent.putExtra("userId", userId);
                                intent.putExtra("roomId", roomId);
                                break;
                            case 3: // audio call
                                menuItem.color = R.color.color_very_light_gray;
                                popupMenu.popupWindow.dismiss();
                                // startCall takes TRUE for the audio call item and FALSE for the
                                // video call item.
                                startCall(currentUser.id, chatUser.id, null, Boolean.TRUE);
                                return true;
                            case 4: // video call
                                menuItem.color = R.color.color_very_light_gray;
                                popupMenu.popupWindow.dismiss();
                                startCall(currentUser.id, chatUser.id, null, Boolean.FALSE);
                                return true;
                            case 5: {
                                menuItem.color = R.color.color_very_light_gray;
                                popupMenu.popupWindow.dismiss();
                                String bodyText = getString(R.string.chat_deactivate_user_ask);
                                // Asks for confirmation, and DeactivateUserClickListener acts on
                                // yes.
                                Dialog dialog = DialogFactory.DialogBuilder.INSTANCE.createDialog(CustomHolderMessagesActivity.this,
                                        null,
                                        bodyText,
                                        getString(R.string.answer_yes),
                                        getString(R.string.answer_no),
                                        new DeactivateUserClickListener(CustomHolderMessagesActivity.this, userId),
                                        SharedClickListener.chatCancelListener,
                                        R.layout.alert_dialog);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                                return true;
                            }
                            case 6: {
                                menuItem.color = R.color.color_very_light_gray;
                                popupMenu.popupWindow.dismiss();
                                String bodyText = getString(R.string.chat_activate_user_ask);
                                // Asks for confirmation, and ActivateUserClickListener acts on
                                // yes.
                                Dialog dialog = DialogFactory.DialogBuilder.INSTANCE.createDialog(CustomHolderMessagesActivity.this,
                                        null,
                                        bodyText,
                                        getString(R.string.answer_yes),
                                        getString(R.string.answer_no),
                                        new ActivateUserClickListener(CustomHolderMessagesActivity.this, userId, 1),
                                        SharedClickListener.chatCancelListener,
                                        R.layout.alert_dialog);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                                return true;
                            }
                            default:
                                return true;
                        }
                    } else {
                        menuItem.color = R.color.color_very_light_gray;
                        popupMenu.popupWindow.dismiss();
                        intent = new Intent(hostActivity, MessagesHistoryActivity.class);
                        intent.putExtra("userId", userId);
                    }
                    // Reached only by cases 0 and 2 and by id 99, each of which has set intent.
                    startActivity(intent);
                    return true;
                }
            };
            popupMenu.show(view, screenWidth, getResources().getConfiguration().orientation, R.color.color_white_true);
        } catch (Exception e) {
            Logger.error(TAG, "Exception!!!", e);
            AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
        }
    }

    /**
     * Hides the second shade and the edit panel. onBackPressed calls it with null, and the view
     * argument is not read.
     */
    public void cancel(View view) {
        RelativeLayout darkLayout = findViewById(R.id.shadowRL2);
        if (darkLayout !=null) {
            darkLayout.setVisibility(View.GONE);
            darkLayout.invalidate();
        }
        editPanel.setVisibility(View.GONE);
    }

    /**
     * Resets the playback state and shows the play image on the button
     * @param playButton
     * @param senderId
     */
    public final void updatePlayButton(ImageView playButton, String senderId) {
        // Returns early when either argument is null, which is the case in the idle state onStop
        // passes in. It does not stop the player, so callers stop it themselves. Own messages get
        // the white play icon and others the black one.
        if (playButton ==null || senderId ==null)
            return;

        PlaybackState state = new PlaybackState(null, null, null);
        playingState.set(state);
        playButton.setImageResource(senderId.equals(currentUser.id) ?
                com.stfalcon.chatkit.R.drawable.chat_play_white : com.stfalcon.chatkit.R.drawable.chat_play_black);
    }

    /**
     * Starts playing the audio and shows the stop image on the button
     * @param playButton
     * @param senderId
     */
    public final void playAudio(String audioUri, ImageView playButton, String senderId) {
        // Starts playback synchronously on the calling thread. On any failure it shows a toast,
        // puts the button and state back to idle, and stops the player.
        try {
            Uri uri = Uri.parse(audioUri);
            // reset returns the player to the idle state. setDataSource is only allowed in that
            // state, so a second file can be played only after this call.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(hostActivity, uri);
            mediaPlayer.prepare();
            mediaPlayer.start();
            // The state is published only after start succeeded, so a failed start never leaves a
            // url marked as playing.
            PlaybackState state = new PlaybackState(audioUri, playButton, senderId);
            playingState.set(state);
            if (senderId.equals(currentUser.id)) {
                playButton.setImageResource(com.stfalcon.chatkit.R.drawable.chat_stop_white);
            } else {
                playButton.setImageResource(com.stfalcon.chatkit.R.drawable.chat_stop_black);
            }

            // When the file ends, the button and state go back to idle. The next click on that
            // message then starts it again instead of stopping it.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    updatePlayButton(playButton, senderId);
                }
            });
        } catch (Exception e) {
            AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
            Logger.error(TAG, "Exception!!!", e);
            updatePlayButton(playButton, senderId);
            mediaPlayer.stop();
        }
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera(this);
            } else {
                AGActionBarActivity.showToast(this.getString(R.string.no_permission));
            }
        }

        if (requestCode == 6) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchVideoRecorder(this);
            } else {
                AGActionBarActivity.showToast(this.getString(R.string.no_permission));
            }
        }

        if (requestCode == 11 || requestCode == 12 || requestCode == 13) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                try {
                    ActivityResultLauncher<Intent> launcher;
                    if (requestCode == 11) {
                        intent.setType("video/*");
                        launcher = videoPickerLauncher;
                    } else if (requestCode == 12) {
                        intent.setType("image/*");
                        launcher = imagePickerLauncher;
                    } else {
                        intent.setType("application/pdf");
                        launcher = pdfPickerLauncher;
                    }
                    launcher.launch(intent);
                } catch (Exception e) {
                    AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
                    Logger.error(TAG, "Exception!!!", e);
                }
            }
        }
    }

    /**
     * Adds the recorder overlay to the window's decor view and starts the recorder. recordId, a
     * UUID plus the current millisecond time, names both the output file mediaDir/<recordId>.mp4
     * and the thread that saves it.
     */
    public final void showSoundRecorder() {
        if (recorderCard !=null)
            return;

        if (shadowLayout !=null) {
            shadowLayout.setVisibility(View.VISIBLE);
            shadowLayout.invalidate();
        }

        View windowView = getWindow().getDecorView();
        if (windowView instanceof ViewGroup) {
            ViewGroup rootView = (ViewGroup)windowView;
            long time = System.currentTimeMillis();
            String recordId = UUID.randomUUID().toString() +  time;
            try {
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.sound_recorder_layout,null);
                if (view !=null) {
                    recorderCard = view.findViewById(R.id.recorderCardView);
                    if (recorderCard !=null) {
                        view.bringToFront();
                        rootView.addView(view);

                        // The layout params have to match the type of the root view. A
                        // RelativeLayout root is centred by rule, and any other root gets a
                        // FrameLayout.LayoutParams with centre gravity.
                        ViewGroup.MarginLayoutParams params = (rootView instanceof RelativeLayout) ?
                                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

                        if (rootView instanceof RelativeLayout) {
                            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_IN_PARENT);
                        } else {
                            ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
                        }
                        recorderCard.setLayoutParams(params);

                        ImageView startImage = view.findViewById(R.id.recordStartImage);
                        ImageView stopImage = view.findViewById(R.id.recordStopImage);
                        recordTimer = view.findViewById(R.id.recordProgress);
                        recordIndicator = view.findViewById(R.id.recordIndicator);
                        // The indicator stays disabled until onRecordStarted enables it.
                        recordIndicator.setEnabled(false);
                        ImageView closeButton = view.findViewById(R.id.closeSoundRecorder);
                        closeButton.setImageResource(R.drawable.ic_cancel_white);
                        startImage.setImageResource(R.drawable.ic_record_start);
                        stopImage.setImageResource(R.drawable.ic_record_stop);
                        soundRecorder = new SoundRecorder(this, startImage, stopImage,null);

                        soundRecorder.callback = new SaveTask() {
                            @Override
                            public void onRecordCancelled() {
                                // Hides the shade and resets the timer to 00:00. Setting
                                // recorderCard to null allows a new overlay; the old view is
                                // hidden but stays in the decor view.
                                try {
                                    if (shadowLayout !=null) {
                                        shadowLayout.setVisibility(View.GONE);
                                        shadowLayout.invalidate();
                                    }
                                    recordTimer.stop();
                                    recordIndicator.setEnabled(false);
                                    if (recorderCard !=null)
                                        recorderCard.setVisibility(View.GONE);
                                    recordTimer.setText("00:00");
                                    recorderCard = null;
                                }
                                catch (Exception e) {
                                    if (recorderCard !=null)
                                        recorderCard = null;
                                    // On any error here, UiTask with code 4 is posted to the UI
                                    // thread.
                                    runOnUiThread(new UiTask(this, 4));
                                    Logger.error(TAG, "Exception!!!", e);
                                }
                            }

                            @Override
                            public void onRecordFinished() {
                                try {
                                    if (shadowLayout !=null) {
                                        shadowLayout.setVisibility(View.GONE);
                                        shadowLayout.invalidate();
                                    }
                                    recordTimer.stop();
                                    recordIndicator.setEnabled(false);
                                    if (recorderCard !=null)
                                        recorderCard.setVisibility(View.GONE);
                                    recordTimer.setText("00:00");
                                    // outputPath is set in onRecordStarted, so null means the
                                    // recording never started. That case shows an "object not
                                    // found" toast.
                                    if (soundRecorder.outputPath !=null) {
                                        // Check file length
                                        File audioFile = new File(soundRecorder.outputPath);
                                        long size = audioFile.length();
                                        // The limit is 10 * 1024 * 1024 = 10,485,760 bytes. A
                                        // 12,582,912-byte file gives sizeInMB 12, the toast is
                                        // formatted with "12" and "10", and the file is deleted
                                        // without being sent.
                                        if (size > 10 * 1024 * 1024) {
                                            int sizeInMB = (int)(size / (1024f * 1024f));
                                            String msg = getResources().getString(R.string.chat_file_too_large);
                                            msg = String.format(msg, "" + sizeInMB, "10");
                                            AGActionBarActivity.showToast(msg);
                                            try {
                                                audioFile.delete();
                                            }
                                            catch (Exception e) {}
                                        }
                                        else {
                                            // The length in seconds is measured from the
                                            // chronometer's base, which onRecordStarted set. For
                                            // example, 7,400 ms since the base gives 7. Stopping
                                            // the timer above does not change its base.
                                            int length = (int)((SystemClock.elapsedRealtime() - recordTimer.getBase()) / 1000);
                                            HandlerThread handlerThread = new HandlerThread(recordId);
                                            handlerThread.start();
                                            Handler localHandler = new Handler(handlerThread.getLooper());
                                            // Saving and sending run on their own HandlerThread
                                            // named after recordId, away from the UI thread.
                                            localHandler.post(new AudioSaveRunnable(this, recordId, length, handlerThread));
                                        }
                                    }
                                    else {
                                        String msg = getResources().getString(R.string.object_not_found);
                                        AGActionBarActivity.showToast(msg);
                                    }

                                    recorderCard = null;
                                }
                                catch (Exception e) {
                                    if (recorderCard !=null)
                                        recorderCard = null;
                                    runOnUiThread(new UiTask(this, 4));
                                    Logger.error(TAG, "Exception!!!", e);
                                }
                            }

                            @Override
                            public void onRecordStarted() {
                                try {
                                    // The output goes to mediaDir/<recordId>.mp4. The timer is
                                    // restarted from the current elapsed time so that it shows and
                                    // measures this recording only.
                                    FileStorage.ensureDirectory(mediaDir);
                                    String assetFile = recordId + ".mp4";
                                    String path = mediaDir + File.separator + assetFile;
                                    soundRecorder.outputPath = path;
                                    recordTimer.setBase(SystemClock.elapsedRealtime());
                                    recordTimer.start();
                                    recordIndicator.setEnabled(true);
                                }
                                catch (Exception e) {
                                    Logger.error(TAG, "Exception!!!", e);
                                }
                            }
                        };
                        // start is called only after the callback has been attached, so callbacks
                        // from the recorder find it set.
                        soundRecorder.start();
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (soundRecorder !=null) {
                                    // Uses the same stop(true) call as onDestroy.
                                    soundRecorder.stop(true);
                                }
                            }
                        });
                     }
                    recorderCard.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e) {
                // Shows a toast and removes the shade when building the overlay fails.
                String msg = getResources().getString(R.string.something_went_wrong);
                AGActionBarActivity.showToast(msg);
                Logger.error(TAG, "Exception!!!", e);
                if (shadowLayout !=null) {
                    shadowLayout.setVisibility(View.GONE);
                    shadowLayout.invalidate();
                }
            }
        }
    }

    /**
     * Static entry point for the permission result and the menu. It calls the private takePhoto.
     */
    public static void launchCamera(CustomHolderMessagesActivity activity) {
        activity.takePhoto();
    }

    /**
     * Static entry point that calls the private recordVideo.
     */
    public static void launchVideoRecorder(CustomHolderMessagesActivity activity) {
        activity.recordVideo();
    }

    /**
     * Status -1 ends the method without any change, so polling is not started. An active room with
     * member status 0 starts polling when asked and hides the banner. In every other case polling
     * and the foreground flag are switched off first. Status 2 then polls again, because
     * startMessagePolling clears pollingStopped. The remaining statuses show the lock banner.
     */
    public final void updateRoomStatusUi(boolean loadMessages) {
        boolean isRoomActive = chatDb.isRoomActive(chatRoom.id);
        int roomMemberStatus = chatDb.getRoomUserStatus(chatRoom.id, currentUser.id);
        if (roomMemberStatus ==-1) {
            return;
        }

        if (isRoomActive && roomMemberStatus ==0) {
            if (loadMessages) {
                startMessagePolling();
            }
            if (infoLayout.getVisibility() == View.VISIBLE) {
                infoLayout.setVisibility(View.GONE);
                infoLayout.invalidate();
            }
        }
        else {
            pollingStopped = true;
            isInForeground = false;
            if (roomMemberStatus ==2) { // invited
                if (loadMessages) {
                    startMessagePolling();
                }
            }
            else {
                try {
                    String removedText = getResources().getString(R.string.chat_you_removed_from_room);
                    String inactiveText = getResources().getString(R.string.chat_is_deactivated_2);
                    // Examples of the text: an inactive room with status 0 gives only the
                    // deactivated text; an active room with status 4 gives the removed text; an
                    // inactive room with status 4 gives both, joined by a space.
                    String bodyText = "";
                    if (!isRoomActive)
                       bodyText = inactiveText;
                    if (roomMemberStatus != 0)
                       bodyText = removedText;
                    if (roomMemberStatus != 0 && !isRoomActive) {
                       bodyText = removedText + " " + inactiveText;
                    }

                    infoText.setText(bodyText);
                    infoLayout.setVisibility(View.VISIBLE);
                    ImageView img = findViewById(R.id.lock_IV);
                    if (img !=null)
                       img.setVisibility(View.VISIBLE);
                    return;
                }
                catch (Exception e) {
                    Logger.error(TAG, "Exception!!!", e);
                }
            }

            // Reached for an invited member, or when building the banner text failed.
            infoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A view that is not a ViewGroup returns a list holding only itself. For a group, each child
     * adds the group itself followed by everything collected from that child. A group with leaves
     * A and B therefore gives [G, A, G, B], and a group without children gives an empty list.
     */
    public final ArrayList<View> collectViews(View view) {
        ArrayList<View> result = new ArrayList<>();
        if (!(view instanceof ViewGroup)) {
            result.add(view);
            return result;
        }

        ViewGroup vGroup = (ViewGroup)view;
        for (int i = 0; i < vGroup.getChildCount(); i++) {
            View child = vGroup.getChildAt(i);
            ArrayList<View> viewArrayList = new ArrayList<>();
            viewArrayList.add(view);
            viewArrayList.addAll(collectViews(child));
            result.addAll(viewArrayList);
        }
        return result;
    }

    /**
     * Offers deletion of a message. In rooms of type 2 and 4, the owner may always delete, and the
     * author may delete when needDebug is false. In other rooms, only the author may delete, and
     * only when needDebug is false. The room and the current user must also be active, and the
     * message view must contain an ImageView whose id name contains "msgMenu_IV".
     */
    public final void showMessageMenu(ViewGroup mainView, Message message, boolean needDebug) {
        if (mainView == null || message ==null )
            return;

        User user = message.getUser();
        boolean justOwnerCanChangeMessage = (chatRoom.roomType == 2 || chatRoom.roomType == 4);
        boolean ok =
                (justOwnerCanChangeMessage && (chatRoom.ownerId.equals(currentUser.id) ||
                        (!needDebug && user.getId().equals(currentUser.id))))
                        ||
                        (!justOwnerCanChangeMessage && !needDebug && user.getId().equals(currentUser.id));

        if (!ok)
            return;

        ImageView msgMenu = null;
        try {
            ArrayList<View> collectedViews = collectViews(mainView);
            for (View v : collectedViews) {
                if ((v instanceof ImageView) &&
                        v.toString().contains("msgMenu_IV")) {
                    msgMenu = (ImageView)v;
                    break;
                }
            }
            if (msgMenu ==null)
                return;

            if (chatDb.isRoomInactive(chatRoom.id)) {
                String msg = getResources().getString(R.string.chat_is_deactivated_2);
                AGActionBarActivity.showToast(msg);
                return;
            }

            boolean isActive = chatDb.isUserActiveInRoom(chatRoom.id, currentUser.id);
            if (!isActive) {
                String msg = getResources().getString(R.string.chat_you_inactive);
                AGActionBarActivity.showToast(msg);
                return;
            }

            LanguageMenu popup = new LanguageMenu(this, screenWidth, true,R.layout.layout_toolbar_grey_popup_menu,msgMenu);
            popupMenu = popup;
            popupMenu.dismissOnClick = false;

            int iconSize = screenWidth * 10 + 50;
            int itemColor =0;
            popup.addItem(0,getResources().getString(R.string.chat_remove_message), R.drawable.delete,iconSize, iconSize,itemColor);

            popup.itemClickCallback = new LanguageMenu.MenuItemClickCallback() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem, View v) {
                    if (menuItem.id == 0 ) {
                        menuItem.color = R.color.color_very_light_gray;
                        popupMenu.popupWindow.dismiss();
                        // Marks the message removed in the local database, queues a ChatSender
                        // task with a null list, and then removes the row from the adapter. A
                        // failure while removing the row only shows a toast.
                        chatDb.setMessageIsRemoved(message.getId(), "true", "false");
                        sendMessagesToServer(null);
                        try {
                            messagesAdapter.delete(message);
                        } catch (Exception e) {
                            Logger.error(TAG, "Exception!!!", e);
                            AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
                        }
                    }
                    return true;
                }
            };
            popup.show(mainView, screenWidth, getResources().getConfiguration().orientation, R.color.color_white_true);
        } catch (Exception e) {
            Logger.error(TAG, "Exception!!!", e);
            AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
        }
    }

    /**
     * Scales the image so that its longer side is 1000 px and writes it as a JPEG of quality 75 to
     * mediaDir/<fileName>.jpg. For 4000x3000, rel is 0.75, giving width 1000 and height 750. For
     * 3000x4000, rel is 1.33, giving width 750 and height 1000. A square image becomes 1000x1000.
     * The finally block recycles the input bitmap, so callers cannot use it afterwards.
     */
    public static void saveResizedImage(CustomHolderMessagesActivity activity, Bitmap image, String fileName) throws Exception {
        Bitmap bitmap = null;
        FileOutputStream fos = null;
        File file;
        try {
            FileStorage.ensureDirectory(mediaDir);
            int w = image.getWidth();
            int h = image.getHeight();
            int[] dimensions = new int[4];
            float rel = (w != 0) ? ((float)h)/w : 1;
            if (h > w) {
                dimensions[0] = 1000;
                dimensions[1] = (int)(1000 / rel);
                dimensions[2] = 200;
                dimensions[3] = (int)(200 / rel);
            }
            else {
                dimensions[0] = (int)(1000 * rel);
                dimensions[1] = 1000;
                dimensions[2] = (int)(200 * rel);
                dimensions[3] = 200;
            }

            // createScaledBitmap takes width then height, so dimensions[1] is the width and
            // dimensions[0] the height.
            bitmap = Bitmap.createScaledBitmap(image, dimensions[1],dimensions[0], true);

            String fName = fileName + ".jpg";
            file = new File(mediaDir, fName);
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
            fos.flush();
            fos.close();

        } finally {
            if (image != null)
                image.recycle();
            if (bitmap != null)
                bitmap.recycle();

            if (fos !=null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (Exception e) {}
            }
        }
    }


    /**
     * Deletes both the file itself and its "-original.jpg" copy in mediaDir. Each delete has its
     * own try, so a failure on one does not skip the other. File.delete returns false for a
     * missing file instead of throwing.
     */
    public static void deleteMediaFiles(CustomHolderMessagesActivity activity, String fileName) {
        FileStorage.ensureDirectory(mediaDir);
        try {
            new File(mediaDir, fileName).delete();
        } catch (Exception e) {
        }
        try {
            new File(mediaDir, fileName + "-original.jpg").delete();
        } catch (Exception e) {
        }
    }

    /**
     * Called once a download has finished. It hides the spinner, then plays a VIDEO full screen,
     * or toggles an AUDIO file on the bubble's play button with the same rule as
     * onMessageViewClick. Any other type only hides the spinner.
     */
    public static void onMediaDownloaded(CustomHolderMessagesActivity activity, ProgressBar progressBar, String mediaType,
                                         Activity context, String fileUrl, View view, String messageId) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (mediaType.equals("VIDEO")) {
            Intent intent = new Intent(context, SlideShowChatActivity.class);
            intent.putExtra("videoUrl", fileUrl);
            activity.startActivity(intent);
        } else if (mediaType.equals("AUDIO")) {
            try {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
                    View v = viewGroup.getChildAt(i);
                    if (v.toString().contains("play_button")) {
                        ImageView playingView = (ImageView) v;
                        String audioSenderId = activity.chatDb.getSenderIdByMessageId(messageId);
                        // If the downloaded file is already the one playing, this stops it instead
                        // of starting it again.
                        if (activity.playingState.get().audioUrl != null && fileUrl.equals(activity.playingState.get().audioUrl)) {
                            activity.updatePlayButton(playingView, audioSenderId);
                            activity.mediaPlayer.stop();
                            return;
                        }
                        activity.playAudio(fileUrl, playingView, audioSenderId);
                        return;
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, "Exception!!!", e);
                AGActionBarActivity.showToast(activity.getString(R.string.something_went_wrong));
            }
        }
    }

    /**
     * Finds the RelativeLayout around the bubble. A "bubble" view inside a "bubble2" parent uses
     * its grandparent, and a "bubble2" view uses its parent. It then shows the layout's spinner
     * and starts MediaDownloadTask on a new HandlerThread. When no layout is found, findViewById
     * on null throws, the inner catch logs it, and no download starts.
     */
    public static void downloadMedia(CustomHolderMessagesActivity activity,
                                      View view, String filePath, String mediaId, String publicKey, String secretKey, String mediaType) {
        try {
            RelativeLayout layout = null;
            try {
                if (view.toString().contains("bubble") && !(view.toString().contains("bubble2"))) {
                    if (view.getParent().toString().contains("bubble2")) {
                        layout = (RelativeLayout) view.getParent().getParent();
                    }
                } else if (view.toString().contains("bubble2")) {
                    layout = (RelativeLayout) view.getParent();
                }
            } catch (Exception e) {
                layout = null;
            }
            ProgressBar pb = null;
            try {
                pb = layout.findViewById(com.stfalcon.chatkit.R.id.spinner);
                if (pb != null)
                    pb.setVisibility(View.VISIBLE);
                String threadPrefix = AppData.getInstance().getRandomString();
                HandlerThread handlerThread = new HandlerThread(threadPrefix + "_downloadFile");
                handlerThread.start();
                Handler localHandler = new Handler(handlerThread.getLooper());
                localHandler.post(new MediaDownloadTask(activity, filePath, mediaId, publicKey, secretKey, activity, pb, mediaType, view,handlerThread, 0));
            } catch (Exception e) {
                Logger.error(TAG, "Exception!!!", e);
            }
        } catch (Error e) {
            Logger.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * The sound recorder's callback: it saves and sends what was recorded in this room.
     */
    public abstract class SaveTask implements SoundRecorder.Callback {
        /**
         * The outer activity this callback belongs to. getActivity returns it.
         */
        public final CustomHolderMessagesActivity activity = CustomHolderMessagesActivity.this;

        public CustomHolderMessagesActivity getActivity() {
            return activity;
        }
    }

    // Shows an own media message that was just stored (voice, image or video)
    public final void addMessageToList(ChatEntry entry) {
        messagesAdapter.addToStart(ChatDB.shown(entry), true);
    }

    // Plays a video of the room full screen
    public final void openVideo(String fileName, String title) {
        Intent intent = new Intent(this, SlideShowChatActivity.class);
        intent.putExtra("videoUrl", fileName);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Shows the generic error toast.
     */
    public final void showSendError() {
        AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
    }

    /**
     * Static. It hides the activity's spinner layout if the layout exists.
     */
    public static void hideSpinner(CustomHolderMessagesActivity activity) {
        RelativeLayout layout = activity.spinnerLayout;
        if (layout !=null) {
            layout.setVisibility(View.GONE);
            layout.invalidate();
        }
    }

    /**
     * Immutable record of the voice message that is playing: its url, its play button and its
     * sender id. The value with all fields null stands for idle. Because every field is final, a
     * state read from playingState cannot change afterwards.
     */
    public static final class PlaybackState {
        public final String audioUrl;
        public final ImageView playingView;
        public final String senderId;

        public PlaybackState(String newAudioUrl, ImageView newPlayingView, String senderId) {
            this.audioUrl = newAudioUrl;
            this.playingView = newPlayingView;
            this.senderId = senderId;
        }
    }
}
