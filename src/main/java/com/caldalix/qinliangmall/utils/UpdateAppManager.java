/*
 * Hands an APK download to the system DownloadManager after checking that the downloads provider
 * is enabled and that the URL is non-empty. The file goes to the public Downloads directory under
 * a name made unique by the current time. Progress appears in the notification bar.
 */
package com.caldalix.qinliangmall.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

public class UpdateAppManager {
    private static final String TAG = "UpdateAppManager";
    public static void showToast(Context mContext, String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * 使用系统下载器下载
     */
    public static void download(Context context, String downloadUrl) {
        // This is checked first, so a disabled downloader reports its own message even when the
        // URL is also empty.
        if (!isDownloadManagerAvailable(context)) {
            Toast.makeText(context, "DownloadManager不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(downloadUrl)) {
            showToast(context, "下载地址为空");
            return;
        }

        DownloadManager downloadManager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // Only the last setNotificationVisibility call counts, so the notification shows during
        // the download and stays after it completes.
        DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(downloadUrl));
        //设置在通知栏是否显示下载通知(下载进度), 有 3 个值可选, VISIBILITY_VISIBLE:显示, VISIBILITY_VISIBLE_NOTIFY_COMPLETED:下载完成后显示, VISIBILITY_HIDDEN:隐藏.
        downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        //设置允许使用的网络类型, 可选值: NETWORK_MOBILE:移动网络, NETWORK_WIFI:WIFI网络, NETWORK_BLUETOOTH:蓝牙网络
        downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        downloadRequest.setDescription("更新APP");
        //设置允许被MediaScanner扫描到
        downloadRequest.allowScanningByMediaScanner();
        //设置是否在下载UI可见
        downloadRequest.setVisibleInDownloadsUi(true);
        //设置下载文件类型
        downloadRequest.setMimeType("application/vnd.android.package-archive");
        //下载中及下载完成后都在通知栏显示
        downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        String saveDir = context.getPackageName();

        // For a package named "a.b" the file is "a.b_<milliseconds>.apk", so a later download does
        // not overwrite an earlier one.
        String fileName = context.getPackageName() + "_" + System.currentTimeMillis() + ".apk";
        // Makes sure a Downloads subfolder named after the package exists before the request is
        // queued.
        isFolderExist(saveDir);
        downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // enqueue returns at once, and the system service performs the transfer in the background.
        downloadManager.enqueue(downloadRequest);
    }

    private static boolean isFolderExist(String dir) {
        // Returns true if the folder already exists as a directory or mkdirs creates it, and false
        // if mkdirs fails.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), dir);
        if (folder.exists() && folder.isDirectory()) {
            return true;
        }
        boolean success = folder.mkdirs();
        return success;
    }

    /**
     * 获取下载器是否启用
     */
    public static boolean isDownloadManagerAvailable(Context context) {
        try {
            // Below GINGERBREAD this reports false; any exception, such as the downloads provider
            // package being absent, also yields false.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                int app_enabled_setting = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
                // Only an explicit disabled state fails the check; the default and enabled states
                // both count as available.
                if (app_enabled_setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                        || app_enabled_setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                        || app_enabled_setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                    return false;
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
