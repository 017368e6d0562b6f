package com.cyrotia.audioguide.ui.activities;

import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrotia.audioguide.AGApplication;

/**
 * The base of the app's screens.
 */
public class AGActionBarActivity extends AppCompatActivity {
    // The application's context, for screens that need one outside their own life
    public static Context appInstance;

    public static void showToast(String message) {
        Toast.makeText(AGApplication.context, message, Toast.LENGTH_LONG).show();
    }
}
