package com.cyrotia.audioguide.ui.activities;

import android.content.ComponentName;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.solothurn.R;

import app.filter.ExternalLinkMovementMethod;
import browser.CustomTabsHelper;

/**
 * The base of the app's screens.
 */
public class AGActionBarActivity extends AppCompatActivity {
    // Set while a browser that serves Custom Tabs is bound
    public boolean customTabsEnabled;
    public CustomTabsServiceConnection tabsConnection;
    // The colour of the Custom Tabs' bottom bar
    public int bottomBarState = R.color.color_gray_border;
    private CustomTabsSession tabsSession;

    public static void showToast(String message) {
        Toast.makeText(AGApplication.context, message, Toast.LENGTH_LONG).show();
    }

    // The session through which the bound browser gets the links ahead of opening them
    public CustomTabsSession getLinkRouter() {
        return tabsSession;
    }

    @Override
    protected void onStart() {
        super.onStart();
        String browser = CustomTabsHelper.getPackageToUse(this);
        if (browser != null && tabsConnection == null) {
            tabsConnection = new CustomTabsServiceConnection() {
                @Override
                public void onCustomTabsServiceConnected(@NonNull ComponentName name, @NonNull CustomTabsClient client) {
                    client.warmup(0);
                    tabsSession = client.newSession(null);
                    customTabsEnabled = true;
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    tabsSession = null;
                    customTabsEnabled = false;
                }
            };
            if (!CustomTabsClient.bindCustomTabsService(this, browser, tabsConnection)) {
                tabsConnection = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExternalLinkMovementMethod.appContext = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (tabsConnection != null) {
            unbindService(tabsConnection);
            tabsConnection = null;
            tabsSession = null;
            customTabsEnabled = false;
        }
    }
}
