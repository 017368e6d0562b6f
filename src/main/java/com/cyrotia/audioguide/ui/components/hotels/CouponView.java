/*
 * Rebuilds a column of coupon rows from the list given; the view hides itself when the list is
 * empty.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.hotels.ItemSelectionCallback;
import com.cyrotia.model.ads.AdsAction;

import java.util.ArrayList;

/**
 * The coupons of a business's offers, a row each; a tapped one goes to the screen
 * (ItemSelectionCallback) by its id.
 */
public class CouponView extends LinearLayout {
    public CouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCoupons(ArrayList<AdsAction> coupons) {
        // Old rows go first, so each call replaces the whole list.
        removeAllViews();
        for (AdsAction coupon : coupons) {
            TextView row = new TextView(getContext());
            row.setText(coupon.title);
            row.setTextColor(getResources().getColor(R.color.color_white_true, null));
            row.setBackgroundResource(R.color.color_coupon);
            // Padding is in pixels, not dp.
            row.setPadding(16, 16, 16, 16);
            // The context must implement ItemSelectionCallback; the cast is made at tap time, so a
            // wrong context throws only then.
            row.setOnClickListener(v -> ((ItemSelectionCallback) getContext()).onItemSelected(v, coupon.getId()));
            addView(row);
        }
        setVisibility(coupons.isEmpty() ? GONE : VISIBLE);
    }
}
