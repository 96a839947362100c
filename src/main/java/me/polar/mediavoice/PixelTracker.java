/*
 * Turns an impression or click event into a start intent for PixelService carrying that ad's
 * tracker URIs, so the requests run in the service rather than here. It returns null for every
 * event, leaving the caller nothing to stop.
 */
package me.polar.mediavoice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

class PixelTracker implements NativeAdEventTracking {
    private final Log mLog;

    PixelTracker(final Log log) {
        mLog = log;
    }

    @Override
    public Stoppable trackEvent(final Context context, final NativeAdEvent event) {
        final NativeAdTracking adTracking = event.getAd().getTag().getTracking();
        if (adTracking != null) {
            Uri [] uris;
            // Only impressions and clicks fire pixels; any other kind returns before an intent is
            // built.
            switch (event.getKind()) {
            case IMPRESSION:
                uris = adTracking.getImpressionTrackerUris();
                break;
            case CLICK:
                uris = adTracking.getClickTrackerUris();
                break;
            default:
                return null;
            }
            // A null or empty array starts nothing.
            if (uris != null && uris.length >= 1) {
                // Hand this off to the service
                final Intent intent = new Intent(context, PixelService.class);
                // The service builds its own Log from this flag, so its logging follows this
                // tracker's setting.
                intent.putExtra(PixelService.LOGGING_ENABLED_EXTRA, mLog.getEnabled());
                intent.putExtra(PixelService.URI_ARRAY_EXTRA, uris);
                intent.putExtra(PixelService.EVENT_DESCRIPTION_EXTRA, event.toString());
                context.startService(intent);
            }
        }
        return null;
    }
}
