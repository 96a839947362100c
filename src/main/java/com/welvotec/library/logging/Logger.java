package com.welvotec.library.logging;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.common.collect.ImmutableList;
import com.ixdeto.ottawacitizen.R;
import com.welvotec.library.packages.Packages;

import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;

/**
 * Standard logging utility for Android devices to use.
 *
 */
public class Logger {
  private static String rootName;

  /**
   * Initializes the logging utility for Android devices to use.
   *
   * @param rootName the root name of all loggers.
   * @param appContext the application context for this app.
   */
  public static void initialize(Context appContext, String rootName) {
    // Must run before logging; until then logger names start with "null/".
    Logger.rootName = rootName;

    final AndroidHandler androidLogHandler = new AndroidHandler();

    // False when the package lookup fails, so the quieter release level applies.
    boolean isDevelopmentBuild = false;

    try {
      isDevelopmentBuild = Packages.isDevelopmentBuild(appContext);
    } catch (PackageManager.NameNotFoundException e) {
      // whatever, use the defaults
    }

    if (isDevelopmentBuild) {
      androidLogHandler.setLevel(Level.FINEST);
    } else {
      // show only warnings and above on non-development builds
      androidLogHandler.setLevel(Level.WARNING);
    }

    final java.util.logging.Logger global = LogManager.getLogManager().getLogger("");
    // The root logger passes everything; filtering is done by each handler's own level.
    global.setLevel(Level.FINEST);

    // Copied first so removing handlers does not change the array being looped over.
    for (Handler h : ImmutableList.copyOf(global.getHandlers())) {
      global.removeHandler(h);
    }

    global.addHandler(androidLogHandler);

    // also, add a crashlytics handler if it's available
    try {
      // Presence of the build id resource decides whether Crashlytics gets a handler at all.
      R.string.class.getDeclaredField("com_crashlytics_android_build_id"); //only present when the Crashlytics build id resource is defined
      final CrashlyticsLogHandler crashlyticsHandler = new CrashlyticsLogHandler();
      // Crashlytics receives every level even on release builds, unlike the Android handler.
      crashlyticsHandler.setLevel(Level.FINEST);
      global.addHandler(crashlyticsHandler);
      Log.d("Crashlytics handler enabled");
    } catch (NoSuchFieldException e) {
      //noop, we're not using Crashlytics either
    }
  }

  private final String tag;

  private Logger(String tag) {
    this.tag = tag;
  }

  /**
   * Retrieves an application logger, for a given "tag" or logging channel.
   */
  public static Logger getLogger(String tag) {
    // Cheap per call; java.util.logging caches the real logger by name.
    return new Logger(tag);
  }

  private static String formattedString(String format, Object... args) {
    // With no arguments the text is used as is, so a literal "%" in a plain message does not
    // throw.
    return (args != null && args.length > 0)
        ? String.format((Locale) null, format, args)
        : format;
  }

  private java.util.logging.Logger getJavaLogger() {
    // Example: rootName "app" and tag "Foo:bar" give logger "app/Foo:bar", a child of the root
    // logger.
    return java.util.logging.Logger.getLogger(rootName + "/" + tag);
  }

  /**
   * Outputs a log message on the VERBOSE log level.
   * @param format The format string (see {@link java.util.Formatter#format}).
   * @param args The list of arguments passed to the formatter.
   */
  public void v(String format, Object... args) {
    getJavaLogger().finest(formattedString(format, args));
  }

  /**
   * Outputs a log message on the DEBUG log level.
   * @param format The format string (see {@link java.util.Formatter#format}).
   * @param args The list of arguments passed to the formatter.
   */
  public void d(String format, Object... args) {
    getJavaLogger().fine(formattedString(format, args));
  }

  /**
   * Outputs a log message on the INFO log level.
   * @param format The format string (see {@link java.util.Formatter#format}).
   * @param args The list of arguments passed to the formatter.
   */
  public void i(String format, Object... args) {
    getJavaLogger().info(formattedString(format, args));
  }

  /**
   * Outputs a log message on the WARNING log level.
   * @param format The format string (see {@link java.util.Formatter#format}).
   * @param args The list of arguments passed to the formatter.
   */
  public void w(String format, Object... args) {
    getJavaLogger().warning(formattedString(format, args));
  }

  /**
   * Outputs a log message on the ERROR log level.
   * @param format The format string (see {@link java.util.Formatter#format}).
   * @param args The list of arguments passed to the formatter.
   */
  public void e(String format, Object... args) {
    getJavaLogger().severe(formattedString(format, args));
  }

  // static helpers

  public static void verbose(String tag, String format, Object... args) {
    Logger.getLogger(tag).v(format, args);
  }

  public static void debug(String tag, String format, Object... args) {
    Logger.getLogger(tag).d(format, args);
  }

  public static void info(String tag, String format, Object... args) {
    Logger.getLogger(tag).i(format, args);
  }

  public static void warning(String tag, String format, Object... args) {
    Logger.getLogger(tag).w(format, args);
  }

  public static void error(String tag, String format, Object... args) {
    Logger.getLogger(tag).e(format, args);
  }
}
