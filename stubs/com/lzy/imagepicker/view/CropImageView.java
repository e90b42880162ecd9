/* Stand-in for ImagePicker's com.lzy.imagepicker.view.CropImageView (not served here): only its Style enum is used. */
package com.lzy.imagepicker.view;

public class CropImageView {
    public enum Style {
        RECTANGLE
    }
}
