package app.callbacks;

import android.widget.ImageView;

import com.cyrotia.audioguide.ui.activities.KtTest;

/**
 * Sets the stored resource id on the screen's image view. Does nothing while that view is null.
 */
public final class ImageResourceSetter implements Runnable {
    public ImageResourceSetter(KtTest activity, int resId) {
        this.activity = activity;
        this.resId = resId;
    }

    public final KtTest activity;
    public final int resId;

    @Override
    public void run() {
        ImageView imageView = activity.imageView;
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }
}
