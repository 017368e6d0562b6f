package app.callbacks;

import android.view.View;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatStartActivity;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIBusinessActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ServicesReadyRunnable;

/**
 * Runnable posted for UI work. The kind value chooses both the action and the type that target is
 * cast to, so a mismatched pair throws ClassCastException when run.
 */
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
                CustomHolderMessagesActivity target2 = (CustomHolderMessagesActivity) this.target;
                // The spinner layout may not exist yet. When it does, spinnerText is expected to
                // exist too.
                if (target2.spinnerLayout != null) {
                    target2.spinnerLayout.setVisibility(View.VISIBLE);
                    target2.spinnerLayout.invalidate();

                    target2.spinnerText.setText(
                        target2.getResources().getString(R.string.chat_compress));
                    target2.spinnerText.invalidate();
                }
                return;
            case 4:
                CustomHolderMessagesActivity.SaveTask target4 =
                        (CustomHolderMessagesActivity.SaveTask) this.target;
                AGActionBarActivity.showToast(
                        target4.activity.getResources().getString(R.string.something_went_wrong));
                return;
            case 5:
                HotelInfoPOIBusinessActivity target5 = (HotelInfoPOIBusinessActivity) this.target;
                target5.startImageScroll();
                return;
            case 6:
                HotelInfoServicesActivity target6 = (HotelInfoServicesActivity) this.target;
                // If the adapter or the data is missing, or updates are suspended, the refresh is
                // put off through pendingRefresh rather than dropped.
                if (target6.servicesAdapter == null || target6.updatesSuspended || target6.services == null) {
                    target6.pendingRefresh = true;
                } else {
                    target6.servicesAdapter.notifyDataSetChanged();
                    // The ready callback runs on a later turn of the message loop, after this
                    // notify call returns.
                    target6.servicesList.post(new ServicesReadyRunnable(target6));
                }
                return;
        }
    }
}
