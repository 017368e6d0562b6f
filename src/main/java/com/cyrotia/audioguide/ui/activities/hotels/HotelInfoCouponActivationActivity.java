/*
 * Looks the coupon up in the shared CouponHelper by the intent's id, then fills the title and
 * code. It shows either the activate button or the code, based on CouponHelper's record for that
 * id. onActivate writes that record and draws the screen again.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.model.ads.AdsAction;

import offers.CouponHelper;

/**
 * A business's coupon (extra couponId): activated at the counter, it shows its code, and the
 * business's page no longer offers it.
 */
public class HotelInfoCouponActivationActivity extends AGActionBarActivity {
    public AdsAction coupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_coupon_activation);
        coupon = CouponHelper.getInstance().findCoupon(getIntent().getStringExtra("couponId"));
        // A missing or unknown id closes the screen at once. Everything below, onActivate and
        // showState included, assumes coupon is non-null.
        if (coupon == null) {
            finish();
            return;
        }
        setTitle(coupon.title);
        ((TextView) findViewById(R.id.couponTitle)).setText(coupon.title);
        ((TextView) findViewById(R.id.couponCode)).setText(coupon.code);
        showState();
    }

    public void onActivate(View view) {
        // showState reads the state back from CouponHelper instead of assuming that activate
        // succeeded.
        CouponHelper.getInstance().activate(coupon.getId());
        showState();
    }

    private void showState() {
        boolean activated = CouponHelper.getInstance().isActivated(coupon.getId());
        findViewById(R.id.couponCode).setVisibility(activated ? View.VISIBLE : View.GONE);
        findViewById(R.id.activateCoupon).setVisibility(activated ? View.GONE : View.VISIBLE);
    }
}
