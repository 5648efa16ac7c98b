/*
 * Each start command gets its own thread, which downloads the file, hands it to the package
 * installer and then stops the service with that command's start id. The intent extras give the
 * file name and the URL, and a null intent just stops the service. Nothing is sent back to the
 * caller: failures are only logged.
 */
package com.garsarel.yikeedu.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK ("downurl") as "apkname".apk and opens the installer.
 */
public class UpdateService extends Service {

    private static final String TAG = "UpdateService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String apkName = intent.getStringExtra("apkname");
        final String downUrl = intent.getStringExtra("downurl");
        // Network reads are not allowed on the main thread, so the download and the install run on
        // a separate thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = download(downUrl, apkName + ".apk");
                if (file != null) {
                    install(file);
                }
                // stopSelf with this start id stops the service only when no newer start command
                // has arrived, so parallel downloads are not cut off.
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private File download(String downUrl, String fileName) {
        // Uses the app's own external folder, or internal files when external storage is not
        // available.
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getFilesDir();
        }
        File file = new File(dir, fileName);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(downUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // Any status other than 200, such as a 404, ends the download with null before a file
            // is opened.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "download failed: HTTP " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            return file;
        } catch (Exception e) {
            Log.e(TAG, "download failed", e);
            file.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
