/*
 * Downloads an APK from the "url" extra into the directory named by the "path" extra, showing
 * progress in an ongoing custom notification. onHandleIntent gets the notification manager, then
 * calls startDownLoadApk, which creates the target file, reads the HTTP body into memory,
 * refreshes the notification as chunks arrive, writes the bytes to disk and turns the notification
 * into a tap-to-install entry. mNotification is shared state: createNotification must run before
 * the update and completion methods, and cancleNotification nulls it so onDestroy leaves it alone.
 */
package com.ralnotia.uhome.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.ralnotia.uhome.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadService extends IntentService {
    /**
     * Set for the length of one download so a nested call returns at once; reset in the finally
     * block.
     */
    private boolean isDownLoad = false;
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    /**
     * One id is used throughout, so each notify replaces the same notification.
     */
    private int notifacationId = 18;

    public DownLoadService() {
        super("downlaod_apk");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        String path = intent.getStringExtra("path");
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        startDownLoadApk(url, path);
    }

    /**
     * 创建文件
     *
     * @param path 保存目录
     * @return 生成的文件
     * @throws IOException
     */
    private File createFileName(String path) throws IOException {
        File filePath = new File(path);
        if (filePath != null && !filePath.exists()) {
            filePath.mkdirs();
        }
        // The name is appended directly, so path needs a trailing separator: "/sdcard/dl/" gives
        // "/sdcard/dl/U_Home.apk".
        File file = new File(path + "U_Home" + ".apk");
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /**
     * 下载apk
     *
     * @param path 下载地址
     * @param SDpath 保存目录
     */
    private void startDownLoadApk(String path, String SDpath) {
        if (!isDownLoad)
            isDownLoad = true;
        else
            return;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        FileOutputStream fos = null;
        try {
            File apkFile = createFileName(SDpath);// 保存文件
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(100000);
            conn.connect();
            int resultCode = conn.getResponseCode();
            // This is -1 when the server sends no length, which is why updataNotification checks
            // totalSize > 0.
            int length = conn.getContentLength();
            // On any other status nothing is written and no notification appears, but the empty
            // file from createFileName remains.
            if (resultCode == 200) {
                is = conn.getInputStream();
                baos = new ByteArrayOutputStream();
                createNotification();

                int total_size = 0;
                // From here on buffer_size holds the byte count of each read rather than the
                // buffer capacity.
                int buffer_size = 10240;
                int notifactionBufferSize = 0;
                byte[] buffer = new byte[buffer_size];
                while ((buffer_size = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, buffer_size);
                    total_size += buffer_size;
                    // Only every tenth read refreshes the notification, which keeps notify calls
                    // infrequent.
                    if (++notifactionBufferSize % 10 == 0)
                        updataNotification(length, total_size);
                }
                // The body was held in memory and is written in one call only after the stream
                // ends.
                fos = new FileOutputStream(apkFile);
                fos.write(baos.toByteArray());
                fos.flush();
                ComplemtentNotification(apkFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, even one before createNotification, removes the notification and clears
            // mNotification.
            cancleNotification();
        } finally {
            try {
                if (is != null)
                    is.close();
                if (baos != null)
                    baos.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            isDownLoad = false;
        }
    }

    private void createNotification() {
        mNotification = new Notification(R.drawable.app_icon, "",
                System.currentTimeMillis());
        mNotification.contentView = new RemoteViews(getApplication()
                .getPackageName(), R.layout.download_notification);

        mNotification.contentView.setTextViewText(R.id.my_title, "正在下载");
        mNotification.flags |= Notification.FLAG_NO_CLEAR;

        // Cancelling first removes any earlier notification left under this id.
        mNotificationManager.cancel(notifacationId);
        mNotificationManager.notify(notifacationId, mNotification);
    }

    private void updataNotification(int totalSize, int curSize) {
        mNotification.contentView.setProgressBar(R.id.pb, totalSize, curSize,
                false);
        int result = 0;
        if (totalSize > 0)
            result = (int) ((long) curSize * 100 / totalSize);
        mNotification.contentView.setTextViewText(R.id.tv, result + "%");
        mNotificationManager.notify(notifacationId, mNotification);
    }

    private void ComplemtentNotification(File downloadurl) {
        // Forces a full bar, since the last update may have skipped the final reads.
        mNotification.contentView.setProgressBar(R.id.pb, 100, 100, false);
        mNotification.contentView.setTextViewText(R.id.tv, "100%");
        mNotification.contentView.setTextViewText(R.id.my_title, "下载完成");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(downloadurl),
                "application/vnd.android.package-archive");
        // Tapping the notification opens the saved file as a package archive.
        mNotification.contentIntent = PendingIntent.getActivity(this, 0,
                intent, 0);

        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(notifacationId, mNotification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mNotification is null here after a failed download, so only a created notification is
        // made dismissible.
        if (mNotification != null) {
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(notifacationId, mNotification);
        }
    }

    private void cancleNotification() {
        mNotificationManager.cancel(notifacationId);
        mNotification = null;
    }

}
