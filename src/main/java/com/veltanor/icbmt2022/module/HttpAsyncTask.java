/*
 * Runs one form-encoded POST off the main thread. doInBackground splits the params into the target
 * address and the body, writes the body, and reads the whole reply as UTF-8. onPostExecute then
 * hands that string on. Any exception counts as a failure, including an error status that makes
 * getInputStream throw.
 */
package com.veltanor.icbmt2022.module;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * POSTs every param but "url" url-encoded to the "url" param and hands the reply body to the
 * HttpInterface on the main thread. A failed call hands on an empty string.
 */
public class HttpAsyncTask extends AsyncTask<HttpParam, Void, String> {
    Context context;
    HttpInterface httpInterface;

    public HttpAsyncTask(Context context, HttpInterface httpInterface) {
        this.context = context;
        this.httpInterface = httpInterface;
    }

    @Override
    protected String doInBackground(HttpParam... params) {
        String url = "";
        StringBuilder body = new StringBuilder();
        try {
            for (HttpParam param : params) {
                // A "url" param can sit anywhere in the list, and a later one replaces an earlier
                // one. With none, the address stays "" and new URL throws, which ends in the empty
                // result.
                if (param.key.equals("url")) {
                    url = param.value;
                } else {
                    if (body.length() > 0) body.append("&");
                    // Example: ("code", "a b") and ("val", "1") become code=a+b&val=1. A null
                    // value is sent as an empty field.
                    body.append(URLEncoder.encode(param.key, "UTF-8")).append("=")
                            .append(URLEncoder.encode(param.value == null ? "" : param.value, "UTF-8"));
                }
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read gives -1 at the end of the stream, and that ends the loop.
            while ((n = in.read(buffer)) > 0) {
                reply.write(buffer, 0, n);
            }
            in.close();
            conn.disconnect();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            Log.d("HttpAsyncTask", url + ": " + e);
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // This runs on the main thread, so callbacks may change views directly.
        httpInterface.onResult(result);
    }
}
