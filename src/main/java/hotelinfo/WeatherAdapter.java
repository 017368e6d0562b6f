/*
 * Shows a list of daily forecasts in a RecyclerView as cards in three layouts: a closed card (type
 * 1), an opened card (types 50 to 69) with an info bar, and a detailed card (types 100 to 119)
 * with a background image and hourly slots. Each forecast's viewType is both its stored state and
 * its RecyclerView view type, so taps rewrite it and call notifyItemChanged, and getItemViewType
 * then picks the layout that onCreateViewHolder inflates. onBindViewHolder first resets what a
 * recycled holder may carry over, then fills the day, icons and temperatures, and adds hourly
 * details for the first two rows. Daylight ranges for those two rows are parsed from sunHours into
 * adapter fields and used to shade hours outside them. A card with a non-empty url opens it
 * instead of toggling.
 */
package hotelinfo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.WebActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoWeatherActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import network.NetworkUtils;
import storage.FileStorage;

/**
 * Changes each forecast's viewType in place on the shared list, and the inner holder's click
 * handlers reach that list through the outer instance.
 */
public final class WeatherAdapter extends RecyclerView.Adapter<WeatherAdapter.WeatherViewHolder> {
    /**
     * Rows in display order. Index 0 and 1 get hourly detail handling, and row 1's hours and
     * sunHours also fill and shade row 0's spare hour slots.
     */
    public List<HotelInfoWeatherActivity.DayForecast> items;
    /**
     * Source of resources, the package name for getIdentifier lookups, the Picasso context and the
     * context for starting link screens.
     */
    public Activity activity;
    /**
     * Read by every holder's constructor, so it sets the top margin of every card created after it
     * is assigned.
     */
    public int headerMargin;
    /**
     * Daylight windows for row 0 (A) and row 1 (B). This code parses them only while one end is
     * null and never clears them, so later binds reuse the first parsed values.
     */
    public Date rangeAStart, rangeAEnd, rangeBStart, rangeBEnd;
    /**
     * Keeps the list reference as given, so viewType changes made by taps are visible to the
     * caller's list as well.
     */
    public WeatherAdapter(Activity activity, List<HotelInfoWeatherActivity.DayForecast> items, int headerMargin) {
        this.items = items;
        this.activity = activity;
        this.headerMargin = headerMargin;
    }
    /* Mark: 0 - View layout
     * */
    public final class WeatherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Null when the inflated layout has no R.id.url view. onClick and onBindViewHolder both
         * test it before treating the row as a link.
         */
        public ImageView linkIcon;
        public CardView card;
        public LinearLayout layoutA, layoutB, layoutC;
        public TextView weekDayName,dayNumber,maxDayTemp,minDayTemp,wind,precipitation,commonDesc,sunHours,humidity,pressure,detailsText;
        public ImageView dayIcon,  windDirection, sunIcon, moonIcon, sunIconSecondary, dropIcon, dayImage;
        public LinearLayout detailsLayout;
        /**
         * The layout's own day text colours, saved so each bind can undo the darkblue recolouring
         * of weekDayName and dayNumber on a recycled holder.
         */
        public ColorStateList dayTextColors;
        /**
         * The layout's card background, restored on every bind because link rows replace it with
         * solid white.
         */
        public Drawable cardBackground;

        /**
         * Runs once per inflated view. findViewById leaves a field null when its view is absent
         * from that layout, which is why linkIcon and detailsLayout are null-checked before use.
         */
        public WeatherViewHolder(View item) {
            super(item);
            // The whole item is the click target, and onClick decides whether a tap toggles the
            // row or opens its link.
            item.setOnClickListener(this);
            card = item.findViewById(R.id.weather_item);
            // These new params replace the card's XML params, giving match-parent width,
            // wrap-content height and a top margin of headerMargin with no other margins.
            ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, headerMargin, 0 ,0);
            card.setLayoutParams(params);
            // Taken after the params change and before any bind, so it is the background the
            // layout defines.
            cardBackground = card.getBackground();
            /* Layouts
             * */
            layoutA = item.findViewById(R.id.ll_a);
            layoutB = item.findViewById(R.id.ll_b);
            layoutC = item.findViewById(R.id.ll_c);
            weekDayName = item.findViewById(R.id.weekDayName);
            dayNumber = item.findViewById(R.id.dayNumber);
            dayIcon = item.findViewById(R.id.dayIcon);
            maxDayTemp = item.findViewById(R.id.maxDayTemp);
            minDayTemp = item.findViewById(R.id.minDayTemp);
            windDirection = item.findViewById(R.id.windDirection);
            wind = item.findViewById(R.id.wind);
            precipitation = item.findViewById(R.id.precipitation);
            commonDesc = item.findViewById(R.id.commonDesc);
            sunHours = item.findViewById(R.id.sunHours);
            humidity = item.findViewById(R.id.humidity);
            pressure = item.findViewById(R.id.pressure);
            linkIcon = item.findViewById(R.id.url);
            sunIcon = item.findViewById(R.id.w_sun_img);
            moonIcon = item.findViewById(R.id.w_crescent_img);
            sunIconSecondary = item.findViewById(R.id.w_sun_img_2);
            dropIcon = item.findViewById(R.id.w_drop_img);
            // The week-day name's colours also serve as the reset colours for dayNumber in
            // onBindViewHolder.
            dayTextColors = weekDayName.getTextColors();

