/*
 * When the intro dialog is cancelled, opens the hotel start page for a partner and destination
 * saved together in one preference. The preference is cleared afterwards whether or not that
 * works.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.ui.activities.AnimatedIntroActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadPartnerActivity;

import app.prefs.PreferencesManager;
import log.Logger;

public final class IntroCancelListener implements DialogInterface.OnCancelListener {
    public IntroCancelListener(AnimatedIntroActivity activity) {
        this.activity = activity;
    }

    public final AnimatedIntroActivity activity;

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        String partnerId = null;
        String destinationId = null;
        try {
            // The stored value holds the partner id, then "@@", then the destination id, so
            // "12@@34" gives partner "12" and destination "34". A missing preference or a missing
            // separator throws here, and the catch below handles it.
            destinationId = PreferencesManager.instance.getPreferenceString("hidAndCid").split("@@")[1];
            partnerId = PreferencesManager.instance.getPreferenceString("hidAndCid").split("@@")[0];

            Intent intent = new Intent(AGApplication.context, HotelInfoStartPageLoadPartnerActivity.class);
            Bundle bundle = new Bundle();
            // The height is passed as zero because the start page is opened straight from the
            // intro, with no welcome layout to measure.
            bundle.putInt("heightOfWelcomeLL", 0);
            bundle.putString("destinationIdFromWebLink", destinationId);
            bundle.putString("partnerIdFromWebLink", partnerId);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            activity.finish();
            // Passing zeros turns off the screen change animation, so the intro's finish and the
            // new screen show without a transition.
            activity.overridePendingTransition(0, 0);

        } catch (Exception | Error exception) {
            // Error is caught as well as Exception, so a failed redirect is only logged and the
            // cancelled intro stays open.
            Logger.error("WebActivity2", "Exception!!!", exception);
        } finally {
            // Reset value at the prefs
            PreferencesManager.instance.setValue("hidAndCid", null);

        }
    }
}
