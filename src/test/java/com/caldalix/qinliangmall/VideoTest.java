/*
 * Drives the home and news lists against the local mall server and checks how their video rows set
 * up the player. The home row's cover must be a frame taken from the video, and the news row's
 * cover an image loaded by Glide. A news row that is bound to another item and then bound back
 * keeps its own cover. A red frame is registered with the Robolectric media retriever before the
 * activity starts. The test then plays the news video, goes full screen, and checks that the first
 * back press leaves full screen and only the second finishes the activity.
 */
package com.caldalix.qinliangmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.caldalix.qinliangmall.bean.News;
import com.caldalix.qinliangmall.ui.home.HomeFragment;
import com.caldalix.qinliangmall.ui.main.MainActivity;
import com.caldalix.qinliangmall.ui.news.NewsFragment;
import com.caldalix.qinliangmall.viewHolder.VideoViewHolder;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import mallserver.MallServer;

public class VideoTest extends AppTest {
    @Test
    public void homeAndNewsVideoRowsSetUpThePlayerAndBackLeavesFullScreenFirst() throws Exception {
        String base = "http://127.0.0.1:" + MallServer.PORT + "/";
        Bitmap frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        // Registered before the activity starts so the home row's frame lookup for promo.mp4 finds
        // it; the 32×18 red bitmap is what sameAs compares the cover against below.
        ShadowMediaMetadataRetriever.addFrame(base + "video/promo.mp4", new HashMap<>(), 1, frame);
        MainActivity activity = start(MainActivity.class);
        RecyclerView home = fragment(activity, HomeFragment.class).getView().findViewById(R.id.recycleView);
        // Six rows is the full home list, and row 2 is its video row.
        waitFor(() -> home.getAdapter().getItemCount() == 6);
        JCVideoPlayerStandard homePlayer = row(home, 2).findViewById(R.id.videoplayer);
        assertEquals(base + "video/promo.mp4", homePlayer.url);
        waitFor(() -> homePlayer.thumbImageView.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) homePlayer.thumbImageView.getDrawable()).getBitmap().sameAs(frame));

        RecyclerView news = tab(activity, 2, NewsFragment.class).getView().findViewById(R.id.recycleView);
        waitFor(() -> news.getAdapter().getItemCount() > 2);
        JCVideoPlayerStandard player = row(news, 1).findViewById(R.id.videoplayer);
        assertEquals(base + "video/n7.mp4", player.url);
        // A GlideDrawable marks a loaded cover image rather than an extracted frame, which shows
        // up as a BitmapDrawable on the home row.
        waitFor(() -> player.thumbImageView.getDrawable() instanceof GlideDrawable);

        // The row bound, as a recycled one is, to a video with no cover whose frame comes slowly, then bound again to its own
        // item: that frame, when it comes, leaves the item's cover.
        CountDownLatch slowFrame = new CountDownLatch(1);
        // Any frame request for slow.mp4 fails with this exception, and its printStackTrace waits
        // on the latch, so code that prints it is held until countDown.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(base + "video/slow.mp4", new HashMap<>()), new RuntimeException() {
            @Override
            public void printStackTrace() {
                try {
                    slowFrame.await();
                } catch (InterruptedException ignored) {
                }
            }
        });
        News slow = new News();
        slow.setVideo(base + "video/slow.mp4");
        // Binds the live row straight to the coverless item, then has the adapter bind it back to
        // position 1, as RecyclerView does when it reuses a row.
        new VideoViewHolder(row(news, 1)).setData(activity, slow);
        news.getAdapter().onBindViewHolder(news.findViewHolderForAdapterPosition(1), 1);
        waitFor(() -> player.thumbImageView.getDrawable() instanceof GlideDrawable);
        slowFrame.countDown();
        // Gives the released frame request time to finish before the cover is checked.
        Thread.sleep(200);
        waitFor(() -> true);
        assertTrue(player.thumbImageView.getDrawable() instanceof GlideDrawable);

        tap(player.startButton);
        AlertDialog mobileData = ShadowAlertDialog.getLatestAlertDialog();
        // The mobile-data prompt may or may not appear; when it does, its positive button lets
        // playback start.
        if (mobileData != null) tap(mobileData.getButton(DialogInterface.BUTTON_POSITIVE));
        tap(player.fullscreenButton);
        assertNotNull(JCVideoPlayerManager.getSecondFloor());
        Thread.sleep(310); // JC ignores a back press within 300 ms of entering full screen
        activity.onBackPressed();
        // The first back press only closes the full-screen player, so the activity must still be
        // running.
        assertNull(JCVideoPlayerManager.getSecondFloor());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
