/*
 * Video row that binds a News to a list-layout JCVideoPlayerStandard sized to 16:9. setData sets
 * the video address and fills the thumbnail in one of two ways: from the news cover image with
 * rounded corners, or, when there is no cover, from a frame grabbed on a worker thread and passed
 * back through the handler. The player's tag records which holder owns the latest binding, so a
 * frame arriving for a stale binding is dropped.
 */
package com.caldalix.qinliangmall.viewHolder;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.News;
import com.caldalix.qinliangmall.utils.GlideUtil;
import com.caldalix.qinliangmall.utils.Utils;
import com.caldalix.qinliangmall.utils.ViewUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * 视频
 *
 */
public class VideoViewHolder extends RecyclerView.ViewHolder {

    private JCVideoPlayerStandard playerStandard;
    
    public VideoViewHolder(View itemView) {
        super(itemView);
        playerStandard = (JCVideoPlayerStandard) itemView.findViewById(R.id.videoplayer);
        ViewUtils.setViewRate(playerStandard, 16, 9);
    }

    public void setData(final Context mContext, final News news) {
        // The row's view may be bound again before a frame grab ends; the grab's frame is kept
        // only while this binding still holds the view.
        playerStandard.setTag(R.id.videoplayer, this);
        // A null or empty video address is passed as an empty string, and the title is left empty.
        playerStandard.setUp(TextUtils.isEmpty(news.getVideo())?"":news.getVideo()
                , JCVideoPlayerStandard.SCREEN_LAYOUT_LIST, "");
        if (!TextUtils.isEmpty(news.getUrl())){
            // The thumbnail background is set to white before the cover loads with a corner radius
            // of 8.
            playerStandard.thumbImageView.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
            GlideUtil.loaderRoundImageCorners(mContext, news.getUrl(), playerStandard.thumbImageView, 8);
        }else {
            // no cover image: grab a frame from the video off the main thread
            new Thread(){
                @Override
                public void run() {
                    Bitmap bitmap = Utils.getNetVideoBitmap(news.getVideo());
                    Message msg = Message.obtain();
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * Created with the no-argument constructor when the field is initialised, so it handles
     * messages on the looper of the thread that builds the holder. RecyclerView builds holders on
     * the main thread, so the bitmap is applied on the UI thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (playerStandard.getTag(R.id.videoplayer) != VideoViewHolder.this) return;
            Bitmap bitmap = (Bitmap) msg.obj;
            if (bitmap != null){
                playerStandard.thumbImageView.setImageBitmap(bitmap);
            }else {
                playerStandard.thumbImageView.setImageResource(R.mipmap.iv_default_img_16_9);
            }
        }
    };
}
