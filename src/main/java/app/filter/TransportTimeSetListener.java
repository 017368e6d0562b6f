/*
 * Applies a time picked in a TimePickerDialog to the transport start time. Hour and minute are
 * written into settingsView.startTime with the date kept, then the millisecond value goes to
 * AppData and the views and FastMapActivity host are updated.
 */
package app.filter;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.components.TransportSettingsView;

import java.util.Calendar;

public final class TransportTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final TransportSettingsView settingsView;

    @Override
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        // Seconds and milliseconds are left untouched, so they carry into the stored time.
        this.settingsView.startTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        this.settingsView.startTime.set(Calendar.MINUTE, minute);
        AppData.getInstance().setTransportStartTimeUTC(this.settingsView.startTime.getTimeInMillis());
        this.settingsView.updateStartTimeViews();
        ((FastMapActivity) this.settingsView.hostActivity).onTransportTimeChanged();
    }

    public TransportTimeSetListener(TransportSettingsView transportSettingsView) {
        this.settingsView = transportSettingsView;
    }
}
