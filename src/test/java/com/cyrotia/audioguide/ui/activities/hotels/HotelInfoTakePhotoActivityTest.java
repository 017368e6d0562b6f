/*
 * Walks the photo card of the Krone services grid through HotelInfoTakePhotoActivity under
 * Robolectric. The intent that the card starts builds the activity, and a capture result is handed
 * back by hand. Saving must then leave one JPEG, plus a text file holding the comment, in the
 * app's files.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppTest;

import com.cyrotia.audioguide.solothurn.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;


@RunWith(RobolectricTestRunner.class)
public class HotelInfoTakePhotoActivityTest {
    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    @Test
    public void theCamerasPictureIsKeptUprightWithItsComment() throws Exception {
        HotelInfoServicesActivity services = HotelInfoServicesActivityTest.openKroneServices();
        RecyclerView cards = services.findViewById(R.id.servicesList);
        // Position 12 is looked up on the grid as it is already laid out; if that holder is not
        // bound, findViewHolderForAdapterPosition gives null and this line throws.
        cards.findViewHolderForAdapterPosition(12).itemView.findViewById(R.id.card_view_outer).performClick();
        HotelInfoTakePhotoActivity activity = Robolectric.buildActivity(HotelInfoTakePhotoActivity.class,
                shadowOf(services).getNextStartedActivity()).setup().get();
        activity.updateOrientation(100);
        // A sensor reading of 100 is expected to snap the shutter button to exactly -90 degrees,
        // compared with zero tolerance.
        assertEquals(-90f, activity.takePhotoButton.getRotation(), 0f);

        assertTrue(activity.takePhotoButton.performClick());
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera (a device) hands back its picture
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The bitmap travels as the "data" extra, the small-picture form of an
        // ACTION_IMAGE_CAPTURE result. Its 40x30 size lets the width check below tell whether the
        // picture was turned.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        activity.photoComment.setText("Sunset from room 12");
        assertTrue(activity.savePhotoButton.performClick());
        // Idling runs what the save click posted to the main looper, so the toast and files exist
        // before they are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.photo_saved), ShadowToast.getTextOfLatestToast());
        File[] album = new File(activity.getFilesDir(), "photos/hotel-krone").listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, album.length);
        Bitmap kept = BitmapFactory.decodeFile(album[0].getPath());
        // A width of 30 from a 40-wide source shows that the picture was saved turned a quarter
        // round.
        assertEquals(30, kept.getWidth());
        assertEquals("Sunset from room 12", new String(Files.readAllBytes(new File(album[0].getPath() + ".txt").toPath())));
    }
}
