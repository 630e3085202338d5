/*
 * The constructor does all the work. It starts a thread that copies the download into a cache
 * file, then posts the start of PdfActivity back to the UI thread with the file's path in the
 * "url" extra. Errors are only logged, so a failed download shows the user nothing.
 */
package com.veltanor.icbmt2022.module;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the PDF at url into the app's cache off the main thread, then opens it in PdfActivity.
 */
public class PDF {
    public PDF(final Activity activity, final String url) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The file takes the last path segment of the address, so an address ending in
                    // /docs/a.pdf gives cache/a.pdf. A later file with the same name overwrites
                    // it.
                    final File file = new File(activity.getCacheDir(), url.substring(url.lastIndexOf('/') + 1));
                    InputStream in = new URL(url).openStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                    // The viewer starts on the UI thread, and only after out is closed, so the
                    // whole file is on disk when it opens.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(activity, PdfActivity.class);
                            intent.putExtra("url", file.getAbsolutePath());
                            activity.startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    Log.d("PDF", url + ": " + e);
                }
            }
        }.start();
    }
}
