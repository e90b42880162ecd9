/* Stand-in for ImagePicker's com.lzy.imagepicker.bean.ImageItem (not served here): one picked image; callers read path. */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String path;
}
