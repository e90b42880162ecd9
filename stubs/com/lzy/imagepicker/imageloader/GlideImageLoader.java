/* Stand-in for the app-side GlideImageLoader the callers import as com.lzy.imagepicker.imageloader.GlideImageLoader
   (no such class upstream; Glide isn't used here): shows a local image file through xUtils x.image(). */
package com.lzy.imagepicker.imageloader;

import android.app.Activity;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class GlideImageLoader implements ImageLoader {
    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        ImageOptions options = new ImageOptions.Builder().setSize(width, height).setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
        x.image().bind(imageView, "file://" + path, options);
    }
}
