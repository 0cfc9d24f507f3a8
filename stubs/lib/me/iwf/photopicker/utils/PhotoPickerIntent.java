// Stand-in for PhotoPicker's PhotoPickerIntent; the picker screen itself is a host (results come back in "SELECTED_PHOTOS").
package me.iwf.photopicker.utils;

import android.content.Context;
import android.content.Intent;

public class PhotoPickerIntent extends Intent {
    public PhotoPickerIntent(Context context) {
        setClassName(context, "me.iwf.photopicker.PhotoPickerActivity");
    }

    public void setPhotoCount(int photoCount) {
        putExtra("MAX_COUNT", photoCount);
    }

    public void setShowCamera(boolean showCamera) {
        putExtra("SHOW_CAMERA", showCamera);
    }
}
