/*
 * Forwards java.util.logging records to android.util.Log, choosing the Log method by record level.
 * A static map, filled once by reflection, pairs FINEST, FINE, INFO, WARNING and SEVERE with the
 * v, d, i, w and e methods that take a tag and a message. publish invokes the mapped method with
 * the logger name as tag. Records at any other level are written as warnings with a marker prefix.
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
 * Log handler for Android devices.
 *
 */
public class AndroidHandler extends Handler {

    // maps java.util.logging levels to the matching android.util.Log methods, looked up by reflection
    static final Map<Level, Method> LEVELS;

    static {
        ImmutableMap.Builder<Level, Method> levelsBuilder = ImmutableMap.builder();
        // Each lookup has its own try, so a missing Log method only leaves that one level out of
        // the map.
        try {
            Method v = android.util.Log.class.getMethod("v", String.class, String.class);
            levelsBuilder.put(Level.FINEST, v);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            Method d = android.util.Log.class.getMethod("d", String.class, String.class);
            levelsBuilder.put(Level.FINE, d);
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        }

        try {
            Method i = android.util.Log.class.getMethod("i", String.class, String.class);
            levelsBuilder.put(Level.INFO, i);
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        }

        try {
            Method w = android.util.Log.class.getMethod("w", String.class, String.class);
            levelsBuilder.put(Level.WARNING, w);
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        }

        try {
            Method e = android.util.Log.class.getMethod("e", String.class, String.class);
            levelsBuilder.put(Level.SEVERE, e);
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        }

        // The map is immutable once built, so publish can read it from any thread without locking.
        LEVELS = levelsBuilder.build();
    }

    @Override
    public void close() {
    }

    @Override
    public void flush() {
    }

    @Override
    public void publish(LogRecord record) {
        // isLoggable applies this handler's level and filter; for example, a FINER or CONFIG
        // record that passes falls to the else branch.
        if (isLoggable(record)) {
            final Level level = record.getLevel();
            if (LEVELS.containsKey(level)) {
                final Method method = LEVELS.get(level);

                try {
                    // The Log methods are static, so the receiver is null.
                    method.invoke(null, record.getLoggerName(), record.getMessage());
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } else {
                android.util.Log.w(record.getLoggerName(), String.format((Locale) null, "(unable to find android Log name!) %s", record.getMessage()));
            }
        }
    }
}
