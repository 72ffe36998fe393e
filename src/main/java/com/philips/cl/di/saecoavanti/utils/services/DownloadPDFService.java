/*
 * onStartCommand reads the URL and file name extras, runs download on a new background thread and
 * posts the outcome back to the main thread through a Handler. download follows a bounded number
 * of redirects, streams the body into a .part file and renames it into place, returning false on
 * any non-200 reply or IO error. Only a successful save posts the event, and every path ends with
 * stopSelf for that start id.
 */
package com.philips.cl.di.saecoavanti.utils.services;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.util.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the help-manual PDF to the external storage root, where PdfManualOpener looks for it,
 * then posts DOWNLOAD_COMPLETED with the file name and stops itself.
 */
public class DownloadPDFService extends Service {

    /**
     * With i counting from 0, a redirect is followed while i is below 5, so five are followed; a
     * sixth 3xx reply falls through to the non-200 check and fails.
     */
    private static final int MAX_REDIRECTS = 5;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent != null ? intent.getStringExtra("HELP_MANUAL_PDF_URL") : null;
        final String fileName = intent != null ? intent.getStringExtra("HELP_MANUAL_PDF_FILE_NAME") : null;
        // A null intent or either missing extra ends this start at once, without a thread or a
        // download.
        if (url == null || fileName == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network and file work happen here, off the main thread; the file name is
                // resolved under the external storage root exactly as given.
                final boolean saved = download(url, new File(Environment.getExternalStorageDirectory(), fileName));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (saved) {
                            BrewingSessionState.getInstance().postValue(MachineEvent.DOWNLOAD_COMPLETED, fileName);
                        }
                        // stopSelf(startId) stops the service only if this is its latest start, so
                        // a download started later keeps it running.
                        stopSelf(startId);
                    }
                });
            }
        }).start();
        // START_NOT_STICKY means a killed process does not recreate the service to redo the
        // download.
        return START_NOT_STICKY;
    }

    /**
     * Follows redirects by hand, since HttpURLConnection does not follow them between http and
     * https. Writes to a temporary file first so a broken download never looks like a manual.
     */
    private boolean download(String address, File target) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(address);
            for (int i = 0; ; i++) {
                connection = (HttpURLConnection) url.openConnection();
                connection.setInstanceFollowRedirects(false);
                int code = connection.getResponseCode();
                if (code >= 300 && code < 400 && i < MAX_REDIRECTS) {
                    // Location may be relative or absolute; resolving it against the current URL
                    // handles both forms.
                    url = new URL(url, connection.getHeaderField("Location"));
                    connection.disconnect();
                    continue;
                }
                if (code != HttpURLConnection.HTTP_OK) {
                    AppLog.error("PDFManual", "Download failed with HTTP " + code);
                    return false;
                }
                break;
            }
            File partFile = new File(target.getPath() + ".part");
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partFile);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // Both streams are closed even when a read or write throws, after which the
                // IOException is caught below and the result is false.
                out.close();
                in.close();
            }
            // renameTo returns false instead of throwing when it cannot move the file, and that
            // result becomes the download's result, with the .part file left in place.
            return partFile.renameTo(target);
        } catch (IOException e) {
            AppLog.error("PDFManual", "Download failed " + e.getMessage());
            return false;
        } finally {
            // Releases whichever connection was opened last, whether the method returns true,
            // false or leaves through the catch.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound, so binding yields no interface.
        return null;
    }
}
