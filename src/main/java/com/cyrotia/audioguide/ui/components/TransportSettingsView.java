/*
 * Keeps the departure in a Calendar seeded from AppData and shows its date and time on two
 * buttons. Each button opens a picker preset to the current value, and the picker's listener gets
 * this view.
 */
package com.cyrotia.audioguide.ui.components;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.solothurn.R;

import java.util.Calendar;

import app.filter.TransportDateSetListener;
import app.filter.TransportTimeSetListener;

/**
 * The departure of public transport on the map: its date and time, each picked in a dialog.
 */
public final class TransportSettingsView extends LinearLayout {
    // The departure; now, unless one was picked
    public final Calendar startTime = Calendar.getInstance();
    public final Activity hostActivity;
    public final Button dateButton;
    public final Button timeButton;

    public TransportSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view must be built with an Activity as its context, or this cast throws.
        hostActivity = (Activity) context;
        // A stored value of 0 counts as none, which leaves the current time.
        if (AppData.getInstance().getTransportStartTimeUTC() != 0) {
            startTime.setTimeInMillis(AppData.getInstance().getTransportStartTimeUTC());
        }
        TextView label = new TextView(context);
        label.setText(R.string.transport_departure);
        dateButton = new Button(context);
        timeButton = new Button(context);
        addView(label);
        addView(dateButton);
        addView(timeButton);
        dateButton.setOnClickListener(v -> new DatePickerDialog(context, new TransportDateSetListener(this),
                startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DAY_OF_MONTH)).show());
        timeButton.setOnClickListener(v -> new TimePickerDialog(context, new TransportTimeSetListener(this),
                startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE), DateFormat.is24HourFormat(context)).show());
        updateStartTimeViews();
    }

    /**
     * The buttons show startTime only as of the last call, so this must run again after startTime
     * changes. The formats follow the device's locale settings.
     */
    public void updateStartTimeViews() {
        dateButton.setText(DateFormat.getDateFormat(getContext()).format(startTime.getTime()));
        timeButton.setText(DateFormat.getTimeFormat(getContext()).format(startTime.getTime()));
    }
}
