/*
 * Wraps the app's default SharedPreferences in one object holding typed getters and setters for
 * fixed keys, plus generic accessors for caller-supplied keys. Every write goes through commit, so
 * it blocks until the value is stored and later reads see it. String sets are always read as fresh
 * HashSet copies, so the add and remove helpers can change the copy and write it back whole. A
 * listener registered in the constructor turns changes to the volume and mute keys into EventBus
 * events and, for mute, into a system ringer-mode change. getStringMap and putStringMap keep a map
 * as one JSON string under a single key, and both lock on this instance.
 */
package app.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.mtg.model.misc.Language;

import log.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import eventbus.EventBus;

import events.MuteChangedEvent;
import events.VolumeChangedEvent;

public final class PreferencesManager
{
  /**
   * Static holder read by getInstance. Nothing in this class assigns it, so it stays null until
   * other code stores an instance.
   */
  public static volatile PreferencesManager instance;
  public final AudioManager audioManager;
  public final SharedPreferences preferences;
  /**
   * Kept in a field rather than passed inline, because SharedPreferences does not keep a strong
   * reference to registered listeners. A listener held only there could be garbage-collected and
   * stop receiving changes.
   */
  public SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener()
  {
    // Dispatches on the changed key. Both volume keys post the same argument-less
    // VolumeChangedEvent, so subscribers must re-read the volumes themselves. Keys other than the
    // three handled here are ignored.
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key)
    {
      if (key.equals("audio_volume"))
      {
        EventBus.getInstance().post(new VolumeChangedEvent());
        return;
      }
      if (key.equals("notification_volume"))
      {
        EventBus.getInstance().post(new VolumeChangedEvent());
        return;
      }
      if (key.equals("mute"))
      {
        // The event carries the new mute flag, read from the preferences passed to the listener,
        // so subscribers do not need to query this manager.
        EventBus.getInstance().post(new MuteChangedEvent(preferences.getBoolean("mute", false)));
        // Muting switches the device to vibrate and unmuting switches back to normal ringing, so
        // storing "mute" changes a system-wide setting, not just app state.
        int ringerMode = AudioManager.RINGER_MODE_NORMAL;
        if (isMuted())
          ringerMode = AudioManager.RINGER_MODE_VIBRATE;
        audioManager.setRingerMode(ringerMode);
      }
    }
  };

  /**
   * Registering the listener last means it only sees changes made after construction. An existing
   * mute value is not applied to the ringer here.
   */
  public PreferencesManager(Context context)
  {
    PackageManager packageManager = context.getPackageManager();
    this.audioManager = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE));
    try
    {
      // The looked-up data directory is held only in this local, and a missing package is silently
      // ignored.
      String dataDir = packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir;
    }
    catch (PackageManager.NameNotFoundException e)
    {
    }
    this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    this.preferences.registerOnSharedPreferenceChangeListener(this.preferenceListener);
  }

  public static PreferencesManager getInstance()
  {
    return instance;
  }

  /**
   * Returns 100 when no volume has been stored yet.
   */
  public final int getAudioVolume()
  {
    return this.preferences.getInt("audio_volume", 100);
  }

  public final long getChatLastDateGetMessages()
  {
    return this.preferences.getLong("chat_last_date_get_messages", 0L);
  }

  public final String getChatMyPrivateKey()
  {
    return this.preferences.getString("chat_my_private_key", null);
  }

  public final String getChatProfileId()
  {
    return this.preferences.getString("chat_profile_id", null);
  }

  /**
   * The stored "current_language" always wins. Only when it is absent does the device locale
   * matter. Example: if the supported-languages array holds "de" and the device language is "de",
   * the default is "de". If the device language is "ja" and it is not in the array, the default is
   * "en".
   */
  public final String getCurrentLanguage()
  {
    boolean supported = false;
    CharSequence[] supportedLanguages = AGApplication.instance.getResources().getTextArray(R.array.supported_languages_array);
    int count = supportedLanguages.length;
    // Unbounded loop with the exit in the else branch. The array is scanned fully before
    // returning, because a later match still sets supported.
    for (int i = 0; ; i++)
    {
      if (i < count)
      {
        if (supportedLanguages[i].toString().equals(Locale.getDefault().getLanguage()))
          supported = true;
      }
      else
        return this.preferences.getString("current_language", supported ? Locale.getDefault().getLanguage() : "en");
    }
  }

  public final String getDestinationId()
  {
    return this.preferences.getString("destination_id", null);
  }

  /**
   * Same key as getDestinationId, but a missing value comes back as an empty string instead of
   * null, so callers can compare without a null check.
   */
  public final String getDestinationIdOrEmpty()
  {
    return this.preferences.getString("destination_id", "");
  }

  public final String getDestinationImage()
  {
    return this.preferences.getString("destination_image", null);
  }

  /**
   * Falls back to the string form of Language.en when nothing is stored. getHotelLanguage uses the
   * same fallback.
   */
  public final String getDestinationLanguage()
  {
    return this.preferences.getString("destination_language", Language.en.toString());
  }

  /**
   * Each set getter returns a new copy, so changing the result does not alter what is stored until
   * it is written back.
   */
  public final Set<String> getDisPushOwners()
  {
    return stringSet(this.preferences, "dis_push_owners");
  }

  public final Set<String> getEnPushOwners()
  {
    return stringSet(this.preferences, "en_push_owners");
  }

  public final String getFirstDownloadPartner()
  {
    return this.preferences.getString("first_download_partner", null);
  }

  public final String getHotelCityId()
  {
    return this.preferences.getString("hotelCityId", null);
  }

  public final String getHotelId()
  {
    return this.preferences.getString("hotelId", null);
  }

  public final String getHotelImage()
  {
    return this.preferences.getString("hotel_image", null);
  }

  public final String getHotelLanguage()
  {
    return this.preferences.getString("hotel_language", Language.en.toString());
  }

  public final String getHotelName()
  {
    return this.preferences.getString("hotel_name", null);
  }

  public final int getHotelsWithActiveChatExist()
  {
    return this.preferences.getInt("hotels_with_active_chat_exist", 0);
  }

  public final Set<String> getIntroFiles()
  {
    return stringSet(this.preferences, "intro_files_set");
  }

  public final long getLastNotificationTimeStamp()
  {
    return this.preferences.getLong("last_notification_time_stamp", 0L);
  }

  public final String getLastPageId()
  {
    return this.preferences.getString("last_page_id", null);
  }

  public final long getLastTimeStartFillAppContainer()
  {
    return this.preferences.getLong("last_time_start_fill_app_container", 0L);
  }

  public final long getLastTimeStampFromServer()
  {
    return this.preferences.getLong("last_time_stamp_from_server", 0L);
  }

  // Reads a JSON object stored as a string under the key and returns its entries as a map.
  public final synchronized Map<String, String> getStringMap(String key)
  {
    // The map is filled as entries are read. If parsing fails partway, the entries read before the
    // failure are still returned.
    HashMap<String, String> map = new HashMap<>();
    try
    {
      // Defaults to the text of an empty JSON object, so a missing key parses cleanly and yields
      // an empty map.
      String json = this.preferences.getString(key, new JSONObject().toString());
      JSONObject object = new JSONObject(json);
      Iterator<String> keys = object.keys();
      while (keys.hasNext())
      {
        String mapKey = keys.next();
        // The cast requires every stored value to be a JSON string. A number or nested object
        // throws ClassCastException, which is caught below and ends the read at that entry.
        map.put(mapKey, (String) object.get(mapKey));
      }
    }
    catch (Exception e)
    {
      Logger.error("Preferences", "Exception!!!", e);
    }
    return map;
  }

  public final String getMobileGreenCertificateExpireDate()
  {
    return this.preferences.getString("mobile_green_certificate_expire_date", null);
  }

  public final String getMobileGreenCertificateUrl()
  {
    return this.preferences.getString("mobile_green_certificate_url", null);
  }

  public final Set<String> getMustBePushOwners()
  {
    return stringSet(this.preferences, "must_be_push_owners");
  }

  public final Set<String> getNotifications()
  {
    return stringSet(this.preferences, "notifications_set");
  }

  public final String getOverwriteDestColor()
  {
    return this.preferences.getString("overwrite_dest_color", null);
  }

  public final String getOverwriteDestColorText()
  {
    return this.preferences.getString("overwrite_dest_color_text", null);
  }

  public final Set<String> getPartnersHtmlStartPages()
  {
    return stringSet(this.preferences, "partners_html_start_page");
  }

  public final int getPhoneIsRegisteredForMessages()
  {
    return this.preferences.getInt("phone_is_registered_for_messages", 0);
  }

  public final String getPreferenceString(String key)
  {
    return this.preferences.getString(key, null);
  }

  public final String getRealDestinationName()
  {
    return this.preferences.getString("real_destination_name", null);
  }

  public final Set<String> getRegisteredUsersIds()
  {
    return stringSet(this.preferences, "registered_users_ids");
  }

  /**
   * "-1" is returned when no stay has been stored, so callers get a non-null sentinel rather than
   * null.
   */
  public final String getStayId()
  {
    return this.preferences.getString("stay_id", "-1");
  }

  public final String getTokenForChat()
  {
    return this.preferences.getString("token_for_chat", null);
  }

  public final String getUserIdAfterLogin()
  {
    return this.preferences.getString("user_id_after_login", null);
  }

  /**
   * True only for a stored non-empty id. Because setHotelId refuses null and empty values,
   * clearing the id needs removePreference("hotelId").
   */
  public final boolean hasHotelId()
  {
    return (getHotelId() != null) && (!getHotelId().isEmpty());
  }

  /**
   * Defaults to true, so a fresh install counts as a first run until setFirstRun(false) is stored.
   */
  public final boolean isFirstRun()
  {
    return this.preferences.getBoolean("is_first_run", true);
  }

  public final boolean isMuted()
  {
    return this.preferences.getBoolean("mute", false);
  }

  public final boolean isNetworkPopupShown()
  {
    return this.preferences.getBoolean("is_network_popup_shown", false);
  }

  public final boolean isRepeatPoiNotification()
  {
    return this.preferences.getBoolean("repeat_poi_notification", false);
  }

  /**
   * Unlike the other boolean flags, this one defaults to true when absent.
   */
  public final boolean isSpeechAlways()
  {
    return this.preferences.getBoolean("speech_always", true);
  }

  public final void markNetworkPopupShown()
  {
    this.preferences.edit().putBoolean("is_network_popup_shown", true).commit();
  }

  public final void setLastTimeStartFillAppContainer(long time)
  {
    this.preferences.edit().putLong("last_time_start_fill_app_container", time).commit();
  }

  public final void setHideBottomRectangle(boolean hide)
  {
    this.preferences.edit().putBoolean("hide_bottom_rectangle", hide).commit();
  }

  /**
   * Builds a new set from the new name plus the stored copy and writes it whole. Adding a name
   * already present leaves the stored set unchanged in content.
   */
  @SuppressLint({"ApplySharedPref"})
  public final void addIntroFile(String filename)
  {
    Set stored = getIntroFiles();
    HashSet updated = new HashSet();
    updated.add(filename);
    updated.addAll(stored);
    this.preferences.edit().putStringSet("intro_files_set", updated).commit();
  }

  public final void allowMobileConnection()
  {
    this.preferences.edit().putBoolean("mobile_connection_allowed", true).commit();
  }

  /**
   * Removing an owner that is not in the set still rewrites the same contents. The three
   * remove*PushOwner methods differ only in their key.
   */
  @SuppressLint({"ApplySharedPref"})
  public final void removeEnPushOwner(String ownerId)
  {
    Set stored = getEnPushOwners();
    HashSet updated = new HashSet(stored);
    updated.remove(ownerId);
    this.preferences.edit().putStringSet("en_push_owners", updated).commit();
  }

  @SuppressLint({"ApplySharedPref"})
  public final void removeDisPushOwner(String ownerId)
  {
    Set stored = getDisPushOwners();
    HashSet updated = new HashSet(stored);
    updated.remove(ownerId);
    this.preferences.edit().putStringSet("dis_push_owners", updated).commit();
  }

  @SuppressLint({"ApplySharedPref"})
  public final void removeMustBePushOwner(String ownerId)
  {
    Set stored = getMustBePushOwners();
    HashSet updated = new HashSet(stored);
    updated.remove(ownerId);
    this.preferences.edit().putStringSet("must_be_push_owners", updated).commit();
  }

  public final void removeDestinationId()
  {
    this.preferences.edit().remove("destination_id").commit();
  }

  /**
   * Removes any key, including the fixed ones used by the typed getters, which then fall back to
   * their defaults.
   */
  public final void removePreference(String key)
  {
    this.preferences.edit().remove(key).commit();
  }

  @SuppressLint({"ApplySharedPref"})
  public final void setChatLastDateGetMessages(long lastChatDate)
  {
    this.preferences.edit().putLong("chat_last_date_get_messages", lastChatDate).commit();
  }

  /**
   * putString commits synchronously. Passing null removes the key, so the matching getter returns
   * its default afterwards.
   */
  public final void setChatMyPrivateKey(String myPrivateKey)
  {
    putString(this.preferences, "chat_my_private_key", myPrivateKey);
  }

  public final void setChatProfileId(String profileId)
  {
    putString(this.preferences, "chat_profile_id", profileId);
  }

  public final void setDestinationId(String destinationId)
  {
    putString(this.preferences, "destination_id", destinationId);
  }

  public final void setDestinationImage(String filename)
  {
    putString(this.preferences, "destination_image", filename);
  }

  public final void setDestinationLanguage(String language)
  {
    putString(this.preferences, "destination_language", language);
  }

  public final void setDestinationPassword(String password)
  {
    putString(this.preferences, "destination_password", password);
  }

  public final void setFirstDownloadPartner(String partner)
  {
    putString(this.preferences, "first_download_partner", partner);
  }

  public final void setFirstDownloadPartnerBgColor(String color)
  {
    putString(this.preferences, "first_download_partner_bg_color", color);
  }

  public final void setFirstDownloadPartnerFontColor(String color)
  {
    putString(this.preferences, "first_download_partner_font_color", color);
  }

  public final void setFirstRun(boolean value)
  {
    this.preferences.edit().putBoolean("is_first_run", value).commit();
  }

  /**
   * Null or empty input is ignored and the previous value is kept, unlike most string setters,
   * which store whatever they are given.
   */
  public final void setHotelCityId(String hotelCityId)
  {
    if ((hotelCityId != null) && (!hotelCityId.isEmpty()))
      putString(this.preferences, "hotelCityId", hotelCityId);
  }

  public final void setHotelId(String hotelId)
  {
    if ((hotelId != null) && (!hotelId.isEmpty()))
      putString(this.preferences, "hotelId", hotelId);
  }

  public final void setHotelImage(String filename)
  {
    putString(this.preferences, "hotel_image", filename);
  }

  public final void setHotelLanguage(String language)
  {
    putString(this.preferences, "hotel_language", language);
  }

  public final void setHotelName(String name)
  {
    putString(this.preferences, "hotel_name", name);
  }

  public final void setHotelPassword(String password)
  {
    putString(this.preferences, "hotel_password", password);
  }

  // The address of the loaded hotel's content folder
  public final String getContentUrl()
  {
    return this.preferences.getString("content_url", null);
  }

  public final void setContentUrl(String url)
  {
    putString(this.preferences, "content_url", url);
  }

  /**
   * Missing password reads as an empty string rather than null.
   */
  public final String getHotelPassword()
  {
    return this.preferences.getString("hotel_password", "");
  }

  // The country of the app's destinations
  public final String getCountryId()
  {
    return this.preferences.getString("country_id", "ch");
  }

  // The partner (hotel) whose content was downloaded last, and when a destination was installed
  public final String getLastDownloadedHotelId()
  {
    return this.preferences.getString("last_downloaded_hotel_id", null);
  }

  public final void setLastDownloadedHotelId(String hotelId)
  {
    putString(this.preferences, "last_downloaded_hotel_id", hotelId);
  }

  public final void setDestinationInstalledTime(long time)
  {
    this.preferences.edit().putLong("destination_installed_time", time).commit();
  }

  // A set of strings kept under the key (a copy), and storing one
  public final Set<String> getStringSet(String key)
  {
    return stringSet(this.preferences, key);
  }

  /**
   * The given set is written as-is through commit. Unlike the add helpers, it does not merge with
   * what is stored.
   */
  public final void putStringSet(String key, Set<String> values)
  {
    this.preferences.edit().putStringSet(key, values).commit();
  }

  public final void setLastNotificationTimeStamp(long lastTimeStamp)
  {
    this.preferences.edit().putLong("last_notification_time_stamp", lastTimeStamp).commit();
  }

  public final void setLastPageId(String pageId)
  {
    putString(this.preferences, "last_page_id", pageId);
  }

  public final void setLastTimeStampFromServer(long time)
  {
    this.preferences.edit().putLong("last_time_stamp_from_server", time).commit();
  }

  public final void setObbUriPath(String filename)
  {
    putString(this.preferences, "obb_uri_path_string", filename);
  }

  public final void setOwnerIdToUnsubscribe(String ownerId)
  {
    putString(this.preferences, "owner_id_to_unsubscribe", ownerId);
  }

  public final void setPartnersListUpdated(boolean value)
  {
    this.preferences.edit().putBoolean("partners_list_updated", value).commit();
  }

  public final void setRealDestinationName(String value)
  {
    putString(this.preferences, "real_destination_name", value);
  }

  public final void setSecondDownloadPartner(String partner)
  {
    putString(this.preferences, "second_download_partner", partner);
  }

  public final void setSpeechAlways(boolean speechAlways)
  {
    this.preferences.edit().putBoolean("speech_always", speechAlways).commit();
  }

  public final void setStayId(String value)
  {
    putString(this.preferences, "stay_id", value);
  }

  public final void setStoredLatitude(float preferenceValue)
  {
    this.preferences.edit().putFloat("stored_latitude", preferenceValue).commit();
  }

  public final void setStoredLongitude(float preferenceValue)
  {
    this.preferences.edit().putFloat("stored_longitude", preferenceValue).commit();
  }

  public final void setTimeCount(int timeCount)
  {
    this.preferences.edit().putInt("time_count", timeCount).commit();
  }

  /**
   * Shares this instance's lock with getStringMap, so a read cannot interleave with the
   * remove-then-write sequence below.
   */
  @SuppressLint({"ApplySharedPref"})
  public final synchronized void putStringMap(Map<String, String> input, String key)
  {
    try
    {
      // Serializes the whole map into one JSON string. Entries not in the new map disappear
      // because the string replaces the old one entirely.
      String json = new JSONObject(input).toString();
      SharedPreferences.Editor editor = this.preferences.edit();
      // The first commit deletes the old value on its own, and the put that follows is committed
      // separately. An exception before the second commit is only printed, so the key can end up
      // absent.
      editor.remove(key).commit();
      editor.putString(key, json);
      editor.commit();
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @SuppressLint({"ApplySharedPref"})
  public final void addIntroHealthFile(String filename)
  {
    // Reads through stringSet directly, since there is no typed getter for this key. The new set
    // merges the new name with the stored ones.
    Set stored = stringSet(this.preferences, "intro_health_files_set");
    HashSet updated = new HashSet();
    updated.add(filename);
    updated.addAll(stored);
    this.preferences.edit().putStringSet("intro_health_files_set", updated).commit();
  }

  @SuppressLint({"ApplySharedPref"})
  public final void addNotification(String notification)
  {
    Set stored = getNotifications();
    HashSet updated = new HashSet();
    updated.add(notification);
    updated.addAll(stored);
    this.preferences.edit().putStringSet("notifications_set", updated).commit();
  }

  @SuppressLint({"ApplySharedPref"})
  public final void addDisPushOwner(String disPushOwner)
  {
    Set stored = getDisPushOwners();
    HashSet updated = new HashSet();
    updated.add(disPushOwner);
    updated.addAll(stored);
    this.preferences.edit().putStringSet("dis_push_owners", updated).commit();
  }

  @SuppressLint({"ApplySharedPref"})
  public final void addEnPushOwner(String ownerId)
  {
    Set stored = getEnPushOwners();
    HashSet updated = new HashSet();
    updated.add(ownerId);
    updated.addAll(stored);
    this.preferences.edit().putStringSet("en_push_owners", updated).commit();
  }

  @SuppressLint({"ApplySharedPref"})
  public final void addStayNeedToSend(String stayId)
  {
    // Stay ids queue up here as a set, so adding the same id twice keeps only one entry.
    Set stored = stringSet(this.preferences, "stays_need_to_send");
    HashSet updated = new HashSet();
    updated.add(stayId);
    updated.addAll(stored);
    this.preferences.edit().putStringSet("stays_need_to_send", updated).commit();
  }

  /**
   * Writes an empty set instead of removing the key, so later reads find the key present but with
   * no elements.
   */
  @SuppressLint({"ApplySharedPref"})
  public final void clearStoredAddressesOnMap()
  {
    HashSet addresses = new HashSet();
    this.preferences.edit().putStringSet("stored_addresses_on_map", addresses).commit();
  }

  @SuppressLint({"ApplySharedPref"})
  public final void setHotelsWithActiveChatExist(int hotelsWithActiveChatExistCount)
  {
    this.preferences.edit().putInt("hotels_with_active_chat_exist", hotelsWithActiveChatExistCount).commit();
  }

  @SuppressLint({"ApplySharedPref"})
  public final void setSearchedAddressOnMap(String value)
  {
    putString(this.preferences, "searched_address_on_map", value);
  }

  /**
   * Generic string write for any key. It follows the same commit path and null-removes rule as the
   * typed string setters.
   */
  public final void setValue(String key, String value)
  {
    putString(this.preferences, key, value);
  }

  /**
   * Works on the copy from getNotifications, then writes it back even when nothing was removed.
   * The return value tells whether the notification was present.
   */
  public final boolean removeNotification(String toRemove)
  {
    Set notifications = getNotifications();
    boolean removed = notifications.remove(toRemove);
    this.preferences.edit().putStringSet("notifications_set", notifications).commit();
    return removed;
  }

  // A copy, so that a caller may change it and store it again
  private static Set<String> stringSet(SharedPreferences preferences, String key)
  {
    // A missing key yields a new empty set, so callers never receive null.
    return new HashSet<>(preferences.getStringSet(key, new HashSet<>()));
  }

  /**
   * The lint suppression covers using commit instead of apply. commit blocks the calling thread
   * until the write finishes, and its success flag is ignored here.
   */
  @SuppressLint({"ApplySharedPref"})
  private static void putString(SharedPreferences preferences, String key, String value)
  {
    preferences.edit().putString(key, value).commit();
  }
}
