/*
 * Routes taps on links in a TextView by their scheme. onTouchEvent finds the tapped URLSpan and
 * checks connectivity, then sends tel links to the dialer, mailto or email links to a mail app and
 * PDF links to HotelInfoPdfViewActivity. Web links go either to WebActivity or to
 * openUrlExternally, which tries a custom tab and falls back to WebviewActivity or an ACTION_VIEW
 * intent. The hotelItem and pushId fields on the lazily created shared instance decide whether
 * PDFs are flagged as hotel items and whether web taps are counted in PushHistoryDB.
 */
package app.filter;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import app.prefs.PreferencesManager;
import browser.CustomTabsHelper;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.WebActivity;
import com.cyrotia.audioguide.ui.activities.customtab.BottomBarManager;
import com.cyrotia.audioguide.ui.activities.customtab.WebviewActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelAndCityEnterActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPdfViewActivity;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.browser.customtabs.CustomTabsIntent;
import log.Logger;
import network.NetworkUtils;
import storage.FileStorage;

public final class InternalLinkMovementMethod extends LinkMovementMethod {
    public static InternalLinkMovementMethod sharedInstance;
    public boolean hotelItem;
    public String pushId;

    /**
     * Tries a custom tab first and otherwise opens the URL with an ACTION_VIEW intent. The tab is
     * used only when the session exists, customTabsEnabled is true, tabsConnection is set and
     * mayLaunchUrl accepts the URL. The activity must be an AGActionBarActivity because of the
     * cast.
     */
    public final void openUrlExternally(String url, Activity activity, Context context) {
        AGActionBarActivity agActivity = (AGActionBarActivity) activity;
        CustomTabsSession session = agActivity.getCustomTabsSession();
        boolean openWithViewIntent = true;
        if (session != null && agActivity.customTabsEnabled) {
            if (!url.startsWith("http")) {
                url = "https://" + url;
            }
            if (agActivity.tabsConnection != null && session.mayLaunchUrl(Uri.parse(url), null, null)) {
                try {
                    CustomTabsIntent.Builder customTabsIntentBuilder = new CustomTabsIntent.Builder(session);
                    // OR-ing with 0xFF000000 forces full opacity, so 0x80CCCCCC becomes
                    // 0xFFCCCCCC. The secondary color keeps its own alpha.
                    Integer toolbarColor = context.getResources().getColor(com.cyrotia.audioguide.solothurn.R.color.color_gray_border) | 0xFF000000;
                    Integer secondaryToolbarColor = context.getResources().getColor(com.cyrotia.audioguide.solothurn.R.color.color_gray_border);
                    Bundle bundle = new Bundle();
                    if (toolbarColor != null) {
                        bundle.putInt(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, toolbarColor.intValue());
                    }
                    if (secondaryToolbarColor != null) {
                        bundle.putInt(CustomTabsIntent.EXTRA_SECONDARY_TOOLBAR_COLOR, secondaryToolbarColor.intValue());
                    }
                    // Both colors are read back out of the bundle into the default color scheme
                    // parameters, which are the only ones set here.
                    customTabsIntentBuilder.setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder().setToolbarColor(bundle.getInt(CustomTabsIntent.EXTRA_TOOLBAR_COLOR)).setSecondaryToolbarColor(bundle.getInt(CustomTabsIntent.EXTRA_SECONDARY_TOOLBAR_COLOR)).build());
                    customTabsIntentBuilder.setShowTitle(true);
                    customTabsIntentBuilder.setUrlBarHidingEnabled(true);
                    customTabsIntentBuilder.setInstantAppsEnabled(true);
                    Intent intent = new Intent(activity, HotelInfoHotelAndCityEnterActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK lets the activity start from the custom tab, outside
                    // this app's task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // PendingIntent.FLAG_IMMUTABLE is required by Android 12 and later when creating
                    // a PendingIntent.
                    customTabsIntentBuilder.setActionButton(BitmapFactory.decodeResource(context.getResources(), com.cyrotia.audioguide.solothurn.R.drawable.home_7_128), context.getString(com.cyrotia.audioguide.solothurn.R.string.home), PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE));
                    // The bottom toolbar, its clickable ids and its click intent all come from
                    // BottomBarManager.
                    customTabsIntentBuilder.setSecondaryToolbarViews(BottomBarManager.createBottomBar(activity, agActivity.bottomBarColor), BottomBarManager.getClickableIds(), BottomBarManager.createClickIntent(activity));
                    customTabsIntentBuilder.setShareState(AGApplication.customTabsMode);
                    customTabsIntentBuilder.setColorScheme(AGApplication.customTabsMode);
                    CustomTabsIntent preparedIntent = customTabsIntentBuilder.build();
                    // The first built intent is handed to CustomTabsHelper.prepareIntent, and a
                    // second build supplies the intent that is launched below.
                    CustomTabsHelper.prepareIntent(activity, preparedIntent.intent);
                    CustomTabsIntent tabIntent = customTabsIntentBuilder.build();
                    Uri uri = Uri.parse(url);
                    String browserPackage = CustomTabsHelper.getPackageToUse(activity);
                    // When getPackageToUse returns no package to host the tab, the page opens in
                    // the in-app WebviewActivity under "extra.url".
                    if (browserPackage == null) {
                        Intent webviewIntent = new Intent(activity, WebviewActivity.class);
                        webviewIntent.putExtra("extra.url", uri.toString());
                        activity.startActivity(webviewIntent);
                    } else {
                        tabIntent.intent.setPackage(browserPackage);
                        tabIntent.launchUrl(activity, uri);
                    }
                    // This is reached only when the launch returned without throwing. Any
                    // exception above is logged and leaves the ACTION_VIEW fallback to run.
                    openWithViewIntent = false;
                } catch (Exception e) {
                    Logger.error(activity.toString(), "Exception!!!", e);
                }
            }
        }
        if (openWithViewIntent) {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, FileStorage.getUri(url));
            context.startActivity(new Intent(viewIntent));
        }
    }

    /**
     * Only finger-up is handled (ACTION_UP); other actions go to LinkMovementMethod. A
     * tap on a link always consumes the event, even when nothing opens.
     */
    @Override
    public final boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            Context context = textView.getContext();
            // The TextView's context is cast to Activity, so this method needs a view created with
            // an Activity context.
            Activity activity = (Activity) context;
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            // Padding is removed and scroll added to get layout coordinates, from which the line
            // and then the character offset under the finger are found.
            int textX = x - textView.getTotalPaddingLeft();
            int textY = y - textView.getTotalPaddingTop();
            int layoutX = textView.getScrollX() + textX;
            int layoutY = textView.getScrollY() + textY;
            Layout layout = textView.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(layoutY), layoutX);
            URLSpan[] spans = spannable.getSpans(offset, offset, URLSpan.class);
            if (spans.length != 0) {
                String url = spans[0].getURL();
                // These are substring tests. Any URL containing "tel:" or "mailto" skips the
                // network check; other links stop here when offline.
                if (!url.contains("tel:") && !url.contains("mailto") && !NetworkUtils.isNetworkAvailable()) {
                    if (context instanceof AGActionBarActivity) {
                        AGActionBarActivity.showToast(context.getString(com.cyrotia.audioguide.solothurn.R.string.network_connection_reqired));
                    }
                    return true;
                }
                if (url.endsWith(".com") && !url.contains("http") && !url.contains("www") && !url.contains("mailto") && !url.contains("email")) {
                    url = "www." + url;
                }
                if ((url.contains("http") | url.contains("tel") | url.contains("mailto") | url.contains("email") | url.contains("www"))) {
                    // Only a URL that useEmbededBrowser accepts and that contains none of "tel:",
                    // "mailto" or "email" skips this branch for WebActivity. A web URL with
                    // "email" anywhere in it, such as in its path, also lands here.
                    if (!AppData.useEmbededBrowser(url) || url.contains("tel:") || url.contains("mailto") || url.contains("email")) {
                        if (url.toLowerCase().startsWith("tel:")) {
                            try {
                                // For "tel:" alone the split has one element, so index 1 throws
                                // and the catch shows wrong_format. For "tel::5" the split gives
                                // an empty second element, which the empty check rejects, and
                                // "tel:123" gives "123".
                                String phoneNumber = url.toLowerCase().split(":")[1];
                                if (phoneNumber == null || phoneNumber.isEmpty()) {
                                    AGActionBarActivity.showToast(context.getResources().getString(com.cyrotia.audioguide.solothurn.R.string.wrong_format));
                                    return true;
                                }
                            } catch (Exception e) {
                                AGActionBarActivity.showToast(context.getResources().getString(com.cyrotia.audioguide.solothurn.R.string.wrong_format));
                                return true;
                            }
                            try {
                                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                                // ACTION_DIAL only fills in the dialer, and the URI is lowercased
                                // to match the checks above.
                                dialIntent.setData(Uri.parse(url.toLowerCase()));
                                context.startActivity(dialIntent);
                            } catch (Exception e) {
                                AGActionBarActivity.showToast(context.getResources().getString(com.cyrotia.audioguide.solothurn.R.string.no_phone_app_text));
                            }
                            return true;
                        } else if (url.toLowerCase().startsWith("mailto:") || url.toLowerCase().startsWith("email:")) {
                            String address;
                            try {
                                address = url.split(":")[1];
                                if (address == null || !address.contains("@")) {
                                    AGActionBarActivity.showToast(context.getResources().getString(com.cyrotia.audioguide.solothurn.R.string.wrong_format));
                                    return true;
                                }
                            } catch (Exception e) {
                                // If showing the wrong_format toast itself throws, the
                                // no_email_app_text toast is tried instead.
                                try {
                                    AGActionBarActivity.showToast(context.getResources().getString(com.cyrotia.audioguide.solothurn.R.string.wrong_format));
                                } catch (Exception toastError) {
                                    AGActionBarActivity.showToast(context.getResources().getString(com.cyrotia.audioguide.solothurn.R.string.no_email_app_text));
                                }
                                return true;
                            }
                            try {
                                // ACTION_SENDTO with a bare "mailto:" targets mail apps, and the
                                // address travels in EXTRA_EMAIL.
                                Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                                mailIntent.setData(Uri.parse("mailto:"));
                                mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
                                context.startActivity(mailIntent);
                            } catch (Exception e) {
                                AGActionBarActivity.showToast(context.getResources().getString(com.cyrotia.audioguide.solothurn.R.string.no_email_app_text));
                            }
                            return true;
                        } else if (url.toLowerCase().contains(".pdf")) {
                            try {
                                // If this start throws on Android 6.0 or later, nothing returns
                                // here and the link falls through to openUrlExternally.
                                Intent pdfIntent = new Intent(context, HotelInfoPdfViewActivity.class);
                                pdfIntent.putExtra("urlForPdf", url);
                                pdfIntent.putExtra("isHotelItem", hotelItem);
                                context.startActivity(pdfIntent);
                                return true;
                            } catch (Exception e) {
                                // Before Android 6.0 the link goes straight to an external viewer
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, FileStorage.getUri(url));
                                    context.startActivity(new Intent(viewIntent));
                                    return true;
                                }
                            }
                        } else {
                            // The tap is counted only for a hotel item with a pushId and a stored
                            // hotel id. A failure is logged and the link still opens.
                            if (PreferencesManager.instance.getHotelId() != null && pushId != null && hotelItem) {
                                try {
                                    PushHistoryDB.getInstance().insertOrUpdateExternalLinkCounter(pushId, url);
                                } catch (Exception e) {
                                    Logger.error("InternalLinkMovementMethod", "Exception!!!", e);
                                }
                            }
                            // Before Android 6.0 the link goes straight to an external viewer
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                Intent viewIntent = new Intent(Intent.ACTION_VIEW, FileStorage.getUri(url));
                                context.startActivity(new Intent(viewIntent));
                                return true;
                            }
                        }
                        // Web links on Android 6.0 and later reach this call, as do PDF links
                        // whose viewer failed to start there.
                        openUrlExternally(url, activity, context);
                        return true;
                    } else {
                        Intent webIntent = new Intent(context, WebActivity.class);
                        webIntent.putExtra("key_url", url);
                        context.startActivity(new Intent(webIntent));
                    }
                } else if (context instanceof AGActionBarActivity) {
                    AGActionBarActivity.showToast(context.getString(com.cyrotia.audioguide.solothurn.R.string.wrong_format));
                }
                return true;
            }
        }
        return super.onTouchEvent(textView, spannable, motionEvent);
    }

    /**
     * The instance is created on the first call and reused, so hotelItem and pushId keep their
     * last values for every view that uses it.
     */
    public static InternalLinkMovementMethod getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new InternalLinkMovementMethod();
        }
        return sharedInstance;
    }

    public final void setHotelItem(boolean hotelItem) {
        this.hotelItem = hotelItem;
    }

    public final void setPushId(String pushId) {
        this.pushId = pushId;
    }
}