            // itemView is the same view as item here, since super(item) stores it.
            detailsText = itemView.findViewById(R.id.details_tx_2);

            detailsLayout = itemView.findViewById(R.id.details_ll_2);
            // Only layouts that contain the details strip get this listener, and taps on the strip
            // do not reach the card's onClick.
            if (detailsLayout != null) {
                detailsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition gives the row this holder shows at tap time, which
                        // can differ from the row it was created for.
                        int position = getAdapterPosition();
                        // Types 1 and 4000 are left unchanged. From C (100 to 119) the strip steps
                        // back to B by subtracting 50, and from B (50 to 69) it opens C by adding
                        // 50, so 53 becomes 103 and 103 becomes 53. Any other type becomes 0.
                        if (items.get(position).viewType != 1 && items.get(position).viewType != 4000) {
                            int n = 0;
                            if (items.get(position).viewType >= 100 && items.get(position).viewType < 120)
                                n = items.get(position).viewType - 50;
                            else if (items.get(position).viewType >= 50 && items.get(position).viewType < 70)
                                n = items.get(position).viewType + 50;
                            // Only this row is rebound. Because the type changed, RecyclerView
                            // builds a holder with the layout for the new range.
                            items.get(position).viewType = n;
                            notifyItemChanged(position);
                        }
                    }
                });
            }
        }
        /**
         * Handles taps on the card itself, while the details strip has its own listener set in the
         * constructor.
         */
        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition();
            // A layout without a link icon toggles even when its row has a url, so the url only
            // wins when both the icon and a non-empty url are present.
            if (linkIcon == null || items.get(position).url == null || items.get(position).url.isEmpty()) {
                int n = 0;
                // Card taps cycle the row's type. A closed row (type 1) opens as position % 20 + 50,
                // a B row closes back to 1, and a C row steps back to its B type by subtracting 50.
                // For row 3 that is 1 → 53, then 53 → 1 on the next tap, and 103 → 53 from C; row
                // 23 opens as 53 too. Any other type becomes 0.
                if (items.get(position).viewType >= 100 && items.get(position).viewType < 120)
                    n = items.get(position).viewType - 50;
                else if (items.get(position).viewType >= 50 && items.get(position).viewType < 70)
                    n = 1; //close
                else if (items.get(position).viewType == 1)
                    n = position % 20 + 50; //open
                items.get(position).viewType = n;

                notifyItemChanged(position); //do not reload all items
            } else {
                // With no network only a toast is shown, and no activity is started.
                if (NetworkUtils.isNetworkAvailable()) {
                    Intent i;
                    // AppData decides per url whether it opens in the in-app WebActivity, passed
                    // under the "key_url" extra, or in an ACTION_VIEW intent whose Uri FileStorage
                    // builds.
                    if (AppData.useEmbededBrowser(items.get(position).url)) {
                        i = new Intent(activity, WebActivity.class);
                        i.putExtra("key_url", items.get(position).url);
                    } else {
                        i = new Intent(Intent.ACTION_VIEW, FileStorage.getUri(items.get(position).url));
                    }
                    activity.startActivity(i);
                    // Called right after startActivity so the slide animations apply to this
                    // transition.
                    activity.overridePendingTransition(R.anim.move_in, R.anim.move_out);
                } else
                    AGActionBarActivity.showToast(activity.getResources().getString(R.string.network_unavailable));
            }
        }
    }
    /* Mark: 1 - Create view item based on viewType
     * */
    @Override
    public final WeatherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Maps the type from getItemViewType to a layout: 1 inflates A, 50 to 69 inflate B, and
        // 100 to 119 inflate C.
        View item;
        // Opening row p gives type p % 20 + 50 and then 50 more, so the B and C ranges, each 20
        // wide, cover every row. Type 1 is the closed card.
        if (viewType == 1) { //View A
            // attachToRoot is false because RecyclerView adds the view to the parent itself.
            item = LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_grid_item_a, parent, false);
        } else if (viewType >= 50 && viewType < 70) { //View B
            item = LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_grid_item_b, parent, false);
        } else if (viewType >= 100 && viewType < 120) { //View C
            item = LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_grid_item_c, parent, false);
        } else {
            item = null;
        }
        // The holder's constructor applies headerMargin and wires both click listeners for the new
        // view.
        return new WeatherViewHolder(item);
    }

    /* Mark: 2 - Populate possibly existing item
     * */
    @Override
    public final void onBindViewHolder(final WeatherViewHolder item, final int i) {
        // d is the same object as items.get(i), so the url checks below and every d field refer to
        // one row.
        HotelInfoWeatherActivity.DayForecast d = items.get(i);
        // Holders are recycled, so the link icon and details strip are hidden first and shown
        // again only when this row needs them, and the card's background, temperatures, day
        // colours and sun and moon icons are set back to the layout's.
        if (item.linkIcon != null)
            item.linkIcon.setVisibility(View.GONE);
        if (item.detailsLayout != null)
            item.detailsLayout.setVisibility(View.GONE);
        // Restores the background that a link row's white fill may have replaced on this recycled
        // holder.
        item.card.setBackground(item.cardBackground);
        item.maxDayTemp.setVisibility(View.VISIBLE);
        item.minDayTemp.setVisibility(View.VISIBLE);
        item.weekDayName.setTextColor(item.dayTextColors);
        item.dayNumber.setTextColor(item.dayTextColors);
        // Sun and moon go back to the plain drawables because the darkblue branch below swaps
        // them.
        item.sunIcon.setImageResource(R.drawable.w_sun);
        item.moonIcon.setImageResource(R.drawable.w_crescent);
        /* Display hypermedia icon if root-level link url exists
         * */
        if (item.linkIcon != null && items.get(i).url != null && !items.get(i).url.isEmpty()) {
            /* Show link and navigate on card tap
             * */
            item.linkIcon.setVisibility(View.VISIBLE);
            // A link card gets a solid white background and skips all forecast content, including
            // the day, temperatures and hourly details.
            item.card.setBackgroundColor(getActivity().getResources().getColor(R.color.color_white_true));
        } else if (d.condition == null) {
            /* Temperature range
             * */
            item.maxDayTemp.setVisibility(View.GONE);
            item.minDayTemp.setVisibility(View.GONE);
        } else {
            /* Day showed in the layout depending on the data
             * */
            item.weekDayName.setText(d.weekDayName);
            item.dayNumber.setText(d.dayNumber);
            /* Icons depending on weather conditions
             * */
            if (d.condition.contains("sunny") || d.condition.contains("partly_cloudy") || d.condition.contains("snow")) {
                // The drawable name is built at runtime, so an icon "x" resolves "x_darkblue".
                // getIdentifier returns 0 when no resource has that name.
                int id = getActivity().getResources().getIdentifier(d.icon + "_darkblue", "drawable", getActivity().getPackageName());
                item.dayIcon.setImageResource(id);
                item.weekDayName.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary2));
                item.dayNumber.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary2));
                item.sunIcon.setImageResource(R.drawable.w_sun_darkblue);
                item.moonIcon.setImageResource(R.drawable.w_crescent_darkblue);
            } else {
                // Without the darkblue theme the icon name is used as it is.
                int id = getActivity().getResources().getIdentifier(d.icon, "drawable", getActivity().getPackageName());
                item.dayIcon.setImageResource(id);
            }
            /* Temperature range
             * */
            item.maxDayTemp.setText(d.maxTemp);
            // Temperatures are shown as the given strings, with no formatting here.
            item.minDayTemp.setText(d.minTemp);
            /* 1 - View A
             * */
            if (d.viewType == 1) {
                // The closed card's background name is "w_" + condition + "_1", so condition
                // "sunny" looks up w_sunny_1.
                String background = "w_" + d.condition + "_1";
                int id = getActivity().getResources().getIdentifier(background, "drawable", getActivity().getPackageName());
                item.layoutA.setBackgroundResource(id);
                /* 50 - View B
                 * */
            } else if (d.viewType >= 50 && d.viewType < 70) {
                // The opened card uses the "_2" variant of the same name.
                String background = "w_" + d.condition + "_2";
                int id = getActivity().getResources().getIdentifier(background, "drawable", getActivity().getPackageName());
                item.layoutB.setBackgroundResource(id);
                /* Info Bar
                 * */
                item.wind.setText(d.wind);
                // The B info bar is filled from the row's strings as they are.
                item.precipitation.setText(d.precipitation);
                item.commonDesc.setText(d.description);
                item.sunHours.setText(d.sunHours);
                item.humidity.setText(d.humidity);
                item.pressure.setText(d.pressure);
                /* Darkblue theme
                 * */
                if (background.contains("sunny") || background.contains("partly_cloudy") || background.contains("snow")) {
                    // background contains the condition, so this is the same substring test as on
                    // d.condition.
                    item.commonDesc.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary2));
                    item.commonDesc.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary2));
                    item.sunHours.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary2));
                    item.humidity.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary2));
                    item.pressure.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary2));
                    item.wind.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary2));
                    item.precipitation.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary2));
                    ((TextView) item.itemView.findViewById(R.id.humidityWord)).setTextColor(getActivity().getResources().getColor(R.color.colorPrimary2));
                    ((TextView) item.itemView.findViewById(R.id.pressureWord)).setTextColor(getActivity().getResources().getColor(R.color.colorPrimary2));
                    // The secondary sun, drop and wind-direction icons switch to darkblue only in
                    // this themed case.
                    item.sunIconSecondary.setImageResource(R.drawable.w_sun_darkblue);
                    item.dropIcon.setImageResource(R.drawable.w_drop_darkblue);
                    item.windDirection.setImageResource(R.drawable.w_wind_rotate_darkblue);

                    // detailsText exists only in layouts that have the details strip, and here it
                    // takes the theme colour.
                    item.detailsText.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary2));
                }
                /* Wind direction
                 * */
                item.windDirection.setRotation(d.windDirection);

                /* 100 - View C
                 * */
            } else if (d.viewType >= 100 && d.viewType < 120) {
                /* Wind direction
                 * */
                item.windDirection.setRotation(d.windDirection);

                /* Info Bar
                 * */
                item.wind.setText(d.wind);
                // C fills the same info bar as B. Its theme colours and background image are
                // applied after the hourly block further down.
                item.precipitation.setText(d.precipitation);
                item.commonDesc.setText(d.description);
                item.sunHours.setText(d.sunHours);
                item.humidity.setText(d.humidity);
                item.pressure.setText(d.pressure);
            }

            /* Fill details info
             * */
            if (i == 0 && d.hours != null && !d.hours.isEmpty()) {
                /* Open and close
                 * */
                if (item.detailsLayout != null)
                    item.detailsLayout.setVisibility(View.VISIBLE);
                // Only rows 0 and 1 with a non-empty hour list show the details strip. The arrow
                // view may be missing from the layout, so it is null-checked.
                ImageView arrowDown = item.itemView.findViewById(R.id.arrow_down_2);

                // Only an opened C row 0 fills hour slots. As B it only shows the open arrow.
                if (d.viewType >= 100 && d.viewType < 120) {

                    // For sunHours "06:15 - 20:40", splitting on '-' gives "06:15 " and " 20:40".
                    // Trimming and splitting on ':' gives hour 6, minute 15 and hour 20, minute
                    // 40, each set on today's date with seconds and milliseconds zeroed. Any parse
                    // failure is swallowed and leaves the fields as they were.
                    if (rangeAStart == null || rangeAEnd == null)
                        try {
                            String[] times = d.sunHours.split("-");
                            String[] a = times[0].trim().split(":");
                            String[] b = times[1].trim().split(":");

                            Calendar cst = Calendar.getInstance(); cst.set(Calendar.HOUR_OF_DAY, Integer.parseInt(a[0])); cst.set(Calendar.MINUTE, Integer.parseInt(a[1])); cst.set(Calendar.SECOND, 0); cst.set(Calendar.MILLISECOND, 0);
                            rangeAStart = cst.getTime();
                            Calendar cen = Calendar.getInstance(); cen.set(Calendar.HOUR_OF_DAY, Integer.parseInt(b[0])); cen.set(Calendar.MINUTE, Integer.parseInt(b[1])); cen.set(Calendar.SECOND, 0); cen.set(Calendar.MILLISECOND, 0);
                            rangeAEnd = cen.getTime();
                        } catch (Exception e) {}
                    // In C the arrow shows the close image, themed like the rest of the card.
                    if (arrowDown != null) {
                        if (d.condition.contains("sunny") || d.condition.contains("partly_cloudy") || d.condition.contains("snow"))
                            arrowDown.setImageResource(R.drawable.w_details_close_darkblue);
                        else
                            arrowDown.setImageResource(R.drawable.w_details_close);
                    }
                    // Resolved once for the many getIdentifier calls below.
                    String packageName = getActivity().getPackageName();
                    // Holds the hour parsed from column 0 until column 2 of the same hour compares
                    // it with the daylight range.
                    Date hour = null;
                    // Counts filled hour slots. It carries on into the next row's hours below, so
                    // those continue where today's hours stop.
                    int h = 0;
                    // Each HourForecast's values are read by position: 0 is the hour, 1 the symbol
                    // name, 2 the temperature, 3 the wind angle and 5 precipitation, which only
                    // has its icon recoloured. Any other column is set as text. The views have ids
                    // named hour_<h>_<j>.
                    for (HotelInfoWeatherActivity.HourForecast hf : d.hours) {
                        int j = 0;
                        for (String v : hf.values) {
                            // For slot 2 and column 0 this resolves the id named hour_2_0.
                            int id = getActivity().getResources().getIdentifier("hour_" + h + "_" + j, "id", packageName);
                            if (j == 0) {
                                //hour
                                Calendar calendar = Calendar.getInstance();
                                // The value is parsed as an hour of today, so "14" gives
                                // 14:00:00.000 and compares directly with the daylight range.
                                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(v));
                                calendar.set(Calendar.MINUTE, 0);
                                calendar.set(Calendar.SECOND, 0);
                                calendar.set(Calendar.MILLISECOND, 0);
                                // Column 0 must come before column 2, or the temperature cell is
                                // compared with the previous hour or not at all.
                                hour = calendar.getTime();
                                ((TextView)item.itemView.findViewById(id)).setText(v);
                            } else if (j == 1) {
                                //symbol
                                int n = getActivity().getResources().getIdentifier(v, "drawable", packageName);
                                // The symbol icon switches to its darkblue variant under the same
                                // substring test as the day icon.
                                if (d.condition.contains("sunny") || d.condition.contains("partly_cloudy") || d.condition.contains("snow")) {
                                    n = getActivity().getResources().getIdentifier(v + "_darkblue", "drawable", packageName);
                                }
                                ((ImageView) item.itemView.findViewById(id)).setImageResource(n);
                            } else if (j == 2) {
                                //temperature
                                ((TextView)item.itemView.findViewById(id)).setText(v);
                                //background
                                if (hour != null && rangeAStart != null && rangeAEnd != null && (hour.before(rangeAStart) || hour.after(rangeAEnd))) {
                                    // An hour outside daylight, such as 22:00 against 06:15 to
                                    // 20:40, gets the dark cell background and white text. Hours
                                    // inside daylight keep the layout's look.
                                    item.itemView.findViewById(id).setBackgroundResource(R.drawable.w_background_2);
                                    ((TextView)item.itemView.findViewById(id)).setTextColor(Color.WHITE);
                                }
                            } else if (j == 3) {
                                //wind direction
                                if (d.condition.contains("sunny") || d.condition.contains("partly_cloudy") || d.condition.contains("snow")) {
                                    ((ImageView) item.itemView.findViewById(id)).setImageResource(R.drawable.w_wind_rotate_darkblue);
                                }
                                // Column 3 is parsed with Float.parseFloat as degrees for the
                                // arrow's rotation, so it must be numeric text.
                                item.itemView.findViewById(id).setRotation(Float.parseFloat(v));
                            } else if (j == 5) {
                                //precipitation
                                if (d.condition.contains("sunny") || d.condition.contains("partly_cloudy") || d.condition.contains("snow")) {
                                    ((ImageView) item.itemView.findViewById(id)).setImageResource(R.drawable.w_drop_darkblue);
                                }
                            } else {
                                //other
                                ((TextView) item.itemView.findViewById(id)).setText(v);
                            }
                            // Advances the column only after the value is placed, keeping j in
                            // line with the value's position.
                            j++;
                        }
                        //show
                        int id = getActivity().getResources().getIdentifier("hour_" + h, "id", packageName);
                        // The slot container hour_<h> becomes visible once all of its columns are
                        // filled.
                        item.itemView.findViewById(id).setVisibility(View.VISIBLE);
                        // Moves to the next slot, so the next row's hours start at the first free
                        // one.
                        h++;
                    }
                    /* Fill remaining hour slots from the next day
                     * */
                    if (rangeBStart == null || rangeBEnd == null) try {
                        // Row 1's daylight range is parsed here in the same format, so row 0's
                        // carried-over hours can be shaded before row 1 is ever bound. If there is
                        // no row 1, the exception is caught and the range stays null.
                        String[] times = items.get(1).sunHours.split("-");
                        String[] sd = times[0].trim().split(":");
                        String[] ed = times[1].trim().split(":");

                        Calendar cst = Calendar.getInstance(); cst.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sd[0])); cst.set(Calendar.MINUTE, Integer.parseInt(sd[1])); cst.set(Calendar.SECOND, 0); cst.set(Calendar.MILLISECOND, 0);
                        rangeBStart = cst.getTime();
                        Calendar cen = Calendar.getInstance(); cen.set(Calendar.HOUR_OF_DAY, Integer.parseInt(ed[0])); cen.set(Calendar.MINUTE, Integer.parseInt(ed[1])); cen.set(Calendar.SECOND, 0); cen.set(Calendar.MILLISECOND, 0);
                        rangeBEnd = cen.getTime();
                    } catch (Exception e) {}
                    // Slots left after today's hours are filled with the next row's first hours,
                    // up to 8 slots. With 5 hours today, slots 0 to 4 show today and slots 5 to 7
                    // show the next row's first three, when a second row with hourly data exists.
                    if (items.size() > 1 && items.get(1).hours != null) for (HotelInfoWeatherActivity.HourForecast hf : items.get(1).hours) {
                        // The cap of 8 applies only to these carried-over hours. Further hours of
                        // row 1 are skipped once slot 7 is filled.
                        if (h < 8) {
                            int j = 0;
                            // Reset for each hour, then compared with row 1's range rather than
                            // row 0's.
                            Date nextHour = null;
                            for (String v : hf.values) {
                                int id = getActivity().getResources().getIdentifier("hour_" + h + "_" + j, "id", packageName);
                                if (j == 0) {
                                    //hour
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(v));
                                    calendar.set(Calendar.MINUTE, 0);
                                    calendar.set(Calendar.SECOND, 0);
                                    calendar.set(Calendar.MILLISECOND, 0);
                                    nextHour = calendar.getTime();
                                    ((TextView)item.itemView.findViewById(id)).setText(v);
                                } else if (j == 1) {
                                    //symbol
                                    int n = getActivity().getResources().getIdentifier(v, "drawable", packageName);
                                    // The theme still follows row 0's condition, not row 1's, so
                                    // the carried-over icons match the card they sit on.
                                    if (d.condition.contains("sunny") || d.condition.contains("partly_cloudy") || d.condition.contains("snow")) {
                                        n = getActivity().getResources().getIdentifier(v + "_darkblue", "drawable", packageName);
                                    }
                                    ((ImageView) item.itemView.findViewById(id)).setImageResource(n);
                                } else if (j == 2) {
                                    //temperature
                                    ((TextView)item.itemView.findViewById(id)).setText(v);
                                    //background
                                    if (nextHour != null && rangeBStart != null && rangeBEnd != null && (nextHour.before(rangeBStart) || nextHour.after(rangeBEnd))) {
                                        item.itemView.findViewById(id).setBackgroundResource(R.drawable.w_background_2);
                                        ((TextView)item.itemView.findViewById(id)).setTextColor(Color.WHITE);
                                    }
                                } else if (j == 3) {
                                    //wind direction
                                    if (d.condition.contains("sunny") || d.condition.contains("partly_cloudy") || d.condition.contains("snow")) {
                                        ((ImageView) item.itemView.findViewById(id)).setImageResource(R.drawable.w_wind_rotate_darkblue);
                                    }
                                    // The same numeric rotation rule as today's hours applies to
                                    // the carried-over ones.
                                    item.itemView.findViewById(id).setRotation(Float.parseFloat(v));
                                } else if (j == 5) {
                                    //precipitation
                                    if (d.condition.contains("sunny") || d.condition.contains("partly_cloudy") || d.condition.contains("snow")) {
                                        ((ImageView) item.itemView.findViewById(id)).setImageResource(R.drawable.w_drop_darkblue);
                                    }
                                } else {
                                    //other
                                    ((TextView) item.itemView.findViewById(id)).setText(v);
                                }
                                j++;
                            }
                            //show
                            int id = getActivity().getResources().getIdentifier("hour_" + h, "id", packageName);
                            // Makes each carried-over slot visible, as for today's hours.
                            item.itemView.findViewById(id).setVisibility(View.VISIBLE);
                            h++;
                        }
                    }
                } else if (d.viewType >= 50 && d.viewType < 70) {
                    // An opened B row 0 only switches the arrow to its open image, and no hour
                    // slots are filled.
                    if (arrowDown != null) {
                        if (d.condition.contains("sunny") || d.condition.contains("partly_cloudy") || d.condition.contains("snow"))
                            arrowDown.setImageResource(R.drawable.w_details_open_darkblue);
                        else
                            arrowDown.setImageResource(R.drawable.w_details_open);
                    }
                }
            }

            /* Fill details info: next day
             * */
            if (i == 1 && d.hours != null && !d.hours.isEmpty()) {
                /* Open and close
                 * */
                if (item.detailsLayout != null)
                    item.detailsLayout.setVisibility(View.VISIBLE);
                // Row 1 follows the same details logic as row 0, but it never fills slots from
                // another row.
                ImageView arrowDown = item.itemView.findViewById(R.id.arrow_down_2);
                // Only an opened C row 1 fills hour slots.
                if (d.viewType >= 100 && d.viewType < 120) {
                    // Row 1's range may already be set by row 0's bind, and in that case it is
                    // reused instead of being parsed again.
                    if (rangeBStart == null || rangeBEnd == null)
                        try {
                            String[] times = d.sunHours.split("-");
                            String[] a = times[0].trim().split(":");
                            String[] b = times[1].trim().split(":");

                            Calendar cst = Calendar.getInstance(); cst.set(Calendar.HOUR_OF_DAY, Integer.parseInt(a[0])); cst.set(Calendar.MINUTE, Integer.parseInt(a[1])); cst.set(Calendar.SECOND, 0); cst.set(Calendar.MILLISECOND, 0);
                            rangeBStart = cst.getTime();
                            Calendar cen = Calendar.getInstance(); cen.set(Calendar.HOUR_OF_DAY, Integer.parseInt(b[0])); cen.set(Calendar.MINUTE, Integer.parseInt(b[1])); cen.set(Calendar.SECOND, 0); cen.set(Calendar.MILLISECOND, 0);
                            rangeBEnd = cen.getTime();
                        } catch (Exception e) {}
                    if (arrowDown != null) {
                        if (d.condition.contains("sunny") || d.condition.contains("partly_cloudy") || d.condition.contains("snow"))
                            arrowDown.setImageResource(R.drawable.w_details_close_darkblue);
                        else
                            arrowDown.setImageResource(R.drawable.w_details_close);
                    }
                    // Resolved once for the lookups in this block.
                    String packageName = getActivity().getPackageName();
                    Date hour = null;
                    // Starts at slot 0 again, so row 1 shows its own hours from the first slot.
                    int h = 0;
                    // Columns have the same meaning as in row 0's loop, but temperatures are
                    // shaded against row 1's range.
                    for (HotelInfoWeatherActivity.HourForecast hf : d.hours) {
                        int j = 0;
                        for (String v : hf.values) {
                            // For slot 0 and column 2 this resolves the id named hour_0_2.
                            int id = getActivity().getResources().getIdentifier("hour_" + h + "_" + j, "id", packageName);
                            if (j == 0) {
                              //hour
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(v));
                                calendar.set(Calendar.MINUTE, 0);
                                calendar.set(Calendar.SECOND, 0);
                                calendar.set(Calendar.MILLISECOND, 0);
                                hour = calendar.getTime();
                                ((TextView)item.itemView.findViewById(id)).setText(v);
                            } else if (j == 1) {
                              //symbol
                                int n = getActivity().getResources().getIdentifier(v, "drawable", packageName);
                                if (d.condition.contains("sunny") || d.condition.contains("partly_cloudy") || d.condition.contains("snow")) {
                                    n = getActivity().getResources().getIdentifier(v + "_darkblue", "drawable", packageName);
                                }
                                ((ImageView) item.itemView.findViewById(id)).setImageResource(n);
                            } else if (j == 2) {
                              //temperature
                                ((TextView)item.itemView.findViewById(id)).setText(v);
                              //background
                                if (hour != null && rangeBStart != null && rangeBEnd != null && (hour.before(rangeBStart) || hour.after(rangeBEnd))) {
                                    item.itemView.findViewById(id).setBackgroundResource(R.drawable.w_background_2);
                                    ((TextView)item.itemView.findViewById(id)).setTextColor(Color.WHITE);
                                }
                            } else if (j == 3) {
                              //wind direction
                                if (d.condition.contains("sunny") || d.condition.contains("partly_cloudy") || d.condition.contains("snow")) {
                                    ((ImageView) item.itemView.findViewById(id)).setImageResource(R.drawable.w_wind_rotate_darkblue);
                                }
                                item.itemView.findViewById(id).setRotation(Float.parseFloat(v));
                            } else if (j == 5) {
                                //precipitation
                                if (d.condition.contains("sunny") || d.condition.contains("partly_cloudy") || d.condition.contains("snow")) {
                                    ((ImageView) item.itemView.findViewById(id)).setImageResource(R.drawable.w_drop_darkblue);
                                }
                            } else {
                                //other
                                ((TextView) item.itemView.findViewById(id)).setText(v);
                            }
                            j++;
                        }
                      //show
                        int id = getActivity().getResources().getIdentifier("hour_" + h, "id", packageName);
                        // The slot container becomes visible after its columns are filled.
                        item.itemView.findViewById(id).setVisibility(View.VISIBLE);
                        h++;
                    }
                    //hide unused hour slots
                    for (; h < 8; h++) {
                        // Slots after row 1's hours are hidden, so 5 hours leave slots 5 to 7
                        // hidden. Row 0 fills those slots from the next row instead.
                        int id = getActivity().getResources().getIdentifier("hour_" + h, "id", packageName);
                        item.itemView.findViewById(id).setVisibility(View.GONE);
                    }

                } else if (d.viewType >= 50 && d.viewType < 70) {
                    // An opened B row 1 only switches the arrow to its open image.
                    if (arrowDown != null) {
                        if (d.condition.contains("sunny") || d.condition.contains("partly_cloudy") || d.condition.contains("snow"))
                            arrowDown.setImageResource(R.drawable.w_details_open_darkblue);
                        else
                            arrowDown.setImageResource(R.drawable.w_details_open);
                    }
                }
            }

            /* 100 - View C - Background image
             * */
            if (d.viewType >= 100 && d.viewType < 120) {
                // The C background name uses the "_3" variant, so condition "sunny" looks up
                // w_sunny_3.
                String background = "w_" + d.condition + "_3";
                int id = getActivity().getResources().getIdentifier(background, "drawable", getActivity().getPackageName());
                // The holder's first C bind adds an ImageView to the card, and each bind loads the C
                // background into it; bringToFront then keeps layoutC drawn above it.
                if (item.dayImage == null) {
                    // Created once per holder and kept there, so later binds of this holder reuse
                    // the same view.
                    item.dayImage = new ImageView(getActivity());
                    item.card.addView(item.dayImage);
                }
                // Picasso loads the resource id into dayImage, scaled to the view's size with fit
                // and centerCrop. Fit waits until the view has a measured size before loading.
                com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(getActivity()).load(id);
                request.fit();
                request.centerCrop();
                request.into(item.dayImage);
                item.layoutC.bringToFront();
              /* Darkblue theme
               * */
                if (background.contains("sunny") || background.contains("partly_cloudy") || background.contains("snow")) {
                  /* Text color
                   * */
                    item.commonDesc.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary2));
                    // commonDesc and the other info bar texts take the darkblue colour only when
                    // the C background name matches the theme words.
                    item.commonDesc.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary2));
                    item.sunHours.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary2));
                    item.humidity.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary2));
                    item.pressure.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary2));
                    item.wind.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary2));
                    item.precipitation.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary2));
                    ((TextView) item.itemView.findViewById(R.id.humidityWord)).setTextColor(getActivity().getResources().getColor(R.color.colorPrimary2));
                    ((TextView)item.itemView.findViewById(R.id.pressureWord)).setTextColor(getActivity().getResources().getColor(R.color.colorPrimary2));
                  /* Hourly values text color
                   * */
                    String packageName = getActivity().getPackageName();
                    // All 8 slots are recoloured whether visible or not, using columns 0, 4 and 6
                    // as text views. Column 2 is left alone, so the white text on night hours
                    // stays.
                    for (int h = 0; h < 8; ++h) {
                        // For h = 3 this resolves hour_3_0, then hour_3_4 and hour_3_6 below.
                        int cellId = getActivity().getResources().getIdentifier("hour_" + h + "_0", "id", packageName);
                        ((TextView)item.itemView.findViewById(cellId)).setTextColor(getActivity().getResources().getColor(R.color.colorPrimary2));

                        cellId = getActivity().getResources().getIdentifier("hour_" + h + "_4", "id", packageName);
                        ((TextView)item.itemView.findViewById(cellId)).setTextColor(getActivity().getResources().getColor(R.color.colorPrimary2));

                        cellId = getActivity().getResources().getIdentifier("hour_" + h + "_6", "id", packageName);
                        ((TextView)item.itemView.findViewById(cellId)).setTextColor(getActivity().getResources().getColor(R.color.colorPrimary2));
                    }
                    // The secondary sun, drop and wind-direction icons switch to darkblue for C,
                    // as they do for B.
                    item.sunIconSecondary.setImageResource(R.drawable.w_sun_darkblue);
                    item.dropIcon.setImageResource(R.drawable.w_drop_darkblue);
                    item.windDirection.setImageResource(R.drawable.w_wind_rotate_darkblue);

                    // The details strip's text takes the theme colour too.
                    item.detailsText.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary2));
                }
            }
        }
    } //..end bindViewHolder
    /**
     * Returns the activity given to the constructor, and every resource lookup during binding goes
     * through it.
     */
    public Activity getActivity() {
        return activity;
    }
  /* Mark: 3 - Get item count
   * */
    @Override
    public final int getItemCount() {
        // Reads the list's current size on each call, so rows added to the shared list count once
        // RecyclerView is notified.
        return items.size();
    }
  /* Mark: 4 - Get item view type
   * */
    @Override
    public final int getItemViewType(int position) {
        // The stored viewType is returned as it is, so after a toggle notifyItemChanged makes
        // RecyclerView inflate the layout for the new range. Because opened types carry the row
        // position modulo 20, an opened row's holder is reused only for that row or for rows a
        // multiple of 20 away.
        return items.get(position).viewType;
    }
}
