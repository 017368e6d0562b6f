/*
 * Runs one of seven actions selected by kind, casting the stored payload to the type that case
 * expects. Kind 0 is a background job that fetches context values over HTTP and waits for the
 * shared app data container. It then merges the values into a preferences string map under
 * FirebaseService.lock and finally quits its HandlerThread. The other kinds update chat or
 * services screens, show an error toast, or start a city download.
 */
package background;

import android.os.HandlerThread;
import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.chat.BitmapLoadListener;
import com.cyrotia.audioguide.ui.activities.chat.ChatStartActivity;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.chat.ImageLoadListener;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelAndCityEnterActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ServicesShownRunnable;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import log.Logger;

import app.prefs.PreferencesManager;

/**
 * Runs one of several unrelated actions chosen by kind. The payload must have the type that case
 * casts to, or run() throws ClassCastException.
 */
public final class ActionRunnable implements Runnable {

    /**
     * Its runtime type depends on kind: HandlerThread for 0, ChatStartActivity for 1, String for
     * 5, and so on per case.
     */
    public final Object payload;
    /**
     * Selects the case in run(); a value outside 0 to 6 matches no case, so run() does nothing.
     */
    public final int kind;

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                ChatStartActivity.continueStart((ChatStartActivity) this.payload);
                return;
            case 0:
                // Cast outside the try, so a wrong payload type throws before the finally block
                // can set the state or quit a thread.
                HandlerThread thread = (HandlerThread) this.payload;
                try {
                    // The token must be set before the request, which is sent on the helper's own
                    // thread and awaited here.
                    HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                    String url = "https://api.example/rest/partner/contextvalues/" + PreferencesManager.instance.getHotelId();
                    ResponseData data = HttpRequestHelper.sendGetRequestInOwnThread(url);
                    // A null or non-200 response stores nothing and leaves contextValuesLoaded
                    // unchanged, but the finally block still sets the state to 3.
                    if (data == null || data.getCode() != 200)
                        return;
                    Map<String, ?> body = data.getBody();
                    if (body == null || body.isEmpty())
                        return;
                    // Copying into a TreeMap orders entries by key, so the stored string is
                    // stable: {b=1, a=true} becomes "a:true@@b:1".
                    TreeMap<String, Object> map = new TreeMap<>(body);
                    // Each wait sleeps 1000 ms, so the job gives up after about 100 seconds; in
                    // that case nothing is stored and contextValuesLoaded stays unset.
                    int waitsCount = 0;
                    int maxWaits = 100;
                    // Wait up to maxWaits seconds for the app data container to be updated.
                    while (waitsCount++ < maxWaits) {
                        if (AppData.getInstance().getContainer() == null || !AppData.getInstance().getWasContainerUpdated()) {
                            try {
                                // An interrupt is swallowed and the loop keeps counting, so
                                // interrupting the thread does not end the wait early.
                                Thread.sleep(1000L);
                            }
                            catch (InterruptedException ie) {
                            }
                            continue;
                        }
                        // FirebaseService shares this lock, so the read-modify-write of the
                        // "partnersInAlterMode" map cannot interleave with its updates.
                        synchronized (FirebaseService.lock) {
                            boolean anyAlterModeIsActive = false;

                            // Per hotel, this map names the context key whose value "true" counts
                            // as the alter mode being active.
                            HashMap<String, String> alterConditionMap = (HashMap<String, String>) PreferencesManager.instance.getStringMap("secondsConditionsMap");
                            String alterModeCondition = null;
                            if (alterConditionMap.get(PreferencesManager.instance.getHotelId()) != null)
                                alterModeCondition = alterConditionMap.get(PreferencesManager.instance.getHotelId());

                            HashMap<String, String> hotelsInAlterModeMap = (HashMap<String, String>)PreferencesManager.instance.getStringMap("partnersInAlterMode");
                            StringBuilder dataString = new StringBuilder();
                            for (Map.Entry<String, Object> entry : map.entrySet()) {
                                if (entry.getKey() == null || entry.getValue() == null)
                                    continue;
                                String value = entry.getValue().toString();
                                // The "@@" separator goes only between written entries; entries
                                // with a null key or value are skipped and add no separator.
                                if (!dataString.toString().isEmpty())
                                    dataString.append("@@");
                                dataString.append(entry.getKey());
                                dataString.append(":");
                                dataString.append(value);
                                // Matches the exact text "true"; a Boolean true also passes
                                // because its toString() is "true".
                                if (alterModeCondition != null && entry.getKey().equals(alterModeCondition) && value.equals("true"))
                                    anyAlterModeIsActive = true;
                            }
                            String hotelAlterMode = hotelsInAlterModeMap.get(PreferencesManager.instance.getHotelId());
                            // Only two transitions happen: active moves state_0 to state_1, and
                            // inactive moves state_2 to state_3. Any other stored state, or none,
                            // is left as it is.
                            if (anyAlterModeIsActive) {
                                if (hotelAlterMode != null && hotelAlterMode.equals("state_0"))
                                    hotelsInAlterModeMap.put(PreferencesManager.instance.getHotelId(), "state_1");
                            }
                            else
                                if (hotelAlterMode != null && hotelAlterMode.equals("state_2"))
                                    hotelsInAlterModeMap.put(PreferencesManager.instance.getHotelId(), "state_3");

                            // The joined values are stored in the same map under the hotel id plus
                            // "_cv", and the whole map is then written back.
                            hotelsInAlterModeMap.put(PreferencesManager.instance.getHotelId() + "_cv", dataString.toString());
                            PreferencesManager.instance.putStringMap(hotelsInAlterModeMap, "partnersInAlterMode");
                        }
                        // Reached only after the values are stored, so the flag means the merge
                        // finished.
                        FirebaseService.contextValuesLoaded = true;
                        return;
                    }
                }
                catch (Exception e) {
                    Logger.error("FirebaseService", "Exception!!!", e);
                }
                finally {
                    // Runs after every return and exception inside the try, so the state ends at 3
                    // and the thread stops in all those paths.
                    FirebaseService.contextValuesState.set(3);
                    thread.quit();
                }
                return;
            case 2:
                // Shows the spinner with the compression text; nothing happens when the activity
                // has no spinner layout.
                CustomHolderMessagesActivity holderActivity = (CustomHolderMessagesActivity) this.payload;
                View spinner = holderActivity.spinnerLayout;
                if (spinner != null) {
                    spinner.setVisibility(View.VISIBLE);
                    holderActivity.spinnerLayout.invalidate();
                    holderActivity.spinnerText.setText(holderActivity.getResources().getString(R.string.chat_compress));
                    holderActivity.spinnerText.invalidate();
                }
                return;
            case 4:
                // Hides the listener's spinner if it exists, then always shows the generic error
                // toast.
                BitmapLoadListener listener = (BitmapLoadListener) this.payload;
                if (listener.activity.spinnerLayout != null) {
                    listener.activity.spinnerLayout.setVisibility(View.GONE);
                    listener.activity.spinnerLayout.invalidate();
                }
                AGActionBarActivity.showToast(listener.activity.getResources().getString(R.string.something_went_wrong));
                return;
            case 5:
                String city = (String) this.payload;
                boolean showPopup = HotelInfoHotelAndCityEnterActivity.showPopup;
                // Starts the download of the city's bases and files in the stored destination
                // language.
                JsonRequestHelper.downloadCityBasesAndFiles(city, PreferencesManager.instance.getDestinationLanguage());
                return;
            case 6:
                HotelInfoServicesActivity services = (HotelInfoServicesActivity) this.payload;
                // If the list screen is not ready or is finishing, it only sets pendingRefresh,
                // which defers the refresh instead of touching a missing adapter.
                if (services.servicesAdapter == null || services.finishing || services.servicesList == null) {
                    services.pendingRefresh = true;
                    return;
                }
                services.servicesAdapter.notifyDataSetChanged();
                // Posted through the activity handler so ServicesShownRunnable runs after this
                // notify has been handled.
                services.handler.post(new ServicesShownRunnable(services));

                return;
            case 3:
                ImageLoadListener.hideSpinner((ImageLoadListener) this.payload);
                return;
        }
    }

    public ActionRunnable(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

}
