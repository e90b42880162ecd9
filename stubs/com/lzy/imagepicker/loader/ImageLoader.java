/* Stand-in for ImagePicker's com.lzy.imagepicker.loader.ImageLoader (not served here): how the grid shows a file. */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
