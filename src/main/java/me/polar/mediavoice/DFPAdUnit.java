/*
 * Describes one DFP ad unit by ID, size and optional key-value targets, and fetches its native ad
 * tag. fetchTag reuses or creates a correlator kept in the shared correlation object, builds the
 * request URL with getUriProperties, and starts a JSONPRequest whose completion forwards to the
 * static handlers. Whether target parameters went into the URL also decides the response shape, so
 * that flag travels with the request and tells handleResponse whether to unwrap an array or an
 * object.
 */
package me.polar.mediavoice;

import android.content.Context;
import android.net.Uri;

import java.util.Arrays;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A DFP ad unit.
 */
public final class DFPAdUnit extends NativeAdUnit {
    private static final String TAG = "DFPAdUnit";
    private static final String HOST = "pubads.g.doubleclick.net";
    private static final String PATH = "/gampad/ads";
    private static final String SCHEME = "https";
    private static final String JSONP_CALLBACK = "x";
    private static final String CORRELATOR_KEY = "DFP";
    private static final long serialVersionUID = 1L;
    private final String mUnitID;
    private final String mUnitSize;
    /**
     * Private copy of the targets, or null when none were given or the given set has no string
     * properties; null turns off the target query parameters.
     */
    private final Properties mTargets;

    /**
     * Constructor.
     */
    public DFPAdUnit(String unitID, String unitSize, Properties targets) {
        super();
        if (unitID == null) {
            throw new IllegalArgumentException("unitID is null");
        }
        if (unitID.isEmpty()) {
            throw new IllegalArgumentException("unitID is empty");
        }
        if (unitSize == null) {
            throw new IllegalArgumentException("unitSize is null");
        }
        if (unitSize.isEmpty()) {
            throw new IllegalArgumentException("unitSize is empty");
        }
        mUnitID = unitID;
        mUnitSize = unitSize;
        // A null or empty set is normalised to null, and a non-empty one is cloned so later
        // changes by the caller do not reach this unit.
        if (targets == null || targets.stringPropertyNames().size() <= 0) {
            mTargets = null;
        } else {
            mTargets = (Properties)targets.clone();
        }
    }

    /**
     * Get unit ID.
     */
    public String getUnitID() {
        return mUnitID;
    }

    /**
     * Get unit size.
     */
    public String getUnitSize() {
        return mUnitSize;
    }

