/*
 * Builds an HTTP call with RequestBuilder and runs it synchronously in execute. execute rewrites
 * the base address, copies the headers, writes an optional JSON body as UTF-8 and reads the whole
 * answer into a Response. A failure to connect or read becomes code 0 with a null body, and an
 * opened connection is always disconnected.
 */
package com.synera.android.network;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class Request {

    public enum RequestTypeEnum { GET, POST }

    /**
     * The storefront's address in the request URLs; the system property storefront.url, when set,
     * takes its place (for example http://127.0.0.1:8080).
     */
    private static final String STOREFRONT = "https://api.storefront.example";

    /**
     * Keeps the builder itself, so builder calls made after build() still change this request.
     */
    private final RequestBuilder mBuilder;

    private Request(RequestBuilder builder) {
        mBuilder = builder;
    }

    /**
     * Sends the request over HttpURLConnection, so it must run off the main thread. A failed
     * connection answers response code 0.
     */
    public Response execute() {
        HttpURLConnection connection = null;
        try {
            // With storefront.url unset, getProperty returns STOREFRONT and the replace changes
            // nothing; when set, every occurrence is swapped, not only a leading one.
            String url = mBuilder.mUrl.replace(STOREFRONT, System.getProperty("storefront.url", STOREFRONT));
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(mBuilder.mType.name());
            for (Map.Entry<String, String> header : mBuilder.mHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (mBuilder.mBodyJson != null) {
                connection.setDoOutput(true);
                // Set after the copied headers, so it overrides any Content-Type among them.
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(mBuilder.mBodyJson.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // From 400 up, the body comes from the error stream, which may be null; the body is
            // then "".
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            // \A matches only at the start of input, so next() returns the whole stream as one
            // token; an empty stream has no token and gives "".
            Scanner body = in == null ? null : new Scanner(in, "UTF-8").useDelimiter("\\A");
            return new Response(code, body != null && body.hasNext() ? body.next() : "");
        } catch (IOException e) {
            return new Response(0, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static class RequestBuilder {

        private final String mUrl;
        private final RequestTypeEnum mType;
        private Map<String, String> mHeaders = new HashMap<>();
        private JSONObject mBodyJson;

        public RequestBuilder(String url, RequestTypeEnum type) {
            mUrl = url;
            mType = type;
        }

        public RequestBuilder setHeaders(Map<String, String> headers) {
            // Replaces the map instead of merging into it; it must not be null, since execute
            // iterates it.
            mHeaders = headers;
            return this;
        }

        public RequestBuilder setBodyJson(JSONObject bodyJson) {
            mBodyJson = bodyJson;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
