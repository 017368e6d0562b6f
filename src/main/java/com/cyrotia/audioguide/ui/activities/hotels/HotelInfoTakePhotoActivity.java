package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyrotia.audioguide.services.PictureTakenReceiver;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import log.Logger;

/**
 * Takes a photo with the camera and keeps it, upright and with a comment, in the hotel's album.
 */
public class HotelInfoTakePhotoActivity extends AGActionBarActivity {
    static final int TAKE_PHOTO = 1;
    public ImageView photoPreview;
    public EditText photoComment;
    public View takePhotoButton;
    public View savePhotoButton;
    public Bitmap photo;
    // How far the device is turned: 0, 90, 180 or 270 degrees
    public int rotation;
    private TakePhotoOrientationListener orientationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_take_photo);
        photoPreview = findViewById(R.id.photoPreview);
        photoComment = findViewById(R.id.photoComment);
        takePhotoButton = findViewById(R.id.takePhotoButton);
        savePhotoButton = findViewById(R.id.savePhotoButton);
        takePhotoButton.setOnClickListener(v -> startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO));
        savePhotoButton.setOnClickListener(v -> savePhoto());
        orientationListener = new TakePhotoOrientationListener(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        orientationListener.enable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        orientationListener.disable();
    }

    // The buttons stay upright as the device turns
    public void updateOrientation(int degrees) {
        if (degrees == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        rotation = (degrees + 45) / 90 * 90 % 360;
        takePhotoButton.setRotation(-rotation);
        savePhotoButton.setRotation(-rotation);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK && data != null) {
            photo = (Bitmap) data.getExtras().get("data");
            photoPreview.setImageBitmap(photo);
            savePhotoButton.setEnabled(true);
        }
    }

    private void savePhoto() {
        Matrix upright = new Matrix();
        upright.postRotate(rotation);
        Bitmap picture = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), upright, true);
        File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger.error("HotelInfoTakePhotoActivity", "Exception!!!", e);
        }
        sendBroadcast(new Intent(this, PictureTakenReceiver.class)
                .putExtra("picture", file.getPath())
                .putExtra("comment", photoComment.getText().toString()));
        savePhotoButton.setEnabled(false);
    }
}
