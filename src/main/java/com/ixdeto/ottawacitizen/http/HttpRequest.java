/*
 * Performs a single HTTP request for a URI and wraps the reply in an HttpResponse. Construction
 * fills a header map with defaults, including an If-None-Match value built from the supplied ETag.
 * setHeader, setMethod and setAcceptGzip change that map or the method and only take effect if
 * called before getResponse. getResponse opens the connection, copies every header onto it, then
 * reads the status, ETag, max-age and body stream. I/O failures surface as the unchecked
 * HttpRequestException.
 */
package com.ixdeto.ottawacitizen.http;

import android.net.Uri;

import com.welvotec.library.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class HttpRequest {

    private static final String GZIP = "gzip";

    public static final String ACCEPT_ENCODING_HEADER = "Accept-Encoding";
    public static final String MAX_AGE_HEADER = "Cache-Control";
    public static final String ETAG_HEADER = "ETag";
    public static final String IF_NONE_MATCH_HEADER = "If-None-Match";
    public static final String USER_AGENT_HEADER = "User-Agent";

    private static final String USER_AGENT = "Android/1.0";
    private static final String ACCEPT = "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8";
    private static final String ACCEPT_HEADER = "Accept";

    /**
     * Read timeout in milliseconds (30 seconds); only the read timeout is set here.
     */
    private static final int REQUEST_TIMEOUT = 30000;

    private final String _etag;
    private final Uri _uri;
    private final Map<String, String> _headers = new HashMap<>();

    private HttpURLConnection _connection;

    private String _method = "GET";
    private boolean _acceptGzip = true;

    public HttpRequest(Uri uri, String etag) {
        _uri = uri;
        _etag = etag;
        initHeaders();
    }

    public HttpRequest(String uri, String etag) {
        _uri = Uri.parse(uri);
        _etag = etag;
        initHeaders();
    }

    public void setHeader(String key, String value) {
        _headers.put(key, value);
    }

    public HttpResponse getResponse() {
        try {
            return fetchData();
        } catch (IOException e) {
            // Checked I/O errors become an unchecked exception that names the URI, so callers need
            // no throws clause.
            throw new HttpRequestException(_uri, e);
        }
    }

    private void initHeaders() {
        _headers.put(ACCEPT_HEADER, ACCEPT);
        _headers.put(USER_AGENT_HEADER, USER_AGENT);
        _headers.put(ACCEPT_ENCODING_HEADER, GZIP);
        // A null ETag still sends the header, as two quote marks with nothing between them; a tag
        // abc is sent as abc wrapped in quotes.
        _headers.put(IF_NONE_MATCH_HEADER, String.format("\"%s\"", _etag == null ? "" : _etag));
    }

    public void setAcceptGzip(boolean val) {
        _acceptGzip = val;
        // Adds or removes Accept-Encoding so the header map matches the flag, which createResponse
        // checks again before unwrapping gzip.
        if (_acceptGzip && !_headers.containsKey(ACCEPT_ENCODING_HEADER)) {
            _headers.put(ACCEPT_ENCODING_HEADER, GZIP);
        } else if (!_acceptGzip && _headers.containsKey(ACCEPT_ENCODING_HEADER)) {
            _headers.remove(ACCEPT_ENCODING_HEADER);
        }
    }

    private HttpResponse fetchData() throws IOException {
        URL url = new URL(_uri.toString());
        // The connection is kept in a field because createResponse and getMaxAge read from it
        // after connect.
        _connection = (HttpURLConnection) url.openConnection();
        _connection.setReadTimeout(REQUEST_TIMEOUT);
        _connection.setRequestMethod(_method);
        // The platform response cache is bypassed, so revalidation depends only on the
        // If-None-Match header set above.
        _connection.setUseCaches(false);

        for (String key : _headers.keySet()) {
            // addRequestProperty appends rather than replaces, but each map key is unique, so each
            // header goes out once.
            _connection.addRequestProperty(key, _headers.get(key));
        }

        _connection.connect();

        return createResponse();
    }

    private HttpResponse createResponse() throws IOException {
        HttpResponse response = new HttpResponse();
        response.code = _connection.getResponseCode();
        response.message = _connection.getResponseMessage();
        response.etag = _connection.getHeaderField(ETAG_HEADER);
        response.maxAge = getMaxAge();
        // For status codes of 400 and above getInputStream throws an IOException, which
        // getResponse turns into HttpRequestException.
        InputStream contentStream = _connection.getInputStream();
        String contentEncoding = _connection.getContentEncoding();
        // Decompresses only when gzip was requested and the server labels the body exactly gzip;
        // otherwise the raw stream is passed on.
        if (_acceptGzip && contentEncoding != null && contentEncoding.equals(GZIP)) {
            response.setStream(new GZIPInputStream(contentStream));
        } else {
            response.setStream(contentStream);
        }

        return response;
    }

    /**
     * Takes the first run of digits after an equals sign in Cache-Control, so "public,
     * max-age=300" yields 300. A missing header logs an error and returns 0, and a value with no
     * match, such as "no-cache", also returns 0.
     */
    private long getMaxAge() {
        String maxAgeValue = _connection.getHeaderField(MAX_AGE_HEADER);
        if(maxAgeValue == null) {
            Log.e("failed to get maxAge header for: "+ _uri.toString());
            return 0l;
        }

        try {
            Pattern maxAgePattern = Pattern.compile("=(\\d+)", Pattern.MULTILINE);
            Matcher digits = maxAgePattern.matcher(maxAgeValue);
            if (digits.find()) {
                return Long.parseLong(digits.group(1));
            }
        } catch (NumberFormatException exception) {
            Log.e(String.format((Locale) null, "%s", exception.getMessage()));
        }

        return 0l;
    }

    public void setMethod(String method) {
        _method = method;
    }
}
