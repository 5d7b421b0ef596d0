/*
 * Holds process-wide settings for the gallery picker in one lazily created instance: the selection
 * mode, whether the camera tile appears, and the list of picked images, which is shared with every
 * caller.
 */
package cn.com.quarelor.ldbook.tools;

import cn.com.quarelor.ldbook.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared state of the gallery picker (ImagesGridActivity): single (0) or multi (1) selection,
 * whether a camera tile is shown, and the images picked last.
 */
public class AndroidImagePicker {

    public static final int SELECT_MODE_SINGLE = 0;
    public static final int SELECT_MODE_MULTI = 1;

    private static AndroidImagePicker instance;

    /**
     * The defaults are multi-select with the camera tile shown, until a setter changes them.
     */
    private int selectMode = SELECT_MODE_MULTI;
    private boolean shouldShowCamera = true;
    private final List<ImageItem> selectedImages = new ArrayList<ImageItem>();

    public static synchronized AndroidImagePicker getInstance() {
        if (instance == null) {
            instance = new AndroidImagePicker();
        }
        return instance;
    }

    public int getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public boolean isShouldShowCamera() {
        return shouldShowCamera;
    }

    public void setShouldShowCamera(boolean shouldShowCamera) {
        this.shouldShowCamera = shouldShowCamera;
    }

    /**
     * Returns the live list rather than a copy, so changes made by a caller are visible to
     * everyone.
     */
    public List<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    /**
     * Replaces the contents and keeps the same list object; a null argument just empties it.
     */
    public void setSelectedImages(List<ImageItem> images) {
        selectedImages.clear();
        if (images != null) {
            selectedImages.addAll(images);
        }
    }
}
