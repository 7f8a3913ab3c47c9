// Stand-in for the remote-cache library's file downloader (not available here): it downloads a
// URL over HttpURLConnection into the app's cache folder and returns the file.
package com.remote.cache.file.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

    /** Downloads url into the cache folder; throws IOException when it can't (the caller catches it). */
    public static File download(Context context, String url) throws IOException {
        File file = new File(context.getCacheDir(), "dl_" + Integer.toHexString(url.hashCode()));
        File part = new File(file.getPath() + ".part");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
        if (!part.renameTo(file)) {
            part.delete();
            throw new IOException("Can't store " + file);
        }
        return file;
    }
}