    /**
     * Get targets.
     */
    public Properties getTargets() {
        if (mTargets != null) {
            // Returns a clone so callers cannot alter the stored targets.
            return (Properties)mTargets.clone();
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return "DFPAdUnit\tUnit ID: "+mUnitID
            +"\tUnit Size: "+mUnitSize
            +"\tTargets: "+mTargets;
    }

    @Override
    NativeAdUnit copy() {
        // The constructor re-validates the fields and clones mTargets again, so the copy shares no
        // mutable state with this unit.
        return new DFPAdUnit(mUnitID, mUnitSize, mTargets);
    }

    @Override
    Cancellable fetchTag(
        final NativeAdTagListener listener,
        Context context,
        NativeAdCorrelation correlation,
        Log log
    ) {
        DFPCorrelator dfpCorrelator;
        // Locking the shared correlation makes the read-then-set atomic, so units fetched with one
        // correlation send the same correlator: the first creates a random one under the DFP key
        // and later ones reuse its value.
        synchronized (correlation) {
            String correlatorValue = correlation.getProperty(CORRELATOR_KEY);
            if (correlatorValue != null) {
                dfpCorrelator = new DFPCorrelator(correlatorValue);
            } else {
                dfpCorrelator = new DFPCorrelator();
                correlation.setProperty(CORRELATOR_KEY, dfpCorrelator.getCorrelator());
            }
        }
        UriProperties uriProps = getUriProperties(dfpCorrelator);
        final Uri uri = uriProps.mUri;
        final boolean hasTargets = uriProps.mHasTargets;
        final String unitID = mUnitID;
        // The completion only captures local values and hands them to static handlers; hasTargets
        // must match the URL built above because it decides how the response is unwrapped.
        JSONPRequest.Completion completion = new JSONPRequest.Completion() {
                @Override
                public void onSuccess(JSONObject outerJSON) {
                    handleResponse(outerJSON, unitID, uri, hasTargets, listener);
                }

                @Override
                public void onSuccess(JSONArray outerJSON) {
                    handleResponse(outerJSON, unitID, uri, hasTargets, listener);
                }

                @Override
                public void onError(String errorDescription) {
                    handleFailure(uri, errorDescription, listener);
                }
            };
        JSONPRequest request = new JSONPRequest(
            context,
            uri,
            JSONP_CALLBACK,
            completion
        );
        if (log.getEnabled()) {
            log.d(TAG, "Starting JSONPRequest"
                +"\turi="+uri.toString()
                +"\tunit="+this.toString()
            );
        }
        return request.start();
    }

    class UriProperties {
        Uri mUri;
        boolean mHasTargets;
    }

    /**
     * Builds the ad request URL from fixed parameters plus the unit ID, size and correlator,
     * adding the target parameters only when targets exist and the unit ID contains a slash.
     */
    UriProperties getUriProperties(DFPCorrelator correlator) {
        Properties uriProps = new Properties();
        uriProps.setProperty("callback", JSONP_CALLBACK);
        uriProps.setProperty("correlator", correlator.getCorrelator());
        uriProps.setProperty("gdfp_req", "1");
        uriProps.setProperty("gut", "v2");
        uriProps.setProperty("ifi", "1");
        uriProps.setProperty("iu", mUnitID);
        uriProps.setProperty("json_a", "1");
        uriProps.setProperty("output", "json_html");
        uriProps.setProperty("sz", mUnitSize);
        boolean hasTargets = false;
        if (mTargets != null) {
            // Example: "/123/news/top" splits into "", "123", "news", "top"; the first element is
            // dropped, giving iu_parts "123,news,top" and enc_prev_ius "/0/1/2". An ID without a
            // slash splits into one element, so its targets are not sent and the response is read
            // as an object.
            String[] unitComponents = mUnitID.split("/");
            int unitComponentsLength = unitComponents.length;
            if (unitComponentsLength >= 2) {
                hasTargets = true;
                String[] iusComponents = java.util.Arrays.copyOfRange(unitComponents,
                    1, unitComponentsLength);
                String iu_parts = StringArray.join(
                    StringArray.filter(iusComponents, new StringArray.Matcher() {
                            @Override
                            public boolean match(String string) {
                                return (string != null) && (string.length() > 0);
                            }
                        }),
                    ","
                );
                StringBuilder builder = new StringBuilder();
                int enc_prev_ius_index = 0;
                // Every component adds a slash but only non-empty ones add the next index, so
                // "a//b" yields components "" and "b", the string "//0" and iu_parts "b"; split
                // drops trailing empty parts, so a trailing slash adds nothing.
                for (String iusComponent: iusComponents) {
                    builder.append("/");
                    if ((iusComponent != null) && (iusComponent.length() > 0)) {
                        builder.append(Integer.toString(enc_prev_ius_index));
                        enc_prev_ius_index++;
                    }
                }
                String enc_prev_ius = builder.toString();
                // All targets become one prev_scp value built by QueryString.fromProperties, which
                // appendQueryParameter below then encodes as a single parameter value.
                String prev_scp = QueryString.fromProperties(mTargets);
                uriProps.setProperty("enc_prev_ius", enc_prev_ius);
                uriProps.setProperty("impl", "fifs");
                uriProps.setProperty("iu_parts", iu_parts);
                uriProps.setProperty("prev_iu_szs", mUnitSize);
                uriProps.setProperty("prev_scp", prev_scp);
            }
        }
        Uri.Builder uriBuilder = new Uri.Builder()
            .scheme(SCHEME)
            .authority(HOST)
            .encodedPath(PATH);
        Set<String> uriPropsNames = uriProps.stringPropertyNames();
        String[] uriPropsNamesArray = uriPropsNames.<String>toArray(new String[uriPropsNames.size()]);
        // Sorting the names gives a fixed parameter order, because Properties enumeration order is
        // not defined; the same unit and correlator therefore yield an identical URL.
        Arrays.sort(uriPropsNamesArray);
        for (String key: uriPropsNamesArray) {
            String value = uriProps.getProperty(key);
            if (value != null) {
                uriBuilder.appendQueryParameter(key, value);
            }
        }
        UriProperties result = new UriProperties();
        result.mUri = uriBuilder.build();
        result.mHasTargets = hasTargets;
        return result;
    }

    @Override
    String analyticsID() {
        return "dfp";
    }

    @Override
    String analyticsLevel1() {
        return "default";
    }

    @Override
    String analyticsLevel2() {
        return mUnitID;
    }

    private static void handleResponse(
        Object outerJSON,
        String unitID,
        Uri uri,
        boolean hasTargets,
        NativeAdTagListener listener
    ) {
        // With targets the body must be an array whose first element maps the unit ID to its data;
        // without, an object mapping the unit ID. A body of the other shape throws
        // ClassCastException here, which is caught and reported as a parse error.
        JSONObject unitJSON;
        try {
            if (hasTargets) {
                JSONArray outerJSONArray = (JSONArray)outerJSON;
                unitJSON = outerJSONArray
                    .getJSONObject(0)
                    .getJSONObject(unitID);
            } else {
                JSONObject outerJSONObject = (JSONObject)outerJSON;
                unitJSON = outerJSONObject
                    .getJSONObject(unitID);
            }
        } catch (Exception exception) {
            listener.onError("Cannot parse DFP response body", uri, exception);
            return;
        }
        String html;
        try {
            // Any exception from reading the required "_html_" string is reported as an empty ad
            // tag.
            html = JSONUtil.getRequiredString(unitJSON, "_html_");
        } catch (Exception exception) {
            listener.onError("The DFP server returned an empty ad tag", uri, exception);
            return;
        }
        NativeAdTag tag;
        try {
            // Only if the HTML parses into a NativeAdTag does the listener get onFill, so each
            // call of this method ends in exactly one listener call.
            tag = new NativeAdTag(html);
        } catch (Exception exception) {
            listener.onError("The DFP server returned an ad tag that cannot be parsed", uri, exception);
            return;
        }
        listener.onFill(tag);
    }

    private static void handleFailure(
        Uri uri,
        String errorDescription,
        NativeAdTagListener listener
    ) {
        // Transport failures carry no exception, so null is passed and the description is prefixed
        // for context.
        listener.onError("DFP ad server request failed: "+errorDescription, uri, null);
    }
}
