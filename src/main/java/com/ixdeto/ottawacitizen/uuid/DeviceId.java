/*
 * Produces a per-device visitor token and keeps it in the app's user preferences. generateNewToken
 * hashes the Android ID through UuidHash, or eight random hex digits when the ID is null, then
 * stores the result under KEY. getToken and isFirstInstall only read that entry, so getToken
 * returns null until a token has been generated.
 */
package com.ixdeto.ottawacitizen.uuid;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.ixdeto.ottawacitizen.utils.Constants;
import com.welvotec.library.logging.Log;

import java.util.Random;

public class DeviceId {
  private static final String KEY = "com.ixdeto.ottawacitizen.VisitorId";

  private final ContentResolver _contentResolver;
  private final SharedPreferences _preferences;

  public DeviceId(Context context) {
    _contentResolver = context.getContentResolver();
    _preferences = context.getSharedPreferences(Constants.USER_PREFS_FILE,
        Context.MODE_PRIVATE);
  }

  public String generateNewToken() {
    String android_id = Settings.Secure.getString(_contentResolver, Settings.Secure.ANDROID_ID);

    // android_id can be null, so try to generate a random token
    if (android_id == null) {
      Random r = new Random();

      StringBuilder sb = new StringBuilder();
      // Each nextInt(16) gives 0 to 15, which forDigit maps to '0'-'9' or 'a'-'f', so 10 becomes
      // 'a'.
      for (int i = 0; i < 8; ++i) {
        sb.append(Character.forDigit(r.nextInt(16), 16));
      }
      android_id = sb.toString();
    }

    String visitor_id = UuidHash.hash(android_id);
    SharedPreferences.Editor editor = _preferences.edit();
    editor.putString(KEY, visitor_id);
    // commit writes the entry synchronously before the token is returned.
    editor.commit();

    Log.d(String.format("generated user token: %s", visitor_id));

    return visitor_id;
  }

  /**
   * True until generateNewToken has stored any value under KEY.
   */
  public boolean isFirstInstall() {
    return !_preferences.contains(KEY);
  }

  public String getToken() {
    String token = _preferences.getString(KEY, null);
    Log.d(String.format("user token: %s", token));
    return token;
  }
}
