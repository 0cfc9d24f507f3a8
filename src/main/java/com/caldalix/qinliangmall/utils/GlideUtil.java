/*
 * Static helpers that load a URL into an ImageView through Glide, differing only in fallback
 * drawables, cropping, animation and corner rounding. Each call starts a fresh request bound to
 * the given context, so the load is tied to that context rather than kept by this class.
 */
package com.caldalix.qinliangmall.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.view.GlideRoundTransform;

public class GlideUtil {



    /**
     * 加载图片
     */
    public static void loaderImage1_1(Context context, String url, ImageView iv) {
        // No placeholder or error image is set, so a failed load leaves no fallback drawable;
        // dontAnimate drops Glide's default fade.
        Glide
                .with(context)
                .load(url)
                .dontAnimate()
                .into(iv);
    }

    public static void loaderPhotoImage(Context context, String url, ImageView iv) {
        // The same 1:1 default image shows both while loading and after a failure.
        Glide
                .with(context)
                .load(url)
                .placeholder(R.mipmap.iv_default_img_1_1)
                .error(R.mipmap.iv_default_img_1_1)
                .dontAnimate()
                .into(iv);
    }


    /**
     * 加载图片
     */
    public static void loaderImageNoDefault(Context context, String url, ImageView iv) {
        Glide
                .with(context)
                .load(url)
                .dontAnimate()
                .into(iv);
    }

    /**
     * 加载图片带默认图片 16:9
     */
    public static void loaderImage16_9(Context context, String url, ImageView iv) {
        // centerCrop fills the view and trims the overflow; on failure the 16:9 default shows, but
        // there is no placeholder during the load.
        Glide.with(context)
                .load(url)
                .centerCrop()
                .dontAnimate()
                .error(R.mipmap.iv_default_img_16_9)
                .into(iv);
    }

    /**
     * 加载图片
     */
    public static void loaderImage(Context context, String url, ImageView iv) {
        Glide
                .with(context)
                .load(url)
                .dontAnimate()
                .into(iv);
    }

    public static void loaderImageTest(Context context, String url, ImageView iv) {
        // Both listener callbacks return false, so Glide still applies the loaded image or the
        // error drawable itself; the animated loading drawable serves as both placeholder and
        // error image.
        Glide
                .with(context)
                .load(url)
                .placeholder(R.drawable.base_loading_large_anim)
                .error(R.drawable.base_loading_large_anim)
                .crossFade()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                                   Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                        return false;
                    }
                })
                .into(iv);
    }

    /**
     * 展示gif图片
     *
     * @param mContext      上下文
     * @param resId         gif图片地址
     * @param imageViewGiff 要显示gif图片的iamgeView
     */
    public static void addGifShow(Context mContext, String resId, ImageView imageViewGiff) {
        // asGif asks for GIF decoding, so a source Glide cannot decode as a GIF ends on the
        // launcher icon.
        Glide.with(mContext).load(resId).asGif().error(R.mipmap.ic_launcher).into(imageViewGiff);
    }

    /**
     * 加载圆角图片
     *
     * @param url 图片网络地址
     * @param iv  图片显示控件
     */
    public static void loaderRoundImageCorners(final Context context, String url, ImageView iv, int cornerValue) {
        // A null context skips the load entirely and leaves the view as it was.
        if (context != null) {
            // Transforms run in order: the image is center-cropped first, then cornerValue goes to
            // GlideRoundTransform, so the corners are cut on the cropped result.
            Glide
                    .with(context)
                    .load(url)
                    .transform(new CenterCrop(context), new GlideRoundTransform(context, cornerValue))//图片圆角值
                    .error(R.mipmap.iv_default_img_16_9)
                    .dontAnimate()
                    .into(iv);

        }
    }
}
