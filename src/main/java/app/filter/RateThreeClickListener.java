/*
 * Click listener that sets its RateView's rating to 3 whenever the attached view is clicked.
 */
package app.filter;

import android.view.View;

import com.cyrotia.audioguide.ui.components.RateView;

public final class RateThreeClickListener implements View.OnClickListener {
    public final RateView rateView;

    public RateThreeClickListener(RateView rateView) {
        this.rateView = rateView;
    }

    @Override
    public final void onClick(View view) {
        this.rateView.setRating(3);
    }
}
