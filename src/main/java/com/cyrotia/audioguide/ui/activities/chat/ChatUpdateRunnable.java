package com.cyrotia.audioguide.ui.activities.chat;

/**
 * UI-thread runnable. Kind 0 adds a video message. target
 * and payload must match the kind or the casts throw.
 */
public final class ChatUpdateRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public ChatUpdateRunnable(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                CustomHolderMessagesActivity activity = (CustomHolderMessagesActivity) target;
                ChatEntry message = (ChatEntry) payload;
                activity.addVideoMessage(message);
                break;
            }
        }
    }
}
