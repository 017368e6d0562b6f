/*
 * A row of five star images of equal width; setRating lights the first stars and tells onRated.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.hotels.MultiClickListener;

import app.filter.RateThreeClickListener;
import app.filter.RateTwoClickListener;

/**
 * Five stars: a tap on a star rates with its number.
 */
public final class RateView extends LinearLayout {
    public final ImageView[] stars = new ImageView[5];
    // 0 until rated
    public int rating;
    // Told of each rating (0 clears the stars)
    public Runnable onRated;

    public RateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < stars.length; i++) {
            stars[i] = new ImageView(context);
            stars[i].setImageResource(R.drawable.star_off);
            // A width of 0 with a weight of 1 gives each star an equal share of the row.
            addView(stars[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        stars[0].setOnClickListener(v -> setRating(1));
        // Stars two, three and five get listeners of their own classes rather than a setRating
        // call made here.
        stars[1].setOnClickListener(new RateTwoClickListener(this));
        stars[2].setOnClickListener(new RateThreeClickListener(this));
        stars[3].setOnClickListener(v -> setRating(4));
        stars[4].setOnClickListener(new MultiClickListener(this, 1));
    }

    public void setRating(int rating) {
        this.rating = rating;
        for (int i = 0; i < stars.length; i++) {
            // Lights the stars before index rating: setRating(3) lights the first three and dims
            // the last two. A value of 0 dims all, and any value over 5 lights all.
            stars[i].setImageResource(i < rating ? R.drawable.star_on : R.drawable.star_off);
        }
        // Clearing with 0 updates the stars without telling onRated.
        if (rating > 0 && onRated != null) {
            onRated.run();
        }
    }
}
