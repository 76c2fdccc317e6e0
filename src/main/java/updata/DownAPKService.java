/*
 * Downloads the update package in the background into one fixed file, shows whole-percent progress
 * in a single low-importance notification, then opens the system installer on that file. apkFile
 * and install are static, so the download screen shares the same location and install step. The
 * request's callbacks update, cancel or turn the notification into an error, and both the success
 * and failure paths stop the service.
 */
package updata;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import org.apache.http.Header;

import java.io.File;

import project.foxconndriver.com.cn.R;

/**
 * 后台下载新版本安装包（extra "apk_url"），通知栏显示进度，下载完成后打开安装界面
 */
public class DownAPKService extends Service {
    private static final String CHANNEL = "download";
    /**
     * Every notify and cancel uses this id, so updates replace the one notification instead of
     * stacking new ones.
     */
    private static final int NOTIFY_ID = 1;

    /**
     * 安装包保存位置：应用的外部文件目录，没有时用缓存目录
     */
    public static File apkFile(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, hence the
        // cache-directory fallback; the fixed name means each download overwrites the last.
        return new File(dir != null ? dir : context.getCacheDir(), "update.apk");
    }

    /**
     * 通过 FileProvider 打开系统安装界面
     */
    public static void install(Context context, File apk) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK is required because
        // the service, which has no task, also calls this.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent == null ? null : intent.getStringExtra("apk_url");
        // A missing intent or URL ends just this start request without downloading anything.
        if (url == null || url.isEmpty()) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    getString(R.string.download_title), NotificationManager.IMPORTANCE_LOW));
        }
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getString(R.string.download_title))
                .setOnlyAlertOnce(true)
                .setProgress(100, 0, false);
        manager.notify(NOTIFY_ID, builder.build());
        new AsyncHttpClient().get(url, new FileAsyncHttpResponseHandler(apkFile(this)) {
            private int percent;

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Progress is scaled to whole percent, e.g. 3,500,000 of 7,000,000 bytes gives 50;
                // a zero or unknown total gives 0 instead of dividing by zero.
                int now = totalSize > 0 ? (int) (bytesWritten * 100 / totalSize) : 0;
                // Rebuilding only when the percent changes keeps notify calls far fewer than
                // progress callbacks.
                if (now != percent) {
                    percent = now;
                    builder.setProgress(100, percent, false).setContentText(percent + "%");
                    manager.notify(NOTIFY_ID, builder.build());
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                manager.cancel(NOTIFY_ID);
                install(DownAPKService.this, file);
                stopSelf();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // setProgress(0, 0, false) removes the bar; the notification stays, now with an
                // error icon and text.
                builder.setSmallIcon(android.R.drawable.stat_notify_error).setProgress(0, 0, false)
                        .setContentText(getString(R.string.download_failed));
                manager.notify(NOTIFY_ID, builder.build());
                stopSelf();
            }
        });
        return START_NOT_STICKY;
    }
}
