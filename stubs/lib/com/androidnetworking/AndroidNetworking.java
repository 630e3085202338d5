// Stand-in for Fast Android Networking (not served): a GET with query parameters, run off the main
// thread, its answer delivered on the main thread.
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AndroidNetworking {
    public static Request get(String url) {
        return new Request(url);
    }

    public static class Request {
        private final StringBuilder url;
        private boolean hasQuery;

        Request(String url) {
            this.url = new StringBuilder(url);
            hasQuery = url.contains("?");
        }

        /** A null value is left out. */
        public Request addQueryParameter(String key, String value) {
            if (value != null) {
                try {
                    url.append(hasQuery ? "&" : "?").append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
                hasQuery = true;
            }
            return this;
        }

        /**
         * The priority is ignored here, while the library uses it to order queued requests.
         */
        public Request setPriority(Priority priority) {
            return this;
        }

        public Request build() {
            return this;
        }

        public void getAsString(final StringRequestListener listener) {
            final Handler main = new Handler(Looper.getMainLooper());
            // Each request gets a new thread here, instead of the library's shared executor.
            new Thread() {
                @Override
                public void run() {
                    String response = null;
                    ANError error = null;
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            body.write(buffer, 0, n);
                        }
                        in.close();
                        response = body.toString("UTF-8");
                    } catch (Exception e) {
                        error = new ANError(e.toString());
                    }
                    final String result = response;
                    final ANError failure = error;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (failure == null) {
                                listener.onResponse(result);
                            } else {
                                listener.onError(failure);
                            }
                        }
                    });
                }
            }.start();
        }
    }
}
