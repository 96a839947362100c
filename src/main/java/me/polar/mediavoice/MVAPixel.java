/*
 * Builds and sends one tracking pixel. uri() assembles a query from the event IDs, ad data, device
 * and app info, and the event kind. It writes the keys in sorted order and leaves out null values.
 * track() hands that single URI to PixelService through an Intent, together with the logging flag
 * and an event description. The base URI defaults to the production endpoint and can be switched,
 * for example to debugBaseUri(token).
 */
package me.polar.mediavoice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class MVAPixel {
    enum Kind {IMPRESSION, CLICK, PAGE_VIEW, PING}

    private static final Uri PROD_URI = Uri.parse("http://pixel-cdn.example/nt");
    /**
     * DecimalFormat is not thread-safe, so each thread gets its own. Locale.US keeps the decimal
     * separator a dot.
     */
    private static final ThreadLocal<DecimalFormat> mTimeSpentFormatter =
            new ThreadLocal<DecimalFormat>() {
                @Override
                protected DecimalFormat initialValue() {
                    return new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
                }
            };
    /**
     * Short codes sent as the "t" parameter.
     */
    private static final Map<Kind, String> EVENT_KIND_STRINGS = new HashMap<Kind, String>();
    static {
        EVENT_KIND_STRINGS.put(Kind.IMPRESSION, "i");
        EVENT_KIND_STRINGS.put(Kind.CLICK, "c");
        EVENT_KIND_STRINGS.put(Kind.PAGE_VIEW, "p");
        EVENT_KIND_STRINGS.put(Kind.PING, "x");
    }

    private final Context mContext;
    private final MVADevice mDevice;
    private final Log mLog;
    private final Kind mEventKind;
    private final String mPropertyID;
    private final MVAEvent mEvent;
    private final NativeAd mAd;
    private final String mPath;
    private final Double mTimeSpentSeconds;
    final private static String SDK_VERSION = Config.SDK_VERSION;
    final private static String PROTOCOL_VERSION = "v1.4.0";

    /**
     * Not final, so that setTrackingBaseUri and the copy constructor can replace the default.
     */
    private Uri mTrackingBaseUri;


    MVAPixel(
            Context context,
            MVADevice device,
            Log log,
            Kind eventKind,
            String propertyID,
            MVAEvent event,
            NativeAd ad,
            String path,
            Double timeSpentSeconds
    ) {
        mContext = context;
        mDevice = device != null ? device : new MVADevice();
        mLog = log;
        mEventKind = eventKind;
        mPropertyID = propertyID;
        mEvent = event;
        mAd = new NativeAd(ad);
        mPath = path;
        mTimeSpentSeconds = timeSpentSeconds;
        mTrackingBaseUri = PROD_URI;
    }


    /**
     * Goes through the main constructor and then copies the base URI, which that constructor had
     * reset to production.
     */
    MVAPixel(MVAPixel other) {
        this(
                other.mContext,
                other.mDevice,
                other.mLog,
                other.mEventKind,
                other.mPropertyID,
                other.mEvent,
                other.mAd,
                other.mPath,
                other.mTimeSpentSeconds
        );

        mTrackingBaseUri = other.mTrackingBaseUri;
    }


    /**
     * The token is URI-encoded into the last path segment, after the protocol version.
     */
    final static Uri debugBaseUri(String token) {
        return Uri.parse(
                "http://debug-cdn.example/nativeads/" +
                        PROTOCOL_VERSION +
                        "/json/debugpixel/" +
                        Uri.encode(token)
        );
    }


    /**
     * Passing null restores the production endpoint.
     */
    void setTrackingBaseUri(Uri uri) {
        if (uri != null) {
            mTrackingBaseUri = uri;
        } else {
            mTrackingBaseUri = PROD_URI;
        }
    }


    /**
     * The sending itself happens in PixelService; this method only builds the Intent and calls
     * startService.
     */
    void track() {
        Uri[] uris = new Uri[] {uri()};

        Intent intent = new Intent(mContext, PixelService.class);
        intent.putExtra(
                PixelService.LOGGING_ENABLED_EXTRA,
                mLog.getEnabled()
        );
        intent.putExtra(
                PixelService.URI_ARRAY_EXTRA,
                uris
        );
        intent.putExtra(
                PixelService.EVENT_DESCRIPTION_EXTRA,
                mEvent.toString()
        );

        mContext.startService(intent);
    }


    Uri uri() {
        Uri.Builder builder = mTrackingBaseUri.buildUpon();

        Map<String, Object> query = new HashMap<String, Object>();

        query.put("a", mEvent.getAicID());
        query.put("c", mAd.getTag().getCreative().getInstance());
        query.put("e", mEvent.getEventID());
        query.put("l", mAd.getLabel());
        query.put("mvts", stringFromTimeSpent(mTimeSpentSeconds));
        query.put("n", 1);
        query.put("oa", getAppVersion());
        query.put("ob", getAppIdentifier());
        query.put("om", mDevice.deviceModel());
        query.put("ot", "g");
        query.put("ov", mDevice.osVersion());
        query.put("p", mPropertyID);

        query.put("pag1", mAd.getUnit().analyticsLevel1());
        query.put("pag2", mAd.getUnit().analyticsLevel2());
        // "panp" is set only for impressions and "pvrt" only for page views; for other kinds they
        // are left out of the query.
        if (mEventKind == Kind.IMPRESSION) {
            query.put("panp", mPath);
        }
        query.put("pas", mAd.getUnit().analyticsID());

        if (mEventKind == Kind.PAGE_VIEW) {
            query.put("pvrt", "i");
        }

        query.put("s", mEvent.getSessionID());
        query.put("t", stringFromEventKind(mEventKind));
        // Lowercasing with Locale.US keeps the UUID text the same under locales with special
        // casing rules.
        query.put("u", mEvent.getUserID().toString().toLowerCase(Locale.US));
        query.put("v", mEvent.getVicID());
        query.put("w", sdkVersion());
        query.put("y", "a");
        query.put("z", PROTOCOL_VERSION);

        // HashMap order is undefined, so the keys are sorted to give a stable parameter order, for
        // example "a", "c", "e", "l", "mvts" and so on.
        String[] keys = query.keySet().toArray(new String[0]);
        Arrays.sort(keys);

        // Null values are left out of the query.
        for (String key : keys) {
            Object rawValue = query.get(key);
            if (rawValue != null) {
                String value = rawValue.toString();
                builder.appendQueryParameter(key, value);
            }
        }

        return builder.build();
    }


    private static String stringFromTimeSpent(Double timeSpentSeconds) {
        // A null time spent leaves "mvts" out of the query. 12.34 formats as "12.3".
        return timeSpentSeconds == null ? null : mTimeSpentFormatter.get().format(timeSpentSeconds.doubleValue());
    }

    private static String stringFromEventKind(Kind eventKind) {
        return EVENT_KIND_STRINGS.get(eventKind);
    }


    private String getAppIdentifier() {
        return mContext.getPackageName();
    }


    /**
     * If the package lookup fails, the version is "", which is still sent because only null values
     * are dropped.
     */
    private String getAppVersion() {
        try {
            PackageManager manager = mContext.getPackageManager();
            String packageName = mContext.getPackageName();

            PackageInfo info = manager.getPackageInfo(packageName, 0);
            return Integer.toString(info.versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }


    private static String sdkVersion() {
        return SDK_VERSION;
    }
}
