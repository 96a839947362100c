/*
 * Wraps android.util.Log with a fixed tag and an on/off switch that can be changed at runtime;
 * disabled instances drop every message.
 */
package me.polar.mediavoice;

final class Log {
    private static final String TAG = "me.polar.mediavoice";
    private boolean mEnabled;


    Log(boolean enabled) {
        mEnabled = enabled;
    }


    void e(String category, String message, Throwable throwable) {
        if (mEnabled) {
            // Category "pixel" with message "sent" is logged as "[pixel] sent".
            android.util.Log.e(TAG, '[' + category + "] " + message, throwable);
        }
    }


    void d(String category, String message) {
        if (mEnabled) {
            android.util.Log.d(TAG, '[' + category + "] " + message);
        }
    }


    void setEnabled(boolean isEnabled) {
        mEnabled = isEnabled;
    }

    boolean getEnabled() {
        return mEnabled;
    }
}
