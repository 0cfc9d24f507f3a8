/*
 * Checks the update flow that follows the storage permission request on the main screen. With the
 * permission granted, a cancelable dialog offers the new version, and its 确定 button queues one
 * DownloadManager request for the apk on the local server. With it denied, the dialog asks to open
 * settings, and 确定 starts the details settings screen for this package.
 */
package com.caldalix.qinliangmall.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.caldalix.qinliangmall.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import mallserver.MallServer;

public class UpdateTest extends AppTest {
    @Test
    public void grantedStorageOffersANewVersionAndDownloadsIt() {
        MainActivity activity = start(MainActivity.class);
        answerPermissions(activity, true);
        // The update dialog shows up asynchronously, so the test waits for it before reading it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).isCancelable());
        tap(find(dialog.getWindow().getDecorView(), "确定"));
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // shadowOf is applied twice: once to reach the recorded request, then to read its URI.
        assertEquals("http://127.0.0.1:" + MallServer.PORT + "/apk/qinliangmall-2.apk",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void deniedStorageOffersTheAppsSettings() {
        MainActivity activity = start(MainActivity.class);
        answerPermissions(activity, false);
        // Here the dialog is read at once with no wait, so the denied path must show it during
        // answerPermissions.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("暂无读写SD卡权限\n是否前往设置？"));
        tap(find(dialog.getWindow().getDecorView(), "确定"));
        Intent settings = nextStarted(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }
}
