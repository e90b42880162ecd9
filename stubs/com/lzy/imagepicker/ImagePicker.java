/* Stand-in for ImagePicker (com.lzy.imagepicker, jeasonlzy), which no registry here serves: the picker's settings,
   kept in one process-wide instance and read by ui.ImageGridActivity. Result contract as the callers read it:
   resultCode RESULT_CODE_ITEMS (1004), extra EXTRA_RESULT_ITEMS = ArrayList<ImageItem>; preselection in EXTRAS_IMAGES. */
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

public class ImagePicker {
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final String EXTRAS_IMAGES = "IMAGES";

    private static ImagePicker instance;

    private ImageLoader imageLoader;
    private boolean multiMode = true;
    private boolean crop = true;        // single pick only: the picked image is cut to outPutX x outPutY
    private boolean showCamera = true;
    private int selectLimit = 9;
    private int outPutX = 800;
    private int outPutY = 800;

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public void setImageLoader(ImageLoader imageLoader) { this.imageLoader = imageLoader; }
    public ImageLoader getImageLoader() { return imageLoader; }
    public void setMultiMode(boolean multiMode) { this.multiMode = multiMode; }
    public boolean isMultiMode() { return multiMode; }
    public void setCrop(boolean crop) { this.crop = crop; }
    public boolean isCrop() { return crop; }
    public void setShowCamera(boolean showCamera) { this.showCamera = showCamera; }
    public boolean isShowCamera() { return showCamera; }
    public void setSelectLimit(int selectLimit) { this.selectLimit = selectLimit; }
    public int getSelectLimit() { return selectLimit; }
    public void setOutPutX(int outPutX) { this.outPutX = outPutX; }
    public int getOutPutX() { return outPutX; }
    public void setOutPutY(int outPutY) { this.outPutY = outPutY; }
    public int getOutPutY() { return outPutY; }
    // The stand-in crops without an on-screen focus frame: these settings of the callers change nothing.
    public void setSaveRectangle(boolean saveRectangle) { }
    public void setFocusWidth(int focusWidth) { }
    public void setFocusHeight(int focusHeight) { }
    public void setStyle(CropImageView.Style style) { }
}
