/*
 * Rebuilds its rows from the contact on each refresh(), skipping fields that are null or empty.
 * The dial and mail rows start their intent through the stored context, and the web row opens its
 * link through LinkOpener.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.mtg.model.mobile.contact.Contact;

import links.LinkOpener;
import network.NetworkUtils;
import storage.FileStorage;

/**
 * A POI's contact, a row each: its address, its phone (dials), its e-mail (writes) and its web
 * address (opens, and is dimmed while offline); refresh() shows it anew.
 */
public class DetailsView extends LinearLayout {
    // The screen that opens the contact's links
    private Context context;
    private Contact contact;

    public DetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        this.context = context;
    }

    /**
     * Replaces the context that starts the links, which can differ from the one the view was built
     * with. Rows already built use the new one, because their clicks read the field.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setInfo(Contact contact) {
        this.contact = contact;
        refresh();
    }

    public void refresh() {
        removeAllViews();
        // A null contact leaves the view empty.
        if (contact == null) {
            return;
        }
        row(contact.getAddress(), null);
        row(contact.getPhone(), new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact.getPhone())));
        row(contact.getEmail(), new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + contact.getEmail())));
        // No click intent is passed here; the web row gets its own listener below.
        TextView web = row(contact.getWeb(), null);
        if (web != null) {
            // The dimming reflects the network at refresh time only; call refresh() again to
            // update it.
            web.setAlpha(NetworkUtils.isNetworkAvailable() ? 1f : 0.5f);
            web.setOnClickListener(v -> LinkOpener.open(context, FileStorage.buildUrl(contact.getWeb())));
        }
    }

    private TextView row(String text, Intent action) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextColor(getResources().getColor(R.color.color_white_true, null));
        row.setPadding(0, 8, 0, 8);
        if (action != null) {
            row.setOnClickListener(v -> context.startActivity(action));
        }
        addView(row);
        return row;
    }
}
