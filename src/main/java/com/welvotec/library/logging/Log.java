package com.welvotec.library.logging;

/**
 * Log wrapping mechanism; uses the calling class and method as the logger tag, and contributes
 * nothing to the log message.
 *
 */
public class Log {
  private static String findTag() {
    final StackTraceElement[] elements = Thread.currentThread().getStackTrace();
    final String tag;
    // Index 4 skips getStackTrace, findTag, the v/d/i/w/e wrapper and lands on its caller; calling
    // findTag through another helper would shift this depth.
    if (elements.length >= 5) {
      tag = elements[4].getClassName() + ":" + elements[4].getMethodName();
    } else {
      // Shallow stacks, such as with some JVMs, fall back to a fixed tag.
      tag = "(unknown)";
    }
    return tag;
  }

  public static void v(String format, Object... args) {
    Logger.getLogger(findTag()).v(format, args);
  }

  public static void d(String format, Object... args) {
    Logger.getLogger(findTag()).d(format, args);
  }

  public static void i(String format, Object... args) {
    Logger.getLogger(findTag()).i(format, args);
  }

  public static void w(String format, Object... args) {
    Logger.getLogger(findTag()).w(format, args);
  }

  public static void e(String format, Object... args) {
    Logger.getLogger(findTag()).e(format, args);
  }
}
