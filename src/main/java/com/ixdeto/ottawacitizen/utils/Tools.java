package com.ixdeto.ottawacitizen.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.ixdeto.ottawacitizen.R;
import com.welvotec.library.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Tools {
  public static final int IO_BUFFER_SIZE = 4096;

  private static final int BUFFER_SIZE = 4096;

  private static final int SCREEN_DIP_FOR_DPI_CONVERSION = 160;

  private static final int MINUTES_OFFSET = 3;

  private static final int HOURS_OFFSET = 3;

  private static final int TIMEZONE_OFFSET_LENGTH = 5;

  private static final ImmutableList<Integer> FONT_SIZE_MAP = ImmutableList.of(Constants.SMALL, Constants.MEDIUM, Constants.LARGE);

  private static List<FontSizeListener> fontSizeListeners = Lists.newArrayList();

  private Tools() {
    // utility class
  }

  public static String getCurrentMethodInfo() {
    StackTraceElement stack[] = (new Throwable()).getStackTrace();
    // Index 0 is this method's own frame, so index 1 is the caller whose method name and line are
    // reported.
    StackTraceElement ste = stack[1];

    return "Method: " + ste.getMethodName() + " LineNum: " + ste.getLineNumber();
  }

  /**
   * generates a user agent string based on the Android device.
   * 
   * @param context
   *          An Android context
   * @return a formatted user agent string
   */
  public static String getAndroidUserAgent(Context context) {
    // Builds the fragment "release; lang-country; modelBuild/display", e.g. "4.4; en-ca; Nexus
    // 5Build/KOT49H"; no separator precedes "Build/".
    StringBuffer agent = new StringBuffer();
    String version = Build.VERSION.RELEASE;
    if (version.length() > 0) {
      agent.append(version);
    } else {
      agent.append("1.0");
    }
    agent.append("; ");
    Locale locale = Locale.getDefault();
    String language = locale.getLanguage();
    if (language == null) {
      agent.append("en");
    } else {
      agent.append(language.toLowerCase());
      String country = locale.getCountry();
      if (country != null) {
        agent.append('-');
        agent.append(country.toLowerCase());
      }
    }
    String model = Build.MODEL;
    if (model.length() > 0) {
      agent.append("; ");
      agent.append(model);
    }
    String modelNumber = Build.DISPLAY;
    if (modelNumber.length() > 0) {
      agent.append("Build/");
      agent.append(modelNumber);
    }

    String base = context.getResources().getText(R.string.web_user_agent).toString();
    // The web_user_agent resource must hold one %s placeholder, which receives the fragment built
    // above.
    return String.format(base, agent);
  }

  public static NetworkInfo getActiveNetworkInfo(Context context) {
    ConnectivityManager connectivity = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    return connectivity.getActiveNetworkInfo();
  }

  public static boolean isNetworkAvailable(Context context) {
    boolean ret = false;
    ConnectivityManager connectivity = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivity != null) {
      NetworkInfo[] info = connectivity.getAllNetworkInfo();
      if (info != null) {
        for (NetworkInfo networkInfo : info) {
          // Any single connected network counts as available; a missing ConnectivityManager or
          // network list yields false.
          if (NetworkInfo.State.CONNECTED.equals(networkInfo.getState())) {
            ret = true;
            break;
          }
        }
      }
    }
    return ret;
  }

  // Encodes the string, even if it is already postmedia encoded URL
  public static String urlEncode(String url) {
    StringBuffer sbuf = new StringBuffer();

    int len = url.length();
    for (int i = 0; i < len; i++) {
      int ch = url.charAt(i);
      switch (ch) {
        case ' ':
          sbuf.append("%20");
          break;
        case '(':
          sbuf.append("%28");
          break;
        case ')':
          sbuf.append("%29");
          break;

        default:
          sbuf.append((char) ch);
          break;
      }
    }

    return sbuf.toString();
  }

  public static Date convertToPostmediaDate(String str) {
    // Regex to use on: /Date(1283806570000+0000)/
    Pattern datePtn = Pattern.compile("/Date\\(([0-9]+)([+-][0-9]+)?\\)/");
    Matcher matcher = datePtn.matcher(str);
    if (!matcher.matches()) {
      throw new IllegalArgumentException("Date doesn't match expected pattern");
    }
    String timeStringMillis = matcher.group(1);
    String timeZoneString = matcher.group(2);
    long timeMillis = Long.parseLong(timeStringMillis);

    if (timeZoneString != null) {
      // convert time zone and add to time millis
      int tzOffset;
      // Drops a leading '+' before parsing; a '-' is left on so the offset comes out negative.
      if (timeZoneString.startsWith("+")) {
        tzOffset = Integer.parseInt(timeZoneString.substring(1));
      } else {
        tzOffset = Integer.parseInt(timeZoneString);
      }
      // Since we got the timezone offset with date, adjust the time
      // accordingly
      timeMillis += (((tzOffset / 100 * 60) + (tzOffset % 100)) * 60 * 1000);
    }

    return new Date(timeMillis);
  }

  public static String getTimeDifference(Date postMediaDate) {
    Date currentDate = new Date();
    // The absolute value makes past and future dates give the same difference.
    long timeDiff = Math.abs(currentDate.getTime() - postMediaDate.getTime());

    return DateTimeUtils.millisToLongDHMS(timeDiff);
  }

  /**
   * Copy the content of the input stream into the output stream, using a temporary byte array buffer whose
   * size is defined by {@link #IO_BUFFER_SIZE}.
   * 
   * @param in
   *          The input stream to copy from.
   * @param out
   *          The output stream to copy to.
   * @throws IOException
   *           If any error occurs during the copy.
   */

  public static void copy(InputStream in, OutputStream out) throws IOException {
    byte[] inbytes = new byte[BUFFER_SIZE];
    int ninbytes = 0;
    // The first pass writes zero bytes, so every chunk is written only after a read, and the loop
    // stops at end of stream.
    do {
      out.write(inbytes, 0, ninbytes);
      ninbytes = in.read(inbytes, 0, inbytes.length);
    } while (-1 != ninbytes);
  }

  /**
   * Simple convenience method to return the entire contents of an input stream as a String.
   * 
   * @param in
   *          The input stream to read from.
   * @return a string containing the contents of the InputStream.
   * @throws IOException
   *           if an error occurs during read.
   */
  public static String toString(InputStream in) throws IOException {
    StringBuilder sb = new StringBuilder();
    // One reader decodes the whole stream with the platform charset, so a multi-byte character
    // split across two reads stays whole.
    InputStreamReader reader = new InputStreamReader(in);
    char[] inchars = new char[BUFFER_SIZE];
    int ninchars = 0;
    do {
      sb.append(inchars, 0, ninchars);
      ninchars = reader.read(inchars);
    } while (-1 != ninchars);
    return sb.toString();
  }

  /**
   * Every user-preference helper here shares one preferences file, and commit() writes
   * synchronously before returning.
   */
  public static void setStringUserPreference(Context context, String field, String val) {
    SharedPreferences settings = context.getSharedPreferences(Constants.USER_PREFS_FILE,
        Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putString(field, val);
    editor.commit();
  }

  public static String getStringUserPreference(Context context, String field) {
    SharedPreferences settings = context.getSharedPreferences(Constants.USER_PREFS_FILE,
        Activity.MODE_PRIVATE);
    // Returns null when the field was never set.
    return settings.getString(field, null);
  }

  public static void setBooleanUserPreference(Context context, String field, boolean val) {
    SharedPreferences settings = context.getSharedPreferences(Constants.USER_PREFS_FILE,
        Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean(field, val);
    editor.commit();
  }

  public static boolean getBooleanUserPreference(Context context, String field) {
    SharedPreferences settings = context.getSharedPreferences(Constants.USER_PREFS_FILE,
        Activity.MODE_PRIVATE);
    return settings.getBoolean(field, false);
  }

  public static void setLongUserPreference(Context context, String field, long val) {
    SharedPreferences settings = context.getSharedPreferences(Constants.USER_PREFS_FILE,
        Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putLong(field, val);
    editor.commit();
  }

  public static long getLongUserPreference(Context context, String field) {
    SharedPreferences settings = context.getSharedPreferences(Constants.USER_PREFS_FILE,
        Activity.MODE_PRIVATE);
    // Returns 0 when the field was never set, so an unset value cannot be told apart from a stored
    // 0.
    return settings.getLong(field, 0L);
  }

  public static float getDeviceHeightInDip(Activity act) {
    DisplayMetrics dm = new DisplayMetrics();
    act.getWindowManager().getDefaultDisplay().getMetrics(dm);
    return pixelsToDip(act, dm.heightPixels);
  }

  public static int getDeviceHeightInPixel(Activity act) {
    DisplayMetrics dm = new DisplayMetrics();
    act.getWindowManager().getDefaultDisplay().getMetrics(dm);
    return dm.heightPixels;
  }

  /**
   * This method converts dp unit to equivalent pixels, depending on device density.
   * 
   * @param act
   *          Activity to get resources and device specific display metrics
   * @param dp
   *          A value in dp (dip) unit. Which we need to convert into pixels
   * @return An int value to represent Pixels equivalent to dp according to device
   */
  public static int dipToPixelsImproved(Activity act, float dp) {
    final DisplayMetrics dm = act.getResources().getDisplayMetrics();
    // The result is truncated toward zero, not rounded; 10dp at density 1.5 gives 15px.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm);
  }

  /**
   * This method converts device specific pixels to device independent pixels.
   * 
   * @param act
   *          Activity to get resources and device specific display metrics
   * @param px
   *          A value in px (pixels) unit. Which we need to convert into dp
   * @return A float value to represent dp equivalent to px value
   */
  public static float pixelsToDip(Activity act, int px) {
    final DisplayMetrics dm = act.getResources().getDisplayMetrics();
    // Dividing by density, 480px at density 2.0 gives 240dp.
    return px / dm.density;
  }

  public static String getWeatherIconName(String weatherIconNameURL) {
    // With no slash, lastSlash is -1, so the substring starts at 0. A dot before the last slash
    // would make the substring bounds invalid.
    int lastSlash = weatherIconNameURL.lastIndexOf('/');
    int lastDot = weatherIconNameURL.lastIndexOf('.');
    String fileNameWithoutExt;
    if (lastDot == -1) {
      fileNameWithoutExt = weatherIconNameURL.substring(lastSlash + 1);
    } else {
      fileNameWithoutExt = weatherIconNameURL.substring(lastSlash + 1, lastDot);
    }
    Log.d("WeatherICON = " + fileNameWithoutExt.split("-")[0] + ".png");
    // Keeps only the text before the first '-', so ".../sunny-day.png" gives "sunny".
    return fileNameWithoutExt.split("-")[0];
  }

  public static String setBreakingNewsLength(String breakingNewsTxt, int length) {
    String breakingNewsWithLength;
    // Text is cut only when it exceeds length+4 characters; shorter text is right-padded with
    // spaces to at least length characters, and longer text is not trimmed.
    if (breakingNewsTxt.length() > (length + 2 + 2)) {
      String postFix = "...";
      breakingNewsWithLength = breakingNewsTxt.substring(0, length) + postFix;
    } else {
      breakingNewsWithLength = String.format("%-" + length + "s", breakingNewsTxt); // adding empty spaces to string
    }
    return breakingNewsWithLength;
  }

  public static List<Integer> getFontSizeMap() {
    return FONT_SIZE_MAP;
  }

  public static int getFontSizeFromPrefs(Context context) {
    String fontSizeIndexFromUserPrefs = getStringUserPreference(context,
        Constants.UP_LAST_FONT_SIZE);

    // With nothing stored, 16 is returned directly. That is the font size itself, matching index
    // 1, not an index.
    if (fontSizeIndexFromUserPrefs == null) { return Constants.MEDIUM; // Default
    }
    // The preference stores an index into FONT_SIZE_MAP, not a size; a value outside 0..2 throws.
    return FONT_SIZE_MAP.get(Integer.parseInt(fontSizeIndexFromUserPrefs));
  }

  public static void setFontSize(Context context, int fontSizeIdx) {
    // The index is saved before the bounds check below, so an invalid index is persisted even
    // though the lookup then throws.
    setStringUserPreference(context, Constants.UP_LAST_FONT_SIZE,
        Integer.toString(fontSizeIdx));
    int newFontSize = FONT_SIZE_MAP.get(fontSizeIdx);
    // Iterates over a copy so listeners may add or remove themselves during the callback without a
    // ConcurrentModificationException.
    for (FontSizeListener listener : ImmutableList.copyOf(fontSizeListeners)) {
      listener.fontSizeChanged(newFontSize);
    }
  }

  public static void addFontSizeListener(FontSizeListener listener) {
    fontSizeListeners.add(listener);
  }

  public static void removeFontSizeListener(FontSizeListener listener) {
    fontSizeListeners.remove(listener);
  }

  public static boolean isTargetExternal(Intent intent, Activity activity) {
    Optional<ComponentName> nullableTarget = Optional.fromNullable(intent.getComponent());

    Optional<String> nullableIntentPackageName = Optional.absent();
    if (nullableTarget.isPresent()) {
      Optional<String> nullablePackageName = Optional.fromNullable(nullableTarget.get().getPackageName());
      if (nullablePackageName.isPresent()) {
        nullableIntentPackageName = nullablePackageName;
      }
    }

    Optional<String> nullablePMPackageName = Optional.fromNullable(activity.getPackageName());
    // An intent with no explicit component has an absent package, so it is treated as external
    // whenever the app's own package name is known.
    return (nullablePMPackageName.isPresent()) && !nullableIntentPackageName.equals(nullablePMPackageName);
  }

  public static Map<String, Object> mapFromBundle(Bundle bundle) {
    HashMap<String, Object> mappedParameters = new HashMap<String, Object>();
    for (String key : bundle.keySet()) {
      mappedParameters.put(key, bundle.get(key));
    }
    return mappedParameters;
  }

  public static void unbindDrawables(View view) {
    if (view.getBackground() != null) {
      // Detaches the background callback so the drawable no longer refers back to the view.
      view.getBackground().setCallback(null);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        unbindDrawables(((ViewGroup) view).getChildAt(i));
      }
      // Children are unbound before removal, because after removeAllViews they could no longer be
      // reached.
      try {
        ((ViewGroup) view).removeAllViews();
      } catch (Exception e) {
        // do nothing, an AdapterView does not support removeAllViews
      }

    }
  }

  public static interface FontSizeListener {
    void fontSizeChanged(int fontSize);

  }

}
