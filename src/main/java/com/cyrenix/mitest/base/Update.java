package com.cyrenix.mitest.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.cyrenix.mitest.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class Update {
    private boolean mIsCancel = false;
    /**
     * The same file name is used when writing the download and when locating it for installation,
     * so both paths point to one file.
     */
    private String apkName = "Set.apk";
    private ProgressBar mProgress;
    /**
     * Checked after every chunk. Once it is true, the copy loop ends without sending the finish
     * message, so no install is attempted.
     */
    private boolean cancelUpdate = false;
    private TextView mTvProgress;
    private TextView mTvName;
    /**
     * Message codes for mHandlers. DOWNLOAD refreshes the progress display, and DOWNLOAD_FINISH
     * triggers dismissal and installation.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private String mSavePath;
    /**
     * Percentage of the content length received, written by the download thread and read on the
     * handler's thread when a message arrives.
     */
    private int progress;
    private NotificationManager notificationManager;
    private String titles;
    private Notification notification;
    private final Context context;
    private Dialog mDownloadDialog;
    /**
     * Throttle threshold for progress messages. It starts at 0 and rises by 2 each time a DOWNLOAD
     * message is sent.
     */
    private int downloadCount = 0;

    public Update(Context context) {
        this.context = context;
    }

    /**
     * 显示软件下载对话框
     */
    public void showDownloadDialog(String apk_file_url, String title) {
        // Stored so the handler can build the notification text, for example the title followed by
        // the current percentage.
        titles = title;
        // The notification must exist before the download starts, because every handler message
        // edits notification.contentView.
        initNotification();
        // 构造软件下载对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // 给下载对话框设置内容布局
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_changedevice, null);
        mTvProgress = v.findViewById(R.id.tv_progress);
        mTvName = v.findViewById(R.id.tv_name);
        mProgress = v.findViewById(R.id.proBar);
        builder.setView(v);
        mTvName.setText(title);
        // 构造下载进度对话框
        mDownloadDialog = builder.create();
        // Touching outside only dismisses the dialog. The download thread keeps running and still
        // updates the notification.
        mDownloadDialog.setCanceledOnTouchOutside(true);
        mDownloadDialog.show();
        // 执行下载操作
        downloadApk(apk_file_url);
    }

    private void initNotification() {
        String id = "channel_001";
        String name = "name";
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android O and later require a channel before posting. IMPORTANCE_LOW shows the
        // notification without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(mChannel);
            notification = new Notification.Builder(context)
                    .setContent(new RemoteViews(context.getPackageName(), R.layout.p))//对应的布局
                    .setChannelId(id)
                    .setContentTitle("活动")
                    .setContentText("您有一项新活动")
                    .setSmallIcon(R.drawable.logo)
                    .build();
        } else {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setContent(new RemoteViews(context.getPackageName(), R.layout.p))//对应的布局
                    .setContentTitle("活动")
                    .setContentText("您有一项新活动")
                    .setSmallIcon(R.drawable.game_icon)
                    .setOngoing(true)
                    .setChannelId(id);  //通知信道id
            notification = notificationBuilder.build();
        }
        // Every later notify call in this class uses id 1, so it replaces this one entry instead
        // of adding new ones.
        notificationManager.notify(1, notification);
    }

    /**
     * 安装APK文件
     */
    private void installApk() {
        // mSavePath is set by the download thread. If the file is not there, the method returns
        // without any feedback.
        File apkFile = new File(mSavePath, apkName);
        if (!apkFile.exists()) {
            return;
        }
        // 通过Intent安装APK文件
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apkFile);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
                // The installer is started only when at least one activity resolves the intent,
                // which avoids ActivityNotFoundException.
                if (resInfoList.size() > 0) {
                    context.startActivity(intent);
                }
                // The install-permission check runs after the installer has already been started.
                // When permission is missing, the settings screen is opened on top.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //8.0及以上 需要申请允许安装应用的权限
                    boolean hasInstallPermission = context.getPackageManager().canRequestPackageInstalls();
                    if (!hasInstallPermission) {
                        startInstallPermissionSettingActivity();
                        return;
                    }
                }
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                // NEW_TASK lets startActivity work when context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 在Android O(8.0) 上检查到没有权限时去申请权限
     * 此方法调用系统的未知来源应用设置界面
     */
    private void startInstallPermissionSettingActivity() {
        // Uses the application context from MyApplication rather than the stored context, which is
        // why NEW_TASK is added before starting.
        Uri packageURI = Uri.parse("package:" + MyApplication.getContext().getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getContext().startActivity(intent);

    }


    /**
     * 下载apk
     *
     * @param url 下载地址
     */
    private void downloadApk(String url) {
        // Each call starts its own thread, so repeated calls run concurrent downloads into the
        // same file.
        new downloadApkThread(url).start();
    }

    /**
     * 下载文件线程
     */
    private class downloadApkThread extends Thread {
        private final String mUrl;

        public downloadApkThread(String url) {
            this.mUrl = url;
        }

        @Override
        public void run() {
            try {
                // 判断SD卡是否已挂载
                if (Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED)) {
                    // Runs only when external storage is mounted. Otherwise the thread ends with
                    // no message, and the dialog stays open.
                    URL url = new URL(mUrl);
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // getContentLength returns -1 when the server sends no length, which makes the
                    // progress formula below report 0 throughout.
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 创建输入流
                    InputStream is = conn.getInputStream();
                    // 获得存储卡的路径
                    String file = Environment.getExternalStorageDirectory() + "/";

                    // The folder sits at the root of external storage. mkdir creates only this
                    // last level and returns false if it cannot.
                    mSavePath = file + "cal";
                    File sdfolder = new File(mSavePath);
                    if (!sdfolder.exists())
                        sdfolder.mkdir();

                    File apkFile = new File(mSavePath, apkName);
                    Log.e("查看apk", "Apk" + apkFile);
                    // Opening the stream truncates any earlier file with the same name.
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    // 缓存
                    byte buf[] = new byte[1024];
                    // 写入到文件中
                    int count = 0;
                    // 开始下载
                    do {
                        // read returns -1 at end of stream. count then drops by one, but the loop
                        // breaks right after.
                        int numread = is.read(buf);
                        count += numread;
                        // 计算进度条的当前位置; with no length given it stays at 0 until the end
                        progress = length > 0 ? (int) (((float) count / length) * 100) : 0;

                        // Limits UI traffic. The first read always sends a message and sets the
                        // threshold to 2. After that, a message goes out only when progress
                        // exceeds the threshold plus 2. For example, progress 5 sends and sets 4,
                        // then progress 7 sends and sets 6.
                        if (downloadCount == 0 || progress - 2 > downloadCount) {
                            downloadCount += 2;
                            // 更新进度条
                            mHandlers.sendEmptyMessage(DOWNLOAD);
                        }
                        // 下载完成
                        if (numread <= 0) {
                            // A read of 0 or -1 is treated as completion and sent before the
                            // streams are closed.
                            mHandlers.sendEmptyMessage(DOWNLOAD_FINISH);
                            break;
                        }
                        // 写入文件
                        fos.write(buf, 0, numread);
                    } while (!cancelUpdate);
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * A Handler built without a Looper binds to the creating thread's looper. Update must
     * therefore be constructed on the main thread for these view updates to be allowed.
     */
    private Handler mHandlers = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    // 设置进度条
                    mProgress.setProgress(progress);
                    mTvProgress.setText(progress + "%");
                    // contentView is the RemoteViews given at build time. Editing it and notifying
                    // again under id 1 redraws the text and bar in place.
                    notification.contentView.setTextViewText(R.id.content_view_text1, titles + " 正在下载...  " + progress + "%");
                    notification.contentView.setProgressBar(R.id.content_view_progress, 100, progress, false);
                    notificationManager.notify(1, notification);
                    break;
                case DOWNLOAD_FINISH:
                    mDownloadDialog.dismiss();
                    // 安装文件
                    installApk();

                    notification.contentView.setTextViewText(R.id.content_view_text1, titles + " 下载完成！");
                    notification.contentView.setProgressBar(R.id.content_view_progress, 100, 100, false);
                    notificationManager.notify(1, notification);
                    mDownloadDialog.dismiss();
                    break;
                default:
                    break;
            }

        }
    };
}
