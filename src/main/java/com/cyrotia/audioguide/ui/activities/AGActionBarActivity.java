package com.cyrotia.audioguide.ui.activities;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrotia.audioguide.AGApplication;

/**
 * The base of the app's screens.
 */
public class AGActionBarActivity extends AppCompatActivity {

    public static void showToast(String message) {
        Toast.makeText(AGApplication.context, message, Toast.LENGTH_LONG).show();
    }
}
