package com.velnovo.bazili.lib.util;

import android.os.Handler;
import android.os.Looper;

import com.velnovo.bazili.lib.oracle.Rest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one file over HTTP on its own thread into a local file, keeping the progress for
 * whoever shows it. It holds no screen, so it runs on after the screen that started it closes;
 * the callback is delivered on the main thread.
 */
public class FileDownloader extends Thread {

    public interface CallBack {
        void onResult(File file);

        void onError();
    }

    private final String url;
    private final File file;
    private final CallBack callBack;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile int progress;

    public FileDownloader(String url, File file, CallBack callBack) {
        this.url = Rest.host(url);
        this.file = file;
        this.callBack = callBack;
    }

    /**
     * Percent of the file received, 0 to 100; stays 0 when the server sends no length.
     */
    public int getProgress() {
        return progress;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode());
            int length = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long read = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    read += count;
                    if (length > 0)
                        progress = (int) (read * 100 / length);
                }
            } finally {
                connection.disconnect();
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onResult(file);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // A partial file is not kept, so it is never taken for a finished one.
            file.delete();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onError();
                }
            });
        }
    }
}
