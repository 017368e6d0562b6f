/*
 * Short tasks chosen by kind. Kind 0 shows the "photo saved" toast, and every other kind refills
 * the shared app data container from JSON without either option flag. PHOTO_SAVED and
 * CONTAINER_REFRESH are shared instances for the two kinds.
 */
package background;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelAndCityEnterActivity;

public final class MessageTask implements Runnable {

    public static final MessageTask PHOTO_SAVED = new MessageTask(0);

    public static final MessageTask CONTAINER_REFRESH = new MessageTask(1);

    public final int kind;

    public MessageTask(int kind) {
        this.kind = kind;
    }

    public final void run() {
        switch (this.kind) {
            case 0:
                AGActionBarActivity.showToast(AGApplication.context.getResources().getString(R.string.photo_saved));
                return;
            case 1:
                boolean showPopup = HotelInfoHotelAndCityEnterActivity.showPopup;
                JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(), false, false);
                return;
            // Any kind other than 0 and 1 behaves exactly like kind 1.
            default:
                showPopup = HotelInfoHotelAndCityEnterActivity.showPopup;
                JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(), false, false);
        }
    }

}
