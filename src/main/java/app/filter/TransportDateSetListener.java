/*
 * Applies a date picked in a DatePickerDialog to the transport start time. Year, month and day are
 * written into settingsView.startTime while the time of day is kept, and the result is saved to
 * AppData in milliseconds. The views and the host are then updated, and the host must be a
 * FastMapActivity because of the cast.
 */
package app.filter;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.components.TransportSettingsView;

import java.util.Calendar;

public final class TransportDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final TransportSettingsView settingsView;

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        this.settingsView.startTime.set(Calendar.YEAR, year);
        // The picker's month is zero-based like Calendar.MONTH (0 is January), so it is stored
        // unchanged.
        this.settingsView.startTime.set(Calendar.MONTH, month);
        this.settingsView.startTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        AppData.getInstance().setTransportStartTimeUTC(this.settingsView.startTime.getTimeInMillis());
        this.settingsView.updateStartTimeViews();
        ((FastMapActivity) this.settingsView.hostActivity).onTransportTimeChanged();
    }

    public TransportDateSetListener(TransportSettingsView transportSettingsView) {
        this.settingsView = transportSettingsView;
    }
}
