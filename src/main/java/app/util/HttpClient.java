/*
 * Sends HTTP requests and returns the reply body as a string. fetch, get, fetchWithSession and
 * postForm all end in request. request sets timeouts and the optional Referer and User-Agent
 * headers, writes a form body when one is given, and reads the whole reply as UTF-8. Any exception
 * is logged and gives "". Cookies are kept between requests only after init has installed the
 * process-wide CookieManager, which fetchWithSession relies on.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Plain HTTP GET and POST over HttpURLConnection. A failed request gives "". */
public abstract class HttpClient {

    /** Keeps cookies between requests, so a session page sets what later requests send. */
    public static void init() {
        // An existing handler is kept, so repeated calls change nothing.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        }
    }

    public static boolean isOffline() {
        return !FileCache.isNetworkAvailable();
    }

    public static boolean isOnline() {
        return FileCache.isNetworkAvailable();
    }

    /**
     * Gives the same answer as isOffline.
     */
    public static boolean isUnavailable() {
        return isOffline();
    }

    public static String fetch(String url, int connectTimeout, int readTimeout) {
        // Empty referer and user agent mean neither header is sent.
        return get(url, "", "", connectTimeout, readTimeout);
    }

    /** Opens the first page to start a session, then returns the second page. */
    public static String fetchWithSession(String firstUrl, String url, String userAgent, int connectTimeout, int readTimeout) {
        get(firstUrl, "", userAgent, connectTimeout, readTimeout);
        // The first page's body is discarded, and its URL is sent as the Referer of the second
        // request.
        return get(url, firstUrl, userAgent, connectTimeout, readTimeout);
    }

    public static String get(String url, String referer, String userAgent, int connectTimeout, int readTimeout) {
        return request(url, null, referer, userAgent, connectTimeout, readTimeout);
    }

    /** Posts the map as an url-encoded form. */
    public static String postForm(String url, Map form) {
        StringBuilder body = new StringBuilder();
        for (Object entry : form.entrySet()) {
            Map.Entry field = (Map.Entry) entry;
            // Fields are joined with '&' in the map's iteration order, for example "a=1&b=2".
            if (body.length() > 0) body.append('&');
            body.append(StringUtil.urlEncode(String.valueOf(field.getKey())))
                    .append('=').append(StringUtil.urlEncode(String.valueOf(field.getValue())));
        }
        // Form posts use fixed 10000 ms connect and read timeouts, with no extra headers.
        return request(url, body.toString(), "", "", 10000, 10000);
    }

    static String request(String url, String formBody, String referer, String userAgent, int connectTimeout, int readTimeout) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            if (!referer.isEmpty()) connection.setRequestProperty("Referer", referer);
            if (!userAgent.isEmpty()) connection.setRequestProperty("User-Agent", userAgent);
            // Writing output makes HttpURLConnection send a POST; a null body leaves it a GET.
            if (formBody != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(formBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getInputStream throws for error statuses such as 404, so those replies also end as
            // "".
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) != -1; ) bytes.write(buffer, 0, read);
                return bytes.toString("UTF-8");
            } finally {
                // The connection is released in finally, whether the read succeeds or throws.
                connection.disconnect();
            }
        } catch (Exception e) {
            DialogUtil.appendLog("http-fail " + e);
            return "";
        }
    }
}
