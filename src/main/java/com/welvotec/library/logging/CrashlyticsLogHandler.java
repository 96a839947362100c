/*
 * Mirrors log records into the Crashlytics log when that library is present at runtime. The
 * constructor looks up its log(String) method by reflection. publish formats each loggable record
 * as a level letter, the logger name and the message, then invokes that method with the result.
 */
package com.welvotec.library.logging;

import com.google.common.collect.ImmutableMap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Logs messages (if available) to Crashlytics.
 *
 */
public class CrashlyticsLogHandler extends Handler {
  /**
   * Maps levels to single-letter prefixes; FINE and FINER both become D.
   */
  private static final Map<Level, String> LOG_LEVEL_DESCRIPTIONS;
  static {
    ImmutableMap.Builder<Level, String> builder = ImmutableMap.builder();
    builder.put(Level.SEVERE, "E");
    builder.put(Level.WARNING, "W");
    builder.put(Level.INFO, "I");
    builder.put(Level.FINE, "D");
    builder.put(Level.FINER, "D");
    builder.put(Level.FINEST, "V");
    LOG_LEVEL_DESCRIPTIONS = builder.build();
  }

  private final Method logMethod;

  public CrashlyticsLogHandler() {
    // make this optional dependency on crashlytics...
    Method logMethod = null;
    try {
      final Class<?> clsCrashlytics = Class.forName("com.crashlytics.android.Crashlytics");
      logMethod = clsCrashlytics.getMethod("log", String.class);
    } catch (ClassNotFoundException | NoSuchMethodException e) {
      // Crashlytics may not be available; logMethod then stays null and publish does nothing
    }
    this.logMethod = logMethod;
  }

  @Override
  public void close() {
  }

  @Override
  public void flush() {
  }

  @Override
  public void publish(LogRecord record) {
    if (isLoggable(record) && logMethod != null) {
      String levelDescription;
      if (LOG_LEVEL_DESCRIPTIONS.containsKey(record.getLevel())) {
        levelDescription = LOG_LEVEL_DESCRIPTIONS.get(record.getLevel());
      } else {
        // Levels outside the map, such as CONFIG, get a question mark.
        levelDescription = "?";
      }

      // For example, a WARNING record from logger app/Main with message hello becomes W/app/Main:
      // hello.
      String msg = String.format((Locale) null, "%s/%s: %s", levelDescription, record.getLoggerName(), record.getMessage());
      try {
        // The null receiver means log is called as a static method.
        logMethod.invoke(null, msg);
      } catch (IllegalAccessException e) {
        // Invocation failures are reported to the Android log rather than thrown.
        android.util.Log.e(CrashlyticsLogHandler.class.getSimpleName(), "Unable to invoke Crashlytics.log: " + e);
      } catch (InvocationTargetException e) {
        android.util.Log.e(CrashlyticsLogHandler.class.getSimpleName(), "Unable to invoke Crashlytics.log: " + e);
      }
    }
  }
}
