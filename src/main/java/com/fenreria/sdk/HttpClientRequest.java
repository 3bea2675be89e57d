/*
 * Builds and runs single HTTP requests over HttpURLConnection. The Builder collects the URL,
 * headers, an optional body and one timeout. connect() opens the connection, sends the body and
 * reads the status. The string path reads the body and disconnects, while the stream path hands
 * the open body stream to the caller. The volatile connection and canceled fields let cancel() on
 * another thread cut a request that is running. Request wraps this as an RxJava SingleOnSubscribe
 * that posts form-encoded params with the SDK's user agent.
 */
package com.fenreria.sdk;

import android.content.Context;

import com.fenreria.sdk.cache.AdSdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * One HTTP request over HttpURLConnection: a GET, or a POST when a body is set. cancel() drops the
 * connection while the request runs, so a blocking execute fails; a stream already handed out in a
 * Response stays open until its reader closes it.
 */
public class HttpClientRequest {

    /**
     * The status code, the body (a String, or an open InputStream the caller closes) and the
     * response headers.
     */
    public static class Response<T> {
        /**
         * Status read after the request is sent.
         */
        public final int statusCode;
        /**
         * Null when the connection gives no stream, as with an error status that has no error
         * body.
         */
        public final T body;
        public final Map<String, List<String>> headers;

        Response(int statusCode, T body, Map<String, List<String>> headers) {
            this.statusCode = statusCode;
            this.body = body;
            this.headers = headers;
        }
    }

    public static class Builder {
        private final String url;
        /**
         * Header order is kept; setting the same name again replaces its value instead of adding a
         * second one.
         */
        private final Map<String, String> headers = new LinkedHashMap<>();
        private byte[] body;
        /**
         * Milliseconds, used as both the connect and the read timeout.
         */
        private int timeout = 15000;

        public Builder(String url) {
            this.url = url;
        }

        public Builder header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder addHeader(String name, String value) {
            return header(name, value);
        }

        /**
         * Alternating names and values: [A, 1, B, 2].
         */
        public Builder addHeaders(String... namesAndValues) {
            // A trailing name without a value is dropped: [A, 1, B] sets only A.
            for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
                header(namesAndValues[i], namesAndValues[i + 1]);
            }
            return this;
        }

        /**
         * A non-null body turns the request into a POST; without one it stays a GET.
         */
        public Builder body(byte[] body) {
            this.body = body;
            return this;
        }

        public Builder setBody(byte[] body) {
            return body(body);
        }

        public Builder setTimeout(int timeoutMs) {
            this.timeout = timeoutMs;
            return this;
        }

        public HttpClientRequest build() {
            return new HttpClientRequest(this);
        }
    }

    public static class RequestBuilder extends Builder {
        public RequestBuilder(String url) {
            super(url);
        }
    }

    /**
     * Posts params form-encoded to url with the SDK's user agent and emits the string response.
     */
    public static class Request implements SingleOnSubscribe<Response<String>> {
        private final String url;
        private final Map<String, String> params;

        public Request(String url, Map<String, String> params) {
            this.url = url;
            this.params = params;
        }

        @Override
        public void subscribe(SingleEmitter<Response<String>> emitter) throws Exception {
            // Keys and values are URL-encoded with UTF-8 and joined with &, e.g. {a: "x y", b:
            // "1"} gives "a=x+y&b=1"; a null value is sent as the text "null".
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
            Builder builder = new Builder(url).body(form.toString().getBytes("UTF-8"))
                    .header("Content-Type", "application/x-www-form-urlencoded");
            // The User-Agent header is only set when the SDK has a context and the provider gives
            // an agent.
            Context context = AdSdk.getInstance().getContext();
            String ua = context == null ? null : UserAgentProvider.getUserAgent(context);
            if (ua != null) {
                builder.header("User-Agent", HttpRequests.asciiSafe(ua));
            }
            HttpClientRequest request = builder.build();
            // RxJava runs this cancellable when the subscriber disposes, so a dispose during
            // execute reaches this request. An IOException from execute goes to the subscriber as
            // an error.
            emitter.setCancellable(new CancelRequest(request));
            Response<String> response = request.execute();
            // After a dispose the response is dropped instead of being emitted.
            if (!emitter.isDisposed()) {
                emitter.onSuccess(response);
            }
        }
    }

    private final Builder builder;
    /**
     * Written by the executing thread and read by cancel() on another one, so both fields are
     * volatile.
     */
    private volatile HttpURLConnection connection;
    private volatile boolean canceled;

    private HttpClientRequest(Builder builder) {
        this.builder = builder;
    }

    private HttpURLConnection connect() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(builder.url).openConnection();
        // The connection is published before canceled is checked. A cancel() that ran earlier
        // makes this throw; one that runs later sees the connection and disconnects it.
        connection = conn;
        if (canceled) {
            throw new IOException("canceled");
        }
        conn.setConnectTimeout(builder.timeout);
        conn.setReadTimeout(builder.timeout);
        for (Map.Entry<String, String> e : builder.headers.entrySet()) {
            conn.setRequestProperty(e.getKey(), e.getValue());
        }
        if (builder.body != null) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(builder.body);
            }
        }
        // Reading the status forces the request out, so connection and timeout errors surface
        // here, inside connect().
        conn.getResponseCode();
        return conn;
    }

    private static InputStream bodyStream(HttpURLConnection conn) throws IOException {
        // Statuses from 400 up read the error stream, which can be null; lower statuses read the
        // normal stream.
        return conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
    }

    public Response<String> execute() throws IOException {
        return executeForString();
    }

    public Response<String> executeForString() throws IOException {
        HttpURLConnection conn = connect();
        try (InputStream in = bodyStream(conn)) {
            String body = null;
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8 whatever the response's content type says.
                body = out.toString("UTF-8");
            }
            return new Response<>(conn.getResponseCode(), body, conn.getHeaderFields());
        } finally {
            // Disconnects in finally, so the connection is released on a read failure too.
            conn.disconnect();
        }
    }

    public Response<InputStream> executeForStream() throws IOException {
        HttpURLConnection conn = connect();
        Response<InputStream> response = new Response<>(conn.getResponseCode(), bodyStream(conn), conn.getHeaderFields());
        // Clearing the field keeps a later cancel() from disconnecting the stream that the caller
        // now owns.
        connection = null;
        return response;
    }

    public Response<InputStream> openStream() throws IOException {
        return executeForStream();
    }

    /**
     * Sets the flag first so a connect() that has not yet published its connection still throws.
     */
    public void cancel() {
        canceled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }
}
