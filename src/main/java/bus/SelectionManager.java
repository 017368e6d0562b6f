/*
 * Passes a selected id to one listener through a single shared instance. A new listener replaces
 * the old one, and a selection made while no listener is set is dropped.
 */
package bus;

/**
 * The POI the user picked from a list: the screen that shows the POIs hears of it.
 */
public final class SelectionManager {
    public interface Listener {
        void onSelected(String id);
    }

    public static final SelectionManager instance = new SelectionManager();
    public Listener listener;

    public void select(String id) {
        if (listener != null) {
            listener.onSelected(id);
        }
    }
}
