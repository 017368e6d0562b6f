package com.stfalcon.chatkit.messages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;
import com.stfalcon.chatkit.sample.common.data.model.Message;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for ChatKit's MessageHolders (com.stfalcon.chatkit, not served): which holder class
 * and layout show each kind of message (text, image, voice, pdf, video), incoming or outgoing.
 */
public class MessageHolders {
    private static final int TEXT = 0, IMAGE = 1, VOICE = 2, PDF = 3, VIDEO = 4;
    private static int screenSize;
    private static String noName;
    private static boolean owner;
    // user id -> the name shown on incoming messages
    private static final Map<String, String> userNames = new ConcurrentHashMap<>();

    // index: kind * 2, plus 1 for outgoing
    private final Class<?>[] holders = new Class<?>[10];
    private final int[] layouts = new int[10];
    private final Object[] payloads = new Object[10];

    /**
     * ChatKit's MessageHolders asks a registered ContentChecker for each custom content type to
     * pick the holder. In this stub getViewType never calls a checker and decides from the media
     * addresses alone.
     */
    public interface ContentChecker {
        boolean hasContentFor(IMessage message, byte type);
    }

    public static void setScreenSize(int size) {
        screenSize = size;
    }

    public static void setNoName(String name) {
        noName = name;
    }

    // Whether the user is the room's owner, who may remove other users' messages too
    public static void setOwner(boolean isOwner) {
        owner = isOwner;
    }

    public static Map<String, String> getUserNamesMap() {
        return userNames;
    }

    private MessageHolders set(int kind, boolean outgoing, Class<?> holder, int layout, Object payload) {
        int i = kind * 2 + (outgoing ? 1 : 0);
        holders[i] = holder;
        layouts[i] = layout;
        payloads[i] = payload;
        return this;
    }

    public MessageHolders setIncomingTextConfig(Class<?> holder, int layout, Object payload) {
        return set(TEXT, false, holder, layout, payload);
    }

    public MessageHolders setOutcomingTextConfig(Class<?> holder, int layout, Object payload) {
        return set(TEXT, true, holder, layout, payload);
    }

    public MessageHolders setIncomingImageConfig(Class<?> holder, int layout, Object payload) {
        return set(IMAGE, false, holder, layout, payload);
    }

    public MessageHolders setOutcomingImageConfig(Class<?> holder, int layout, Object payload) {
        return set(IMAGE, true, holder, layout, payload);
    }

    public MessageHolders setIncomingVoiceConfig(Class<?> holder, int layout, Object payload) {
        return set(VOICE, false, holder, layout, payload);
    }

    public MessageHolders setOutcomingVoiceConfig(Class<?> holder, int layout, Object payload) {
        return set(VOICE, true, holder, layout, payload);
    }

    public MessageHolders setIncomingPdfConfig(Class<?> holder, int layout, Object payload) {
        return set(PDF, false, holder, layout, payload);
    }

    public MessageHolders setOutcomingPdfConfig(Class<?> holder, int layout) {
        return set(PDF, true, holder, layout, null);
    }

    public MessageHolders setIncomingVideoConfig(Class<?> holder, int layout, Object payload) {
        return set(VIDEO, false, holder, layout, payload);
    }

    public MessageHolders setOutcomingVideoConfig(Class<?> holder, int layout, Object payload) {
        return set(VIDEO, true, holder, layout, payload);
    }

    int getViewType(IMessage message, String senderId) {
        int kind = TEXT;
        if (message instanceof MessageContentType) {
            MessageContentType media = (MessageContentType) message;
            kind = media.getImageUrl() != null ? IMAGE : media.getVoiceUrl() != null ? VOICE
                    : media.getVideoUrl() != null ? VIDEO : TEXT;
        }
        return kind * 2 + (message.getUser().getId().equals(senderId) ? 1 : 0);
    }

    /**
     * Only a public (View, Object) constructor is tried, and any failure becomes an
     * IllegalStateException. ChatKit's MessageHolders also reaches non-public constructors, falls
     * back to a constructor that takes only a View, and reports failure as
     * UnsupportedOperationException.
     */
    BaseMessageViewHolder create(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layouts[viewType], parent, false);
        try {
            return (BaseMessageViewHolder) holders[viewType].getConstructor(View.class, Object.class)
                    .newInstance(view, payloads[viewType]);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A message's views: those of its layout that it has (text, time, author's name and avatar,
     * image, voice or video length, the three-dots menu, the paging arrows) are filled in.
     */
    public static class BaseMessageViewHolder extends RecyclerView.ViewHolder {
        public interface OnAvatarClickListener {
            void onAvatarClick(ImageView avatar, String userId);
        }

        public interface OnMsgThreeDotsClickListener {
            void onMsgThreeDotsClick(ViewGroup mainView, Message message, boolean needDebug);
        }

        public static class Payload {
            public OnAvatarClickListener avatarClickListener;
            public OnMsgThreeDotsClickListener msgThreeDotsClickListener;
        }

        private final Payload payload;

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
            this.payload = payload instanceof Payload ? (Payload) payload : new Payload();
        }

        void onBind(IMessage message, ImageLoader imageLoader, boolean outgoing, boolean older, boolean newer) {
            // Because of this cast, only the sample Message class can be bound here; a ChatKit
            // holder binds any message of its type parameter through onBind(message).
            Message m = (Message) message;
            String userId = message.getUser().getId();
            setText(com.stfalcon.chatkit.R.id.messageText, message.getText());
            setText(com.stfalcon.chatkit.R.id.messageTime,
                    new SimpleDateFormat("HH:mm", Locale.GERMAN).format(message.getCreatedAt()));
            String name = userNames.get(userId);
            setText(com.stfalcon.chatkit.R.id.messageUserName, name == null ? noName : name);
            setText(com.stfalcon.chatkit.R.id.duration, m.getVoice() != null ? m.getVoice().getDuration() + " s"
                    : m.getVideo() != null ? m.getVideo().getDuration() + " KB" : null);
            ImageView image = itemView.findViewById(com.stfalcon.chatkit.R.id.image);
            if (image != null && m.getImageUrl() != null) {
                image.getLayoutParams().height = screenSize * 100 + 300;
                imageLoader.loadImage(image, m.getImageUrl(), m);
            }
            ImageView avatar = itemView.findViewById(com.stfalcon.chatkit.R.id.messageUserAvatar);
            if (avatar != null) {
                avatar.setOnClickListener(v -> {
                    if (payload.avatarClickListener != null) {
                        payload.avatarClickListener.onAvatarClick(avatar, userId);
                    }
                });
            }
            View menu = itemView.findViewById(com.stfalcon.chatkit.R.id.msgMenu_IV);
            if (menu != null) {
                menu.setVisibility(outgoing || owner ? View.VISIBLE : View.GONE);
                menu.setOnClickListener(v -> {
                    if (payload.msgThreeDotsClickListener != null) {
                        payload.msgThreeDotsClickListener.onMsgThreeDotsClick((ViewGroup) itemView, m, false);
                    }
                });
            }
            show(com.stfalcon.chatkit.R.id.arrowUpLL, older);
            show(com.stfalcon.chatkit.R.id.arrowDownLL, newer);
        }

        private void setText(int id, String text) {
            TextView view = itemView.findViewById(id);
            if (view != null) {
                view.setText(text);
                view.setVisibility(text == null ? View.GONE : View.VISIBLE);
            }
        }

        private void show(int id, boolean shown) {
            View view = itemView.findViewById(id);
            if (view != null) {
                view.setVisibility(shown ? View.VISIBLE : View.GONE);
            }
        }
    }
}
