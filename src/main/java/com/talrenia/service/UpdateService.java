/*
 * Downloads an APK from a URL in the background, shows progress in a status-bar notification, and
 * opens the package installer when the file is complete. A start request with action APK_UPDATE
 * and an APK_URL extra runs doUpdate, which sets the static updating flag, posts the progress
 * notification and starts DownloadTask. The task writes the stream into the app's files directory
 * and publishes whole-percent steps to the same notification. Back on the main thread it either
 * shows completion and opens the installer, or shows failure and deletes the APK. All
 * notifications use id 0, so each state replaces the previous one.
 */
package com.talrenia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.talrenia.R;
import com.talrenia.common.TalreNiaApplication;
import com.talrenia.utils.BaseTools;
import com.talrenia.utils.Trace;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class UpdateService extends Service {

    private Context mContext; //上下文

    private NotificationManager mManager; //Notification管理器

    private Notification mNotification; //Notification

    /**
     * Checked by the download loop after each read; when it is true the loop stops early.
     */
    private boolean updateCanceled = false; //是否取消更新

    /**
     * Last percent published; reset at the start of each download so progress counts from 0 again.
     */
    private int oldPercent = 0; //旧的下载进度

    /**
     * Name of the saved file in the files directory; a null or blank value falls back to the
     * package name plus .apk.
     */
    private String apkFileName = null; //apk文件名
    private String notificationTitle = null;
    /**
     * True from the start of a download until the completion or failure notification; while it is
     * set, UpdateManager declines to prompt for updates.
     */
    public static boolean updating = false;

    public static final String APK_UPDATE = "apk_update"; //启动参数

    public static final String APK_URL = "apk_url"; //启动参数

    public static final String APK_FILE_NAME = "apk_file_name"; //启动参数   
    
    public static final String NOTIFICATION_TITLE = "notification_title"; //notification title

    public static final String TAG = "UpdateService";

    /**
     * Not bindable; the service is driven only by start requests.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Placeholder notification; initNotification replaces it before any download is shown.
        mNotification = new Notification(android.R.drawable.stat_sys_download, mContext.getText(R.string.download_ing),
                System.currentTimeMillis());
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // Requests without the APK_UPDATE action, including a null intent, are ignored.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(APK_UPDATE)) {
            // Extras are read before doUpdate so that initNotification and the task see this
            // request's file name and title; a later start overwrites them.
            apkFileName = intent.getStringExtra(APK_FILE_NAME);
            notificationTitle = intent.getStringExtra(NOTIFICATION_TITLE);
            doUpdate(intent);
        }
    }

    /**
     * 初始化状态栏信息
     */
    private void initNotification() {
        // Custom layout holding a name, icon, progress bar and percent text; the title extra is
        // used if it is not blank, otherwise the app name.
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_downloading);
        if (notificationTitle != null && notificationTitle.trim().length() != 0) {
        	contentView.setTextViewText(R.id.txtName, notificationTitle);
        } else {
        	contentView.setTextViewText(R.id.txtName, mContext.getText(R.string.app_name));
        }
        
        contentView.setImageViewResource(R.id.imgIcon, android.R.drawable.stat_sys_download); //设置图标
        // The bar stays indeterminate until the first progress step makes it determinate.
        contentView.setProgressBar(R.id.barProgress, 100, 0, true); //设置下载进度条
        contentView.setTextViewText(R.id.txtProgress, "0%"); //设置下载进度信息

        mNotification = new Notification(android.R.drawable.stat_sys_download, mContext.getText(R.string.download_ing),
                System.currentTimeMillis());
        mNotification.icon = android.R.drawable.stat_sys_download;
        // FLAG_NO_CLEAR keeps the user from clearing the notification while the download runs.
        mNotification.flags = Notification.FLAG_NO_CLEAR;

        // Tapping the notification sends a request to this service with no action, which onStart
        // ignores.
        Intent intent = new Intent(this, getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pIntent = PendingIntent.getService(this, 0, intent, 0);
        mNotification.contentView = contentView;
        mNotification.contentIntent = pIntent;
        // Id 0 is shared with the progress, completion and failure notifications, so each notify
        // call replaces the one shown.
        mManager.notify(0, mNotification);
    }

    /**
     * 开始执行下载APK
     */
    private void doUpdate(Intent intent) {
        String apkUrl = intent.getStringExtra(APK_URL);
        // Without a URL nothing starts and updating stays unchanged.
        if (apkUrl != null) {
            updating = true;
            initNotification();
            new DownloadTask().execute(apkUrl);
        }
    }

    /**
     * 修改下载进度
     * @param progress 下载进度
     */
    private void doUpdateProgress(int progress) {
        // Reuses the RemoteViews set in initNotification, so this must run only after doUpdate has
        // started a download.
        RemoteViews contentView = mNotification.contentView;
        contentView.setProgressBar(R.id.barProgress, 100, progress, false); //设置下载进度条
        contentView.setTextViewText(R.id.txtProgress, progress + "%"); //设置下载进度信息
        mManager.notify(0, mNotification);
    }

    /**
     * 修改状态栏信息，下载成功
     */
    private void doNotifyComplete() {
        Intent intentTemp = new Intent();
        PendingIntent pIntent = PendingIntent.getService(this, 0, intentTemp, 0);
        Notification noti = new Notification.Builder(this).setSmallIcon(R.drawable.stat_sys_install_complete)
                .setTicker(mContext.getString(R.string.download_complete)).setWhen(System.currentTimeMillis())
                .setContentTitle(mContext.getString(R.string.app_name)).setContentText(mContext
                .getString(R.string.download_complete)).setContentIntent(pIntent).build();
        // Auto-cancel removes the notification when it is tapped, and no-clear keeps it from being
        // removed by clear-all.
        noti.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;
        mManager.notify(0, noti);
        // Clearing the flag lets UpdateManager offer updates again.
        updating = false;

    }

    /**
     * 修改状态栏信息，下载失败
     */
    private void doNotifyFailure() {
        Intent intentTemp = new Intent();
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intentTemp, 0);
        Notification noti = new Notification.Builder(this).setSmallIcon(android.R.drawable.stat_sys_warning)
                .setTicker(mContext.getString(R.string.download_update_failure)).setWhen(System.currentTimeMillis())
                .setContentTitle(mContext.getString(R.string.app_name)).setContentText(mContext
                .getString(R.string.download_update_failure)).setContentIntent(pIntent).build();
        // Only auto-cancel is set, so the user can clear this failure notice as well as tap it
        // away.
        noti.flags = Notification.FLAG_AUTO_CANCEL;
        mManager.notify(0, noti);
        updating = false;
    }

    /**
     * 下载成功，提醒安装
     * @param fileName
     */

    private void doInstall(String fileName) {
        // Builds the same path openFileOutput wrote to, the files directory plus the saved name,
        // and passes it to the installer with the APK MIME type.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent
                .setDataAndType(Uri.fromFile(new File(mContext.getFilesDir().getPath() + "/"
                        + fileName)), "application/vnd.android.package-archive");
        Trace.i(TAG, "final path:" + new File(mContext.getFilesDir().getPath() + "/" + fileName).getAbsolutePath());
        // NEW_TASK is needed to start an activity from a service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    /**
     * 下载文件
     *
     */

    
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * Runs on the main thread. A non-null result is the saved file name; null means the
         * download failed, and the partial APK is removed.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                doNotifyComplete();
                doInstall(result);
            } else {
                doNotifyFailure();
                BaseTools.deleteAPK(mContext);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the percent passed to publishProgress.
            doUpdateProgress(values[0]);
        }
        
        @Override
        protected String doInBackground(String... params) {

        	// Application-wide marker that a download is running; the finally block clears it
        	// together with isDownForceClose.
        	TalreNiaApplication.isUpdate = true;
            // 下载文件，提供监控
            BufferedInputStream input = null;
            FileOutputStream output = null;
            oldPercent = 0;
            try {
                URL url = new URL(params[0]);

                URLConnection conn = url.openConnection();
                // Connect timeout of 10 seconds and read timeout of 20 seconds; a timeout throws
                // and the task returns null.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(20000);
                input = new BufferedInputStream(conn.getInputStream());
                // Length from the response header, or -1 when the server does not send one.
                int length = conn.getContentLength();

                String savePath;
                if (apkFileName != null && apkFileName.trim().length() != 0) {
                    savePath = apkFileName;
                } else {
                    savePath = mContext.getPackageName() + ".apk";
                }

                Trace.i(TAG, "savePath:" + savePath);
                // world readable so the package installer can open the downloaded file
                output = mContext.openFileOutput(savePath, Context.MODE_WORLD_READABLE);
                // Reads in 32 KB chunks.
                byte[] buffer = new byte[32 * 1024];
                int downLength = 0;
                int currentLength = 0;
                // Ends when read reports end of stream or when updateCanceled is set.
                while ((currentLength = input.read(buffer)) > 0 && !updateCanceled) {
                    output.write(buffer, 0, currentLength);
                    downLength += currentLength;
                    // Float arithmetic keeps downLength * 100 from overflowing an int; 1,600,000
                    // of 5,000,000 bytes gives 32. Publishing only on a rise of at least one point
                    // limits updates to about 100.
                    int percent = (int) (downLength * 100.0f / length);
                    if (percent - oldPercent >= 1) {
                        oldPercent = percent;
                        publishProgress(percent);
                    }
                }
                // a connection that closed early leaves a partial file
                if (length > 0 && downLength < length) {
                    // With length 5,000,000 and only 4,000,000 bytes read, the task reports
                    // failure; an unknown length of -1 skips this check.
                    return null;
                }

                // Only the file name is returned, and onPostExecute resolves it against the files
                // directory.
                return savePath;
            } catch (Exception e) {
                Trace.i("test", "download exception:" + e.toString());
                // Any error, such as a malformed URL or an I/O failure, ends as null so that
                // onPostExecute shows the failure.
                return null;
            } finally {
            	// Both flags are cleared whatever the outcome, before onPostExecute handles the
            	// result.
            	TalreNiaApplication.isDownForceClose = false;
            	TalreNiaApplication.isUpdate = false;
                // The streams are closed separately, so a failure closing one does not keep the
                // other open.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
