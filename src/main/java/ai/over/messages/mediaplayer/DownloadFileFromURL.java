/*
 * Downloads the content of a URL into a fixed file path on a new background thread, then reports
 * the outcome on the main thread. The constructor fixes the path and each download call starts its
 * own thread that streams the response to that file. The listener is read only when the posted
 * callback runs on the main thread, so it can be set or replaced up to that moment.
 */
package ai.over.messages.mediaplayer;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a URL into the file at filePath on a background thread; success and failure are
 * reported on the main thread.
 */
public class DownloadFileFromURL {
    private OnCompletionListener listener;
    private String             filePath;
    /**
     * Bound to the main looper so completion and error callbacks reach the listener on the UI
     * thread whichever thread called download.
     */
    private Handler            uiHandler = new Handler(Looper.getMainLooper());
    private Thread worker;

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.listener = listener;
    }

    public DownloadFileFromURL(String filePath) {
        this.filePath = filePath;
    }

    public void download(String url) {
        // Each call starts a fresh thread and overwrites worker, so several calls run side by side
        // and all write to the same filePath.
        worker = new Thread(new DownloadFileFromURL.MyRunnable(url, filePath));
        worker.start();
    }

    public interface OnCompletionListener {
        void onCompletion();

        void onEror();
    }

    private class MyRunnable implements Runnable {
        private String mUrl;
        private String mFilePath;

        MyRunnable(String mUrl, String mFilePath) {
            this.mUrl = mUrl;
            this.mFilePath = mFilePath;
        }

        @Override
        public void run() {
            try {
                int count;
                // Only spaces are escaped; for example "a b.mp3" becomes "a%20b.mp3", and other
                // characters are passed to URL unchanged.
                mUrl = mUrl.replaceAll(" ", "%20");
                URL url = new URL(mUrl);
                URLConnection connection = url.openConnection();
                connection.connect();
                connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // Output stream to write file
                OutputStream output = new FileOutputStream(mFilePath);

                // A read may fill fewer than 1024 bytes, so only the first count bytes are
                // written; read returns -1 at the end of the stream.
                byte data[] = new byte[1024];

                while ((count = input.read(data)) != -1) {
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

                // notify the listener on the main thread
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener when the callback runs means the result is dropped
                        // without notice.
                        if (listener != null)
                            listener.onCompletion();
                    }
                });

            } catch (Exception e) {
                // Any exception, such as a malformed URL or an I/O failure during connect, read or
                // write, ends up here and is reported through onEror instead of onCompletion.
                Log.e("Error: ", e.getMessage());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onEror();
                    }
                });
            }
        }
    }
}
