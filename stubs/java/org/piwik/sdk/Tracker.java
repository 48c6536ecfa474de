/*
 * Stand-in for the Piwik tracking SDK's Tracker (the SDK is not served by any registry here):
 * a small working replacement that sends each hit, off the main thread, as one HTTP GET to the
 * tracker address, carrying the site id and what was tracked.
 */
package org.piwik.sdk;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Tracker {
    public enum ExtraIdentifier { APK_CHECKSUM }

    private final String trackerUrl;
    private final int siteId;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    Tracker(String trackerUrl, int siteId) {
        this.trackerUrl = trackerUrl;
        this.siteId = siteId;
    }

    public void trackScreenView(String path, String title) {
        send("url=" + encode(path) + "&action_name=" + encode(title));
    }

    /** Sends the app-download hit: the package and version, with the APK's MD5 as extra identifier. */
    public void trackAppDownload(final Application app, ExtraIdentifier extra) {
        final String packageName = app.getPackageName();
        int version = 0;
        try {
            version = app.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("Tracker", e);
        }
        final String download = "http://" + packageName + ":" + version + "/";
        sender.execute(new Runnable() {
            @Override
            public void run() {
                deliver("download=" + encode(download + checksum(app.getPackageCodePath())) + "&action_name=application%2Fdownloaded");
            }
        });
    }

    private void send(final String params) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                deliver(params);
            }
        });
    }

    private void deliver(String params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(trackerUrl + "?idsite=" + siteId + "&rec=1&" + params).openConnection();
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            Log.w("Tracker", "hit not sent: " + e);
        }
    }

    private static String checksum(String file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                md5.update(buffer, 0, n);
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest())
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
