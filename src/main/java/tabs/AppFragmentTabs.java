/*
 * Holds the chat tab's listener in one shared instance, for the chat sync to report its changes
 * to. The field is volatile, so a listener set on one thread is seen by others, and it stays null
 * until a tab sets one.
 */
package tabs;

/**
 * The app's tabs, as far as the chat needs them: the chat tab's listener, which hears what a chat
 * sync changed ("changesInNonMessagesTables", "roomPrivateKeyOrHotelsChanged",
 * "atLeastOneMessageWasAddedOrChanged").
 */
public final class AppFragmentTabs {
    public interface ChatListener {
        void onChatChange(String change);
    }

    private static final AppFragmentTabs instance = new AppFragmentTabs();
    private volatile ChatListener chatListener;

    public static AppFragmentTabs getInstance() {
        return instance;
    }

    public ChatListener getChatListener() {
        return chatListener;
    }

    public void setChatListener(ChatListener listener) {
        chatListener = listener;
    }
}
