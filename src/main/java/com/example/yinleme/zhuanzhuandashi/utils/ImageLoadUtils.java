/*
 * Loads images into an ImageView through Glide: plain, circle-cropped, or with rounded corners.
 * One drawable serves as both the loading placeholder and the error fallback.
 */
package com.example.yinleme.zhuanzhuandashi.utils;

import android.widget.ImageView;

import com.blankj.utilcode.util.ConvertUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.yinleme.zhuanzhuandashi.App;

public class ImageLoadUtils {

    /**
     * uri goes straight to Glide, so any model Glide accepts works, such as a URL string, File,
     * Uri or resource id.
     */
    public static void loadImage(Object uri, ImageView img, int PlaceholderDrawableId) {
        RequestOptions options = new RequestOptions()
                .placeholder(PlaceholderDrawableId)
                .error(PlaceholderDrawableId);
        // Binding Glide to the application context means the load follows the app's lifecycle, not
        // an activity's. into() still cancels any earlier request on the same view.
        Glide.with(App.getApp()).load(uri).apply(options).into(img);
    }

    //加载圆形图片
    public static void loadCircleCropImage(Object uri, ImageView img,int PlaceholderDrawableId) {
        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop())
                .placeholder(PlaceholderDrawableId)
                .error(PlaceholderDrawableId);

        Glide.with(App.getApp()).load(uri).apply(options).into(img);
    }

    //加载圆角图片
    public static void loadRoundedCornersImage(Object uri, ImageView img,int PlaceholderDrawableId, int dp) {

        // dp is converted to pixels by screen density; for example, 8 dp is 24 px at density 3.
        int rad = ConvertUtils.dp2px(dp);

        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(rad))
                .placeholder(PlaceholderDrawableId)
                .error(PlaceholderDrawableId);

        Glide.with(App.getApp()).load(uri).apply(options).into(img);
    }

}
