/*
 * Runnable that does one of five UI jobs, chosen by kind, on an untyped target whose class must
 * match that kind. Kinds 1, 2, 4, 5 and 6 each cast the target to a different screen or task. The
 * jobs are, in order: starting a chat, showing the chat compression spinner, a save-failure toast,
 * starting an image scroll, and refreshing a services list. Kind 3 and any other value match no
 * case and do nothing.
 */
package app.callbacks;

import android.view.View;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatStartActivity;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIBusinessActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ServicesReadyRunnable;

final public class UiTask implements Runnable {
    final public Object target;
    final public int kind;

    public UiTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    final public void run() {
        switch (kind) {
            case 1:
                ChatStartActivity.startChat((ChatStartActivity) this.target);
                return;
            case 2:
                CustomHolderMessagesActivity chat = (CustomHolderMessagesActivity) this.target;
                // Without a spinner layout nothing is shown, and spinnerText is not touched
                // either.
                if (chat.spinnerLayout != null) {
                    chat.spinnerLayout.setVisibility(View.VISIBLE);
                    chat.spinnerLayout.invalidate();

                    chat.spinnerText.setText(
                        chat.getResources().getString(R.string.chat_compress));
                    chat.spinnerText.invalidate();
                }
                return;
            case 4:
                CustomHolderMessagesActivity.SaveTask saveTask =
                        (CustomHolderMessagesActivity.SaveTask) this.target;
                // showToast is static; the save task's activity only supplies the resources for
                // the message text.
                AGActionBarActivity.showToast(
                        saveTask.activity.getResources().getString(R.string.something_went_wrong));
                return;
            case 5:
                HotelInfoPOIBusinessActivity business = (HotelInfoPOIBusinessActivity) this.target;
                business.startImageScroll();
                return;
            case 6:
                HotelInfoServicesActivity servicesActivity = (HotelInfoServicesActivity) this.target;
                // Any one of the three conditions defers the refresh: a missing adapter, missing
                // data, or suspended updates. The request is then recorded in pendingRefresh
                // instead of notifying the adapter.
                if (servicesActivity.servicesAdapter == null || servicesActivity.updatesSuspended || servicesActivity.services == null) {
                    servicesActivity.pendingRefresh = true;
                } else {
                    servicesActivity.servicesAdapter.notifyDataSetChanged();
                    // Posted rather than run directly, so ServicesReadyRunnable runs on a later
                    // turn of the UI thread's queue, after this method and the notify call have
                    // returned.
                    servicesActivity.servicesList.post(new ServicesReadyRunnable(servicesActivity));
                }
                return;
        }
    }
}
